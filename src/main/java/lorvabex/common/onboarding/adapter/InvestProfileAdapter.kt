/*
 * Shows investment profiles from JSON rows and sends two kinds of taps to the host: a row tap with
 * the row's status text, and a tap on the proceed label, which only incomplete rows show. The host
 * swaps data in through updateList and reads mDataList by position when a tap arrives.
 */
package lorvabex.common.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import tvs.moneycount.R

/** One row per investment profile: name, IIN and whether the profile is complete (status "yes"). */
class InvestProfileAdapter(private val mContext: Context, var mDataList: ArrayList<JSONObject>, private val mListener: OnItemClickListener) :
    RecyclerView.Adapter<InvestProfileAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, status: String?)
        fun onProfileItemClick(position: Int)
    }

    /**
     * Keeps the given list reference and redraws every row; later taps index into this new list.
     */
    fun updateList(list: ArrayList<JSONObject>) {
        mDataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invest_profile, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profile = mDataList[position]
        // Case is ignored, so "YES" also counts as complete; any other or missing status is
        // incomplete.
        val complete = profile.optString("status").equals("yes", true)
        holder.name.text = profile.optString("investorName")
        holder.iin.text = profile.optString("nseid")
        holder.status.setText(if (complete) R.string.profile_complete else R.string.profile_incomplete)
        // Complete profiles hide proceed, so onProfileItemClick only comes from incomplete rows.
        holder.proceed.visibility = if (complete) View.GONE else View.VISIBLE
    }

    override fun getItemCount() = mDataList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_profile_name)
        val iin: TextView = view.findViewById(R.id.tv_profile_iin)
        val status: TextView = view.findViewById(R.id.tv_profile_status)
        val proceed: TextView = view.findViewById(R.id.tv_profile_proceed)

        init {
            view.setOnClickListener { mListener.onItemClick(adapterPosition, mDataList[adapterPosition].optString("status")) }
            proceed.setOnClickListener { mListener.onProfileItemClick(adapterPosition) }
        }
    }
}
