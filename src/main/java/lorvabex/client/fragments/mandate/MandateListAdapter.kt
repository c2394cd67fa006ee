/*
 * Binds a list of mandate records, each a JSONObject, into RecyclerView rows that show bank,
 * investor, account, amount, status and date range. The session's exchange setting is read on
 * every bind and every click. It picks which JSON keys feed the mandate code and amount. It also
 * sets which status values and mandate types map to the download, upload and activate actions.
 * Those actions call back into the hosting MandateListActivity or start
 * NseBseUploadMandateActivity with the whole record, so the adapter must be built with that
 * activity as its context. updateList swaps the data in place and rebuilds the selection map
 * before redrawing.
 */
package lorvabex.client.fragments.mandate

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lorvabex.utils.AppSession
import lorvabex.utils.Utils
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.mandate_list_adapter.view.*
import org.json.JSONObject
import tvs.moneycount.R

/**
 * The list passed here becomes the adapter's own backing list, not a copy, so the later clear and
 * addAll in updateList also change the caller's list.
 */
class MandateListAdapter(
    private val mContext: Context, mDataList: ArrayList<JSONObject>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<MandateListAdapter.ViewHolder>() {
    /**
     * Maps row index to a selected flag; updateList writes one entry per new row, and entries past
     * the end of a shorter new list stay in the map.
     */
    var mHashSelection: HashMap<Int, Boolean> = HashMap()
    /**
     * Holds the type string last given to updateList.
     */
    var mType: String = ""
    var mDataList: ArrayList<JSONObject> = ArrayList()
    /**
     * Session singleton whose exchange value steers both the binding and the click handling below.
     */
    var mSession: AppSession = AppSession.getInstance(mContext)

    init {
        this.mDataList = mDataList
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.mandate_list_adapter, viewGroup, false)
        return ViewHolder(v)
    }



    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Built on each bind with Indian English currency rules and no fraction digits, so an
        // amount of 2500 prints as a whole number with the currency symbol; optInt truncates a
        // JSON value of 2500.75 to 2500 and yields 0 when the key is missing.
        val numberFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
        numberFormat.setMinimumFractionDigits(0)
        numberFormat.setMaximumFractionDigits(0)

        val mJsonObject = mDataList[position]
        viewHolder.itemView.tvBankName.text = mJsonObject.optString("bankName")
        viewHolder.itemView.tvName.text =
            Utils.setFirstLetterCapital(mJsonObject.optString("investorName"))
        viewHolder.itemView.tvAccount.text = "A/c No." + mJsonObject.optString("accountNo")
        viewHolder.itemView.tvIfscCode.text = mJsonObject.optString("UMRNo")

        // optString returns the text "null" for a JSON null, so this literal check swaps it for
        // the not-available string; a missing key gives an empty string, which is shown as is.
        if (mJsonObject.optString("accountNo").equals("null")) {
            viewHolder.itemView.tvAccount.text = "A/c No." + mContext.getString(R.string.not_available)
        } else {
            viewHolder.itemView.tvAccount.text = "A/c No." + mJsonObject.optString("accountNo")
        }

        // A recycled row keeps the last row's actions: start from none
        viewHolder.itemView.rl_mandate_type.visibility = View.GONE
        viewHolder.itemView.llDownload.visibility = View.GONE
        viewHolder.itemView.llUpload.visibility = View.GONE
        viewHolder.itemView.llActivate.visibility = View.GONE

        // Exchange value "1" takes the code from iinNumber and the amount from amount; a value
        // other than "1" or "2" skips both branches and leaves every action hidden.
        if (mSession.getExchangeNseBseMfu().equals("1")) {
            viewHolder.itemView.tvMandateCode.text = mJsonObject.optString("iinNumber")
            val amount = numberFormat.format(mJsonObject.optInt("amount"))
            viewHolder.itemView.tvAmount.text = amount

            // An accepted mandate, matched ignoring case, keeps all three actions hidden from the
            // reset above.
            if (mJsonObject.optString("achMandateStatus").equals("ACCEPTED", true)) {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_true)
                viewHolder.itemView.tvStatus.text = "Accepted"
            } else {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_false)
                viewHolder.itemView.tvStatus.text = "Pending"

                val mValueMandateType = mJsonObject.optString("mandateType")
                // The type label appears only for non-empty text that is not exactly "null"; the
                // action check below ignores case, so "NULL" is shown as a label yet still treated
                // as no type.
                if (!TextUtils.isEmpty(mValueMandateType) && !mValueMandateType.equals("null")) {
                    viewHolder.itemView.tvMendateTypeValue.text = mValueMandateType
                    viewHolder.itemView.rl_mandate_type.visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.rl_mandate_type.visibility = View.GONE
                }

                // No type or type P gives download and upload, type E gives only activate, and any
                // other type keeps all three hidden.
                if (mValueMandateType.isEmpty() || mValueMandateType.equals("null", true)) {
                    viewHolder.itemView.llDownload.visibility = View.VISIBLE
                    viewHolder.itemView.llUpload.visibility = View.VISIBLE
                    viewHolder.itemView.llActivate.visibility = View.GONE
                } else {
                    if (mValueMandateType.equals("P", true)) {
                        viewHolder.itemView.llDownload.visibility = View.VISIBLE
                        viewHolder.itemView.llUpload.visibility = View.VISIBLE
                        viewHolder.itemView.llActivate.visibility = View.GONE
                    } else if (mValueMandateType.equals("E", true)) {
                        viewHolder.itemView.llDownload.visibility = View.GONE
                        viewHolder.itemView.llUpload.visibility = View.GONE
                        viewHolder.itemView.llActivate.visibility = View.VISIBLE
                    }
                }

            }
        } else if (mSession.getExchangeNseBseMfu().equals("2")) {
            viewHolder.itemView.tvMandateCode.text = mJsonObject.optString("uccNumber")
            val amount = numberFormat.format(mJsonObject.optInt("mandateAmount"))
            viewHolder.itemView.tvAmount.text = amount
            // Approved, rejected and waiting-for-authentication all hide every action and show the
            // server's status text with its first letter capitalized; rejected and waiting share
            // the rejected badge.
            if (mJsonObject.optString("status").equals("APPROVED", true)) {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_true)
                viewHolder.itemView.tvStatus.text =
                    Utils.setFirstLetterCapital(mJsonObject.optString("status"))
                viewHolder.itemView.llDownload.visibility = View.GONE
                viewHolder.itemView.llUpload.visibility = View.GONE
                viewHolder.itemView.llActivate.visibility = View.GONE

            } else if (mJsonObject.optString("status").equals("REJECTED", true)) {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_rejected)
                viewHolder.itemView.tvStatus.text =
                    Utils.setFirstLetterCapital(mJsonObject.optString("status"))
                viewHolder.itemView.llDownload.visibility = View.GONE
                viewHolder.itemView.llUpload.visibility = View.GONE
                viewHolder.itemView.llActivate.visibility = View.GONE
            } else if (mJsonObject.optString("status")
                    .equals("WAITING FOR CLIENT AUTHENTICATION", true)
            ) {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_rejected)
                viewHolder.itemView.tvStatus.text =
                    Utils.setFirstLetterCapital(mJsonObject.optString("status"))
                viewHolder.itemView.llDownload.visibility = View.GONE
                viewHolder.itemView.llUpload.visibility = View.GONE
                viewHolder.itemView.llActivate.visibility = View.GONE
            } else {
                viewHolder.itemView.tvStatus.setBackgroundResource(R.drawable.bg_mandate_status_false)
                viewHolder.itemView.tvStatus.text = "Pending"

                // Same label rule as in the first exchange.
                val mValueMandateType = mJsonObject.optString("mandateType")
                if (!TextUtils.isEmpty(mValueMandateType) && !mValueMandateType.equals("null")) {
                    viewHolder.itemView.tvMendateTypeValue.text = mValueMandateType
                    viewHolder.itemView.rl_mandate_type.visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.rl_mandate_type.visibility = View.GONE
                }

                // An empty or null type gives download and upload, N gives only activate, X gives
                // download and upload, and ISP or any unlisted type keeps all three hidden.
                if (mValueMandateType.isEmpty() || mValueMandateType.equals("null", true)) {
                    viewHolder.itemView.llDownload.visibility = View.VISIBLE
                    viewHolder.itemView.llUpload.visibility = View.VISIBLE
                    viewHolder.itemView.llActivate.visibility = View.GONE
                } else {
                    if (mValueMandateType.equals("N", true)) {
                        viewHolder.itemView.llDownload.visibility = View.GONE
                        viewHolder.itemView.llUpload.visibility = View.GONE
                        viewHolder.itemView.llActivate.visibility = View.VISIBLE
                    } else if (mValueMandateType.equals("X", true)) {
                        viewHolder.itemView.llDownload.visibility = View.VISIBLE
                        viewHolder.itemView.llUpload.visibility = View.VISIBLE
                        viewHolder.itemView.llActivate.visibility = View.GONE
                    } else if (mValueMandateType.equals("ISP", true)) {
                        viewHolder.itemView.llDownload.visibility = View.GONE
                        viewHolder.itemView.llUpload.visibility = View.GONE
                        viewHolder.itemView.llActivate.visibility = View.GONE
                    }
                }
            }
        }

        // Each bind replaces the listeners, so they act on the record now at this position; the
        // cast throws ClassCastException if the context is not a MandateListActivity.
        viewHolder.itemView.llDownload.setOnClickListener {
            // The two exchanges pass different key pairs to downloadMandateForm; with any other
            // exchange value the click does nothing.
            if (mSession.getExchangeNseBseMfu().equals("1")) {
                (mContext as MandateListActivity).downloadMandateForm(
                    mJsonObject.optString("iinMandateId"),
                    mJsonObject.optString("brokerDealerCode")
                )
            } else if (mSession.getExchangeNseBseMfu().equals("2")) {
                (mContext as MandateListActivity).downloadMandateForm(
                    mJsonObject.optString("bseid"),
                    mJsonObject.optString("id")
                )
            }

        }


        viewHolder.itemView.llUpload.setOnClickListener {
            val mIntent = Intent(mContext, NseBseUploadMandateActivity::class.java)
            // The upload screen receives the full record serialized as text, plus the app id read
            // from the host activity.
            mIntent.putExtra("result", mJsonObject.toString())
            mIntent.putExtra("appid", (mContext as MandateListActivity).getMAppId())
            mContext.startActivity(mIntent)

        }

        // Activation always sends bseid and uccMandateCode, whatever the exchange value.
        viewHolder.itemView.llActivate.setOnClickListener {
            (mContext as MandateListActivity).getActivateMandate(
                mJsonObject.optString("bseid"),
                mJsonObject.optString("uccMandateCode")
            )
        }

        // Only the formatted start date decides visibility, so an empty start hides the whole
        // range even when the end date has a value.
        val mStartDate = Utils.formatedDate3(mJsonObject.optString("startDate"))
        val mEndDate = Utils.formatedDate3(mJsonObject.optString("endDate"))

        val mMandateDate = "$mStartDate To $mEndDate"

        viewHolder.itemView.tvMandateDate.text = mMandateDate
        if (mStartDate.equals("")) {
            viewHolder.itemView.tvMandateDate.visibility = View.GONE
        } else {
            viewHolder.itemView.tvMandateDate.visibility = View.VISIBLE
        }
    }

    /**
     * Counts the backing list, which updateList changes in place.
     */
    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Clears and refills the shared backing list, stores the type, then marks selections; for a
     * list of three the map becomes 0 true, 1 false, 2 false. notifyDataSetChanged then rebinds
     * every visible row.
     */
    fun updateList(list: List<JSONObject>, type: String) {
        this.mDataList.clear()
        this.mDataList.addAll(list)
        this.mType = type

        // only the first item starts out selected
        for (i in list.indices) {
            this.mHashSelection[i] = i == 0
        }
        notifyDataSetChanged()
    }
}
