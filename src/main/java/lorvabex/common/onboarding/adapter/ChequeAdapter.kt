/*
 * Binds document rows, held as JSON objects, to list items that show each document's name and an
 * uploaded or upload label. Taps go to the host with the row's position and its object.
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

/** The documents a profile needs, each with whether it is uploaded. */
class ChequeAdapter(private val mContext: Context, var mDataList: ArrayList<JSONObject>, private val mListener: OnItemClickListener) :
    RecyclerView.Adapter<ChequeAdapter.ViewHolder>() {

    /**
     * Implemented by the host, which receives the tapped row's adapter position and its JSON
     * object.
     */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, jsonObject: JSONObject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_doc, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val doc = mDataList[position]
        holder.name.text = doc.optString("documentName")
        // A missing or false isSubmitted shows the upload label, so only true counts as uploaded.
        holder.status.setText(if (doc.optBoolean("isSubmitted")) R.string.doc_uploaded else R.string.doc_upload)
    }

    override fun getItemCount() = mDataList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_doc_name)
        val status: TextView = view.findViewById(R.id.tv_doc_status)

        init {
            // The listener reads mDataList at tap time, so it sees the list as it stands then, not
            // as it was when the holder was made.
            view.setOnClickListener { mListener.onItemClick(adapterPosition, mDataList[adapterPosition]) }
        }
    }
}
