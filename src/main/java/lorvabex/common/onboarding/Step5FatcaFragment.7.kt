package lorvabex.common.onboarding

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R
import java.util.HashMap

/**
 * Onboarding FATCA step. It loads saved temp data for a CAN id, shows up to three holders' names
 * and PANs, and maps country and ID type choices to codes.
 */
class Step5FatcaFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private var mContext: Context? = null
    private var mDomainName = ""
    private var mSession: AppSession? = null
    /**
     * Aligned with the country list shifted by one; see setCountry.
     */
    private lateinit var mCountryCode: Array<String>
    private var birthCountrySpinnerCode = ""
    private var mIndiaValue: String? = null
    private var mFatcaTemJson: JSONObject? = null
    private var mPanJh1 = ""
    private var mPanJh2 = ""
    private var mPanJh3 = ""
    private var mNameJh1 = ""
    private var mNameJh2 = ""
    private var mNameJh3 = ""
    private val `object`: JSONObject = JSONObject()

    /**
     * Stays "" until the user picks an ID type from the matching dropdown.
     */
    private var mIdTypeCode1 = ""
    private var mIdTypeCode2 = ""

    private fun callMfuTempDataApi(mCanId : String){
        // The shimmer card stays up until the success listener hides it.
        requireView().findViewById<CardView>(R.id.cv_shimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_fatca).startShimmerAnimation()
        val mRequestUrl = "https://$mDomainName${mSession!!.hostingPath}${Config.MFU_TEMP_DATA}?canid=$mCanId"
        val request: StringRequest = object : StringRequest(Method.GET, mRequestUrl, Response.Listener { response ->
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_fatca).stopShimmerAnimation()
            requireView().findViewById<CardView>(R.id.cv_shimmer).visibility = View.GONE
            try {
                // This local parsed response shadows the `object` field.
                val `object` = JSONObject(response)
                // Status 0 is success. Any other status shows the server's message and leaves the
                // fields unchanged.
                when (`object`.optInt("status")) {
                    0 -> {
                        `object`.let {
                            mFatcaTemJson = it.optJSONObject("result")
                            // String templates turn a null mFatcaTemJson into the text "null",
                            // while optString gives "" for a missing key. These fields can
                            // therefore hold "", "null" or a real value.
                            mPanJh1 = "${mFatcaTemJson?.optString("firstHolderPAN")}"
                            mPanJh2 = "${mFatcaTemJson?.optString("JH1PANNo")}"
                            mPanJh3 = "${mFatcaTemJson?.optString("JH2PANNo")}"
                            mNameJh1 = "${mFatcaTemJson?.optString("investorName")}"
                            mNameJh2 = "${mFatcaTemJson?.optString("JH1Name")}"
                            mNameJh3 = "${mFatcaTemJson?.optString("JH2Name")}"

                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_1).text = "${mFatcaTemJson?.optString("investorName")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_1).text = "${mFatcaTemJson?.optString("firstHolderPAN")}"
                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_2).text = "${mFatcaTemJson?.optString("JH1Name")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_2).text = "${mFatcaTemJson?.optString("JH1PANNo")}"
                            requireView().findViewById<TextView>(R.id.tv_fatca_holder_name_3).text = "${mFatcaTemJson?.optString("JH2Name")}"
                            requireView().findViewById<TextView>(R.id.tv_pan_holders_3).text = "${mFatcaTemJson?.optString("JH2PANNo")}"

                            // A PAN for the second holder means joint holders exist. The
                            // add-holder button then replaces Next, so the user must continue
                            // through the joint holder FATCA before moving on. Both "" and the
                            // "null" text count as no second holder.
                            if(mPanJh2.isNotEmpty() && mPanJh2!="null"){
                                requireView().findViewById<CustomButton>(R.id.btn_add_jh1_fatca).visibility = View.VISIBLE
                                requireView().findViewById<CustomButton>(R.id.btn_next_fatca).visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        Toast.makeText(mActivity,`object`.optString("message") ,Toast.LENGTH_LONG).show()
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The raw error body, decoded as UTF-8, becomes the toast text. Errors with no
                // body that are not NoConnectionError show nothing.
                val volleyError = VolleyError(String(error.networkResponse.data, Charsets.UTF_8))
                try {
                    Toast.makeText(mActivity,"${volleyError.message}" ,Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val header = HashMap<String, String>()
                header["User-Agent"] = "MintApp"
                // A null token or token id is sent as the text "null" inside the cookie.
                header["cookie"] = "connect.sid=${mSession?.serverToken}; c_ux=${mSession?.serverTokenID}"
                header["Referer"] = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}".replace("api/","")
                return header
            }
        }
        request.retryPolicy = object : RetryPolicy{
            override fun getCurrentTimeout(): Int {
                // Each attempt times out after 50000 ms, that is 50 seconds.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val stausCode = error.networkResponse.statusCode
                // A 401 raises the shared session-expired dialog that asks the user to log in
                // again.
                if (stausCode == 401) {
                    (requireActivity().application as AppApplication)
                        .showCommonDailog(
                            activity, getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                        )
                }
            }

        }

        // The request is queued only while mActivity is set, and each call builds a new request
        // queue.
        mActivity?.let { Volley.newRequestQueue(mActivity).add(request) }

    }
    private fun setCountry(mCountryList: ArrayList<String>) {
        val countrySpinnerAdapter = ArrayAdapter(mActivity!!,R.layout.spinner_textview,mCountryList)
        countrySpinnerAdapter.setDropDownViewResource(R.layout.spinner_textview)
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).adapter = countrySpinnerAdapter
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                (parent?.getChildAt(0) as TextView).apply {
                    setBackgroundResource(R.drawable.spinner_selected_item)

                }
                val selectedCountry = requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).selectedItem.toString()
                // Country codes sit one slot behind the spinner positions, so position n maps to
                // mCountryCode[n - 1] (position 3 gives mCountryCode[2]). India skips the array
                // and uses mIndiaValue.
                birthCountrySpinnerCode = if (selectedCountry.equals("India",true)) "$mIndiaValue" else "${mCountryCode[position-1]}"
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
    private fun enableUi(){
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = true
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = true
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = true
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = true
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = true
        // Only enableUi touches the edit icon. It hides it once the form is editable, and
        // disableUi leaves its visibility as it is.
        requireView().findViewById<ImageView>(R.id.iv_fatca_form_edit).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_tax).isEnabled = true
    }
    private fun disableUi(){
        requireView().findViewById<Spinner>(R.id.et_address_spinner).isEnabled = false
        requireView().findViewById<CustomEditText>(R.id.et_place_of_birth_spinner).isEnabled = false
        requireView().findViewById<Spinner>(R.id.et_country_birth_spinner).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_yes_tax).isEnabled = false
        requireView().findViewById<RadioButton>(R.id.rb_no_tax).isEnabled = false
        requireView().findViewById<Spinner>(R.id.spIncomeSlab).isEnabled = false
        requireView().findViewById<Group>(R.id.group_tax).isEnabled = false
    }
    private fun setIdType1(){
        // With no mContext the adapter is null, and the field gets no suggestions.
        val adapterDocument: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter(
                it, R.layout.list_item,
                UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).setAdapter(adapterDocument)
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_1).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long
            ) {
                val selectedItem = parent.getItemAtPosition(position) as String
                // mLabelIdType and mValueIdType are parallel by index, and the first matching
                // label sets the code.
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == selectedItem) {
                        mIdTypeCode1 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }
    private fun setIdType2(){
        val adapterDocument: ArrayAdapter<String>? = mContext?.let {
            ArrayAdapter(
                it, R.layout.list_item,
                UtilityKotlin.mLabelIdType
            )
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).setAdapter(adapterDocument)
        requireView().findViewById<AutoCompleteTextView>(R.id.et_spinner_doc_2).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long
            ) {
                val selectedItem = parent.getItemAtPosition(position) as String
                // Same label-to-code lookup as setIdType1, but it writes mIdTypeCode2.
                for (i in UtilityKotlin.mLabelIdType.indices) {
                    if (UtilityKotlin.mLabelIdType[i] == selectedItem) {
                        mIdTypeCode2 = UtilityKotlin.mValueIdType[i]
                        break
                    }
                }
            }
        }
    }

}
