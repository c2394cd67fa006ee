/*
 * Shows a list of schemes in a RecyclerView, one JSON object per row, with a name, a fund logo
 * loaded by Picasso, a mark for recommended entries and the return for one chosen period, coloured
 * red or green. updateList sets both the rows and the period key, then asks for a full rebind.
 * onBindViewHolder reads that key to pick which JSON field to show, so updateList has to run
 * before any row with data is bound. onCreateViewHolder stores the context and session first,
 * because each MyViewHolder reads the session while it is being built to decide whether its cart
 * is shown. Taps on the name or the cart icon pass the row's JSON object to the listener given to
 * the constructor.
 */
package lorvabex.common.topscheme.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.customView.CustomTextViewBold
import lorvabex.utils.customView.CustomTextViewRegular
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Rows are read by index from mDataList both when binding and when a click handler fires, and the
 * listener gets the same JSONObject held in the list.
 */
open class TopSchemesListAdapter(var context: Context, var listener: OnTopSchemeClickListener) :
    RecyclerView.Adapter<TopSchemesListAdapter.MyViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder and used later for Picasso and colour lookups
     * while binding. Because it is lateinit, reading it before any holder has been created throws.
     */
    private lateinit var mContext: Context
    /**
     * Period key given to updateList, such as "1Day" or "5Year". onBindViewHolder compares it,
     * ignoring case, against eleven fixed keys, and it must be set before the first bind.
     */
    private lateinit var mSelectedData: String

    companion object {
        /**
         * Lower bound for both the length check and the loop over the feature array in
         * MyViewHolder.
         */
        const val ZERO = 0
    }

    /**
     * Null until the first onCreateViewHolder. The holder's init reads it, so it must be assigned
     * before any holder is constructed.
     */
    private var mSession: AppSession? = null
    /**
     * Public and replaced by updateList. getItemCount returns its size, so no row is bound while
     * it is empty.
     */
    var mDataList = ArrayList<JSONObject>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        mContext = parent.context
        // Has to run before the MyViewHolder constructor on the next line, because its init checks
        // the session's allowed features. The session is fetched again for each new holder.
        mSession = AppSession.getInstance(mContext)
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_row_top_scheme_new, parent, false))
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * SetTextI18n is suppressed because the return text is built by joining the number with " %".
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Every field below is read with opt methods, so a missing key yields an empty string or 0
        // rather than an exception.
        val mItemObj = mDataList[position]
        // The name is set only when it is present and is not the text "null". Otherwise the view
        // keeps whatever text it already had.
        if (!TextUtils.isEmpty(mItemObj.optString("schemeGroupName")) && !mItemObj.optString(
                "schemeGroupName"
            ).equals("null", ignoreCase = true)
        ) {
            holder.itemView.findViewById<CustomTextViewRegular>(R.id.tv_top_scheme_name)
                .text = mItemObj.optString("schemeGroupName")
        }

        // optInt gives 0 for a missing or unparsable value, so only a value of 1 shows the pick
        // image. GONE also removes the space the image would take.
        if (mItemObj.optInt("isRecommended") == 1) {
            holder.itemView.findViewById<ImageView>(R.id.tv_fund_pick).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.tv_fund_pick).visibility = View.GONE
        }

        // No image request is made when the fund name is missing or is the text "null".
        if (!TextUtils.isEmpty(mItemObj.optString("fundName")) && !mItemObj.optString(
                "fundName"
            ).equals(
                "null",
                ignoreCase = true
            )
        ) {
            // The logo URL is a fixed base with the fund name and ".png" appended.
            val mImagePath = Config.GET_FUND_IMAGE_URL + mItemObj.optString("fundName") + ".png"
            var mStrImage1 = mImagePath
            // Ampersands and then all whitespace are stripped from the whole URL, base included.
            // For a fund name "A & B Fund" the file part becomes "ABFund.png".
            if (mStrImage1.contains("&")) {
                mStrImage1 = mStrImage1.replace("&", "")
            }
            val mStrImage2 = mStrImage1.replace("\\s".toRegex(), "")
            // Picasso loads the image asynchronously into the row's image view. If the load fails,
            // the app logo resource is shown instead.
            Picasso.with(mContext).load(mStrImage2).error(R.mipmap.app_logo_secondry).into(
                holder.itemView.findViewById<ImageView>(R.id.iv_top_scheme_image)
            )
        }

        // The period is matched ignoring case, but the JSON key read is always the exact spelling
        // shown, such as "1Day". The return's text starts empty on every bind, so a recycled row
        // keeps no other scheme's return; an empty or unmatched period leaves only the colour as it was.
        holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text = ""
        if (!TextUtils.isEmpty(mSelectedData)) {
            if (mSelectedData.equals("1Day", true)) {
                val oneDayValue = mItemObj.optString("1Day")
                // The colour comes from the raw string, not its numeric value: any "-" makes it
                // red, otherwise green. So "-0.5" is red, "2.3" is green, and a missing key, read
                // as an empty string, is green.
                if (oneDayValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // A value that is not a number (a literal "null", or the empty string optString gives
                // for a missing key) shows no return. %.2f rounds to two places, so "-1.234"
                // shows "-1.23 %" and "12.5" shows "12.50 %". The default locale picks the decimal
                // separator.
                if (mItemObj.optString("1Day").toFloatOrNull() != null) {
                    val oneDay = mItemObj.optString("1Day")
                    // toFloat cannot throw here, because toFloatOrNull has just accepted the same
                    // string.
                    val oneDayObj = String.format("%.2f", oneDay.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$oneDayObj %"
                }
            } else if (mSelectedData.equals("7Day", true)) {
                // Every period branch repeats the same three steps with its own key: read the
                // value, colour it by the minus test, then show it only if it parses. For example,
                // "-3.4" here gives red text "-3.40 %".
                val sevenDayValue = mItemObj.optString("7Day")
                if (sevenDayValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                if (mItemObj.optString("7Day").toFloatOrNull() != null) {
                    val sevenDay = mItemObj.optString("7Day")
                    val sevenDayObj = String.format("%.2f", sevenDay.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$sevenDayObj %"
                }
            } else if (mSelectedData.equals("15Day", true)) {
                val fifteenDayValue = mItemObj.optString("15Day")
                // Because the minus test is a substring check, an exponent form such as "1e-2"
                // turns red even though it parses to a positive number and prints as "0.01 %".
                if (fifteenDayValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // A value of "0" has no minus sign, so it shows green as "0.00 %".
                if (mItemObj.optString("15Day").toFloatOrNull() != null) {
                    val fifteenDay = mItemObj.optString("15Day")
                    val fifteenDayObj = String.format("%.2f", fifteenDay.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$fifteenDayObj %"
                }
            } else if (mSelectedData.equals("30Day", true)) {
                val thirtyDayValue = mItemObj.optString("30Day")
                if (thirtyDayValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // A whole number such as "250" is padded to two places, giving "250.00 %".
                if (mItemObj.optString("30Day").toFloatOrNull() != null) {
                    val thirtyDay = mItemObj.optString("30Day")
                    val thirtyDayObj = String.format("%.2f", thirtyDay.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$thirtyDayObj %"
                }
            } else if (mSelectedData.equals("3Month", true)) {
                val threeMonthValue = mItemObj.optString("3Month")
                if (threeMonthValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // A leading plus sign is accepted by the parse, so "+1.5" shows green as "1.50 %".
                if (mItemObj.optString("3Month").toFloatOrNull() != null) {
                    val threeMonth = mItemObj.optString("3Month")
                    val threeMonthObj = String.format("%.2f", threeMonth.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$threeMonthObj %"
                }
            } else if (mSelectedData.equals("6Month", true)) {
                val sixMonthValue = mItemObj.optString("6Month")
                if (sixMonthValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // A small negative value such as "-0.004" still contains a minus sign, so it shows
                // red, and it prints as "-0.00 %" after rounding.
                if (mItemObj.optString("6Month").toFloatOrNull() != null) {
                    val sixMonth = mItemObj.optString("6Month")
                    val sixMonthObj = String.format("%.2f", sixMonth.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$sixMonthObj %"
                }
            } else if (mSelectedData.equals("1Year", true)) {
                val oneYearValue = mItemObj.optString("1Year")
                if (oneYearValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // The value is parsed as a Float, which keeps only about seven significant digits
                // before the two-place rounding is applied.
                if (mItemObj.optString("1Year").toFloatOrNull() != null) {
                    val oneYear = mItemObj.optString("1Year")
                    val oneYearObj = String.format("%.2f", oneYear.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$oneYearObj %"
                }
            } else if (mSelectedData.equals("2Year", true)) {
                val twoYearValue = mItemObj.optString("2Year")
                if (twoYearValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                // The literal text "null" fails to parse, so no return is shown. Because it has no
                // minus sign, the colour is still set to green.
                if (mItemObj.optString("2Year").toFloatOrNull() != null) {
                    val twoYear = mItemObj.optString("2Year")
                    val twoYearObj = String.format("%.2f", twoYear.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$twoYearObj %"
                }
            } else if (mSelectedData.equals("3Year", true)) {
                val threeYearValue = mItemObj.optString("3Year")
                if (threeYearValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                if (mItemObj.optString("3Year").toFloatOrNull() != null) {
                    val threeYear = mItemObj.optString("3Year")
                    val threeYearObj = String.format("%.2f", threeYear.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$threeYearObj %"
                }
            } else if (mSelectedData.equals("5Year", true)) {
                val fiveYearValue = mItemObj.optString("5Year")
                if (fiveYearValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                if (mItemObj.optString("5Year").toFloatOrNull() != null) {
                    val fiveYear = mItemObj.optString("5Year")
                    val fiveYearObj = String.format("%.2f", fiveYear.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$fiveYearObj %"
                }
            } else if (mSelectedData.equals("10Year", true)) {
                val tenYearValue = mItemObj.optString("10Year")
                if (tenYearValue.contains("-")) {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorFactSheetRed
                            )
                        )
                } else {
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return)
                        .setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.colorVerifiedGreen
                            )
                        )
                }
                if (mItemObj.optString("10Year").toFloatOrNull() != null) {
                    val tenYear = mItemObj.optString("10Year")
                    val tenYearObj = String.format("%.2f", tenYear.toFloat())
                    holder.itemView.findViewById<CustomTextViewBold>(R.id.tv_top_scheme_return).text =
                        "$tenYearObj %"
                }
            }
        }
    }

    /**
     * Declared inner so the holder can reach the adapter's session, data list and listener. init
     * runs once per created view, not on each bind, so the cart visibility it sets stays with that
     * view when it is recycled for other rows.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The cart is shown only if an allowed feature matches the user's exchange setting
            if (mSession?.allowedFeatures != null && !TextUtils.isEmpty(mSession?.allowedFeatures)) {
                try {
                    val mDataObj: JSONObject
                    // The !! operators hold because the check above has just seen a non-null
                    // session with a non-null features string.
                    val mStrAllowedFeatures = mSession!!.allowedFeatures!!
                    mDataObj = JSONObject(mStrAllowedFeatures)
                    // The features string must be a JSON object whose "data" array holds feature
                    // entries. Each entry is tested only for whether a key is present, not for its
                    // value.
                    val mDataArray = mDataObj.optJSONArray("data")
                    var isBseFlag = false
                    var isMfuFlag = false
                    var isNseFlag = false
                    // An empty array leaves every flag false, so the cart becomes INVISIBLE.
                    if (mDataArray.length() > ZERO) {
                        for (i in ZERO until mDataArray.length()) {
                            // An entry enables the cart only when its feature key pairs with the
                            // session's exchange setting: feature1017 with "1", feature1021 with
                            // "2", feature1024 with "3". Each break leaves the loop at the first
                            // match, since one match is enough.
                            if (mDataArray.optJSONObject(i).has("feature1017")) {
                                if (mSession?.exchangeNseBseMfu.equals("1", ignoreCase = true)) {
                                    isNseFlag = true
                                    break
                                }
                            }
                            if (mDataArray.optJSONObject(i).has("feature1021")) {
                                if (mSession?.exchangeNseBseMfu.equals("2", ignoreCase = true)) {
                                    isBseFlag = true
                                    break
                                }
                            }
                            if (mDataArray.optJSONObject(i).has("feature1024")) {
                                if (mSession?.exchangeNseBseMfu.equals("3", ignoreCase = true)) {
                                    isMfuFlag = true
                                    break
                                }
                            }
                        }
                    }
                    // INVISIBLE keeps the cart's space in the layout, unlike the GONE used for the
                    // pick image.
                    if (isNseFlag || isBseFlag || isMfuFlag) {
                        itemView.findViewById<LinearLayout>(R.id.ll_top_scheme_cart).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.ll_top_scheme_cart).visibility =
                            View.INVISIBLE
                    }
                } catch (e: JSONException) {
                    // A features string that is not valid JSON is only logged, and the cart keeps
                    // the visibility it has in the layout.
                    e.printStackTrace()
                    println("tester" + e.localizedMessage)
                }
            }

            // Both listeners are attached once and look up the item by adapterPosition at tap
            // time, so they follow whichever row the holder is currently bound to.
            itemView.findViewById<CustomTextViewRegular>(R.id.tv_top_scheme_name)
                .setOnClickListener {
                    mDataList[adapterPosition].let { mItemObj ->
                        listener.onTopSchemeNameClick(mItemObj)
                    }
                }

            // Tapping the cart icon hands that row's JSON object to onByClick.
            itemView.findViewById<ImageView>(R.id.top_scheme_cartadd)
                .setOnClickListener {
                    mDataList[adapterPosition].let { mItemObj ->
                        listener.onByClick(mItemObj)
                    }
                }
        }
    }


    /**
     * The rows and the period key are set together, because the key decides which return field
     * every row shows.
     */
    fun updateList(data: List<JSONObject>, mSelectedReturnDate: String) {
        this.mDataList.clear()
        // The list is kept by reference rather than copied. The cast needs an ArrayList at
        // runtime; any other List type throws ClassCastException.
        this.mDataList = data as ArrayList<JSONObject>
        this.mSelectedData = mSelectedReturnDate
        // A full rebind is used because a period change affects every row, not just the items that
        // changed.
        notifyDataSetChanged()
    }
}
