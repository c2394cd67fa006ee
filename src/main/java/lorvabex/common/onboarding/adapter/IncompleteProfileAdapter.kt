/*
 * Lists onboarding form steps as a vertical timeline. Each row shows the step name, two images
 * loaded by Picasso, a proceed arrow for steps not yet completed, and connector lines above and
 * below. Taps go to the OnItemProfileClickListener, which receives only the row's position and not
 * the model.
 */
package lorvabex.common.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import lorvabex.common.onboarding.callback.OnItemProfileClickListener
import lorvabex.common.onboarding.model.IncompleteProfileModel

import kotlinx.android.synthetic.main.item_row_incomplete_profile.view.*

import tvs.moneycount.R

class IncompleteProfileAdapter(
    private val mContext: Context,
    private val incompleteProfileList: List<IncompleteProfileModel>,
    private val clickListener: OnItemProfileClickListener,
) :
    RecyclerView.Adapter<IncompleteProfileAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_row_incomplete_profile, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = incompleteProfileList[position]
        holder.itemView.tv_form_step_name.text = model.stepName

        Picasso.with(mContext).load(model.stepImage)
            .into(holder.itemView.iv_step_completed)
        Picasso.with(mContext).load(model.statusImage)
            .into(holder.itemView.iv_status)

        if (model.isCompleted)
            holder.itemView.iv_proceed_form.visibility = View.GONE
        else
            holder.itemView.iv_proceed_form.visibility = View.VISIBLE

        // Connectors are hidden at the ends of the list. With three steps, row 0 hides v_top, row
        // 2 hides v_bottom and row 1 shows both. A single step hides both lines.
        if (position == 0)
            holder.itemView.v_top.visibility = View.GONE
        else
            holder.itemView.v_top.visibility = View.VISIBLE

        if (position == incompleteProfileList.size - 1)
            holder.itemView.v_bottom.visibility = View.GONE
        else
            holder.itemView.v_bottom.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return incompleteProfileList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The listener is set once for each holder. adapterPosition is read when the tap
            // happens, so it follows the row after rebinding and is RecyclerView.NO_POSITION (-1)
            // while the holder has no current position.
            itemView.setOnClickListener { clickListener.onProfileItemClick(adapterPosition) }
        }
    }
}
