/*
 * RecyclerView adapter that keeps its own list of NFO scheme rows. Each row shows the group name,
 * the fund name, and the start and end dates through the nfo_dates string. A tap passes only the
 * row's JSON to OnNfoItemClickListener, with no position.
 */
package lorvabex.common.nfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.common.nfo.OnNfoItemClickListener
import org.json.JSONObject
import tvs.moneycount.R

/** Rows of the NFO scheme list; a tap hands the row to the listener. */
class NfoSchemeAdapter(private val context: Context, private val listener: OnNfoItemClickListener) :
    RecyclerView.Adapter<NfoSchemeAdapter.ViewHolder>() {

    private val mDataList = ArrayList<JSONObject>()

    /**
     * Copies the rows into the adapter's private list, so later edits to the caller's list only
     * show after this is called again.
     */
    fun setAdapter(list: ArrayList<JSONObject>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nfo_scheme, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mDataList[position]
        holder.name.text = row.optString("schemeGroupName")
        holder.fund.text = row.optString("fundName")
        // The start date fills the first format argument and the end date the second. A missing
        // key yields empty text.
        holder.dates.text = context.getString(R.string.nfo_dates, row.optString("nfoStartDate"), row.optString("nfoEndDate"))
        holder.itemView.setOnClickListener { listener.onNfoItemClick(row) }
    }

    override fun getItemCount() = mDataList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_nfo_scheme_name)
        val fund: TextView = view.findViewById(R.id.tv_nfo_fund_name)
        val dates: TextView = view.findViewById(R.id.tv_nfo_dates)
    }
}
