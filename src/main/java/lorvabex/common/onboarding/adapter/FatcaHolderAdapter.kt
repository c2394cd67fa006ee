/*
 * Shows a list of FATCA holders as rows, each with the holder's name, PAN and a marker image that
 * is visible only for entries flagged isClicked. RecyclerView creates one holder for each visible
 * row and rebinds it as rows scroll, reading the current list every time. Changing list has no
 * effect on screen until RecyclerView is notified of the change.
 */
package lorvabex.common.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import lorvabex.utils.model.FatcaHoldersModel

import kotlinx.android.synthetic.main.item_row_fatca_holders.view.*

import tvs.moneycount.R

class FatcaHolderAdapter(private val context: Context, var list: ArrayList<FatcaHoldersModel>) :
    RecyclerView.Adapter<FatcaHolderAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_fatca_holders, parent, false)
        return MyViewHolder(view)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]
        holder.itemView.tv_fatca_holder_name.text = model.mName
        holder.itemView.tv_pan_holders.text = "PAN : ${model.mPan}"
        // Both branches set the visibility, so a recycled row never keeps the marker from the
        // model it showed before.
        if (model.isClicked) {
            holder.itemView.imageView43.visibility = View.VISIBLE
        } else {
            holder.itemView.imageView43.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
