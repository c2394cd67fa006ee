/*
 * Lists market indices from JSON rows; the owner swaps in new rows through updateList, and the
 * rows have no tap handling.
 */
package lorvabex.common.onboarding.marketupdate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import tvs.moneycount.R

/** One row per market index: its name, value and change. */
class RecyclerViewDataAdapter(private val mContext: Context, private var mList: ArrayList<JSONObject>) :
    RecyclerView.Adapter<RecyclerViewDataAdapter.ViewHolder>() {

    /**
     * Keeps the given list itself and redraws every row, since no per-item change is worked out.
     */
    fun updateList(list: ArrayList<JSONObject>) {
        mList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_market_index, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val index = mList[position]
        holder.name.text = index.optString("IndexName")
        holder.value.text = index.optString("IndexValue")
        // Change and PerChange are placed into the market_change format string; missing fields
        // show as empty text.
        holder.change.text = mContext.getString(R.string.market_change, index.optString("Change"), index.optString("PerChange"))
    }

    override fun getItemCount() = mList.size

    /**
     * Not an inner class, because without a click listener it needs no adapter state.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_index_name)
        val value: TextView = view.findViewById(R.id.tv_index_value)
        val change: TextView = view.findViewById(R.id.tv_index_change)
    }
}
