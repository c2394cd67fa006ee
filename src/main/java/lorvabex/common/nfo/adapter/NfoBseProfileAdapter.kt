/*
 * RecyclerView adapter over BSE profile JSON rows. Each row shows clientName, clientCode formatted
 * through nfo_ucc, and taxStatus. A tap reports the row's current adapter position together with
 * its JSON. The list given to the constructor is used directly, so updateList also changes the
 * caller's list.
 */
package lorvabex.common.nfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import tvs.moneycount.R

/** The investor's BSE profiles (UCCs) to buy an NFO with; a tap hands the row to the listener. */
class NfoBseProfileAdapter(private val context: Context, private val mDataList: ArrayList<JSONObject>,
                           private val listener: OnItemClickListener) : RecyclerView.Adapter<NfoBseProfileAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, mJsonData: JSONObject?)
    }

    fun updateList(list: MutableList<JSONObject>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nfo_profile, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mDataList[position]
        holder.name.text = row.optString("clientName")
        holder.code.text = context.getString(R.string.nfo_ucc, row.optString("clientCode"))
        holder.detail.text = row.optString("taxStatus")
        // The position is read at tap time rather than bind time, so it stays correct after rows
        // move. It is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition, row) }
    }

    override fun getItemCount() = mDataList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_nfo_profile_name)
        val code: TextView = view.findViewById(R.id.tv_nfo_profile_code)
        val detail: TextView = view.findViewById(R.id.tv_nfo_profile_detail)
    }
}
