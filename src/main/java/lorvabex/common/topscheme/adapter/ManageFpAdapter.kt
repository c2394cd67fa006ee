package lorvabex.common.topscheme.adapter

import android.content.Context
import android.widget.ImageView
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import org.json.JSONObject
import tvs.moneycount.R

/** TopSchemesListAdapter on the manage-fund-picks screen, where a tap on a row's pick mark removes the pick. */
class ManageFpAdapter(context: Context, listener: OnTopSchemeClickListener) : TopSchemesListAdapter(context, listener) {

    // A copy: the caller hands in its own list each time, and updateList clears the list it held before
    fun setAdapter(list: ArrayList<JSONObject>, selectedReturn: String) = updateList(ArrayList(list), selectedReturn)

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<ImageView>(R.id.tv_fund_pick).setOnClickListener {
            listener.onAddFavClick(mDataList[holder.adapterPosition], "n")
        }
    }
}
