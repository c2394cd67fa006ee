package lorvabex.common.onboarding

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.customView.CustomButton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Collects the FATCA step fields: address type, source of wealth and the country lists. The setup
 * methods need the fragment view to exist, since each `!!` lookup throws before it is created or
 * after it is destroyed.
 */
class Step5FatcaFragment : Fragment() {

    private var mActivity: OnBoardingActivity? = null
    private var mSession: AppSession? = null
    private var mContext: Context? =  null
    private var mDomainName: String = ""
    /**
     * Stays at "01" (Salary) until the wealth spinner reports a matching label.
     */
    private var mWealthSelectedCode = "01"
    private var addressTypeCode = "1"
    private val `object` = JSONObject()

    private lateinit var mCountryCode: Array<String?>
    private lateinit var mCountryName: Array<String?>
    private var mIndiaValue: String? =  null
    private lateinit var addressType: Array<String>
    private lateinit var wealthScore: Array<String>

    /**
     * Maps labels to codes: "Residential or Business"→"1" through "Unspecified"→"5". A label
     * outside these five leaves the previous code, which starts at "1".
     */
    private fun setAddress() {
        // If `mContext` is null, the adapter is null and the spinner gets no items.
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.spinner_textview, addressType) }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        view?.findViewById<Spinner>(R.id.et_address_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner

        view?.findViewById<Spinner>(R.id.et_address_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View, position: Int, id: Long) {
                val address = view?.findViewById<Spinner>(R.id.et_address_spinner)!!.selectedItem.toString()
                (arg0?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                if (address.equals("Residential or Business", ignoreCase = true)) {
                    addressTypeCode = "1"
                }
                else if (address.equals("Residential", ignoreCase = true)) {
                    addressTypeCode = "2"
                }
                else if (address.equals("Business", ignoreCase = true)) {
                    addressTypeCode = "3"
                }
                else if (address.equals("Registered Office", ignoreCase = true)){
                    addressTypeCode = "4"
                }
                else if (address.equals("Unspecified", ignoreCase = true)) {
                    addressTypeCode = "5"
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Maps labels to two-digit codes from "01" (Salary) to "08" (Others). Matching ignores case,
     * and an unknown label keeps the previous code.
     */
    private fun setWealthSource() {
        val adapter = mContext?.let { ArrayAdapter(it, R.layout.spinner_textview, wealthScore) }
        adapter?.setDropDownViewResource(R.layout.spinner_textview)
        view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner

        view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View, position: Int, id: Long) {
                val wealthTitle = view?.findViewById<Spinner>(R.id.et_wealth_source_spinner)!!.selectedItem.toString()
                (arg0?.getChildAt(0) as TextView).setBackgroundResource(R.drawable.spinner_selected_item)
                if (wealthTitle.equals("Salary", ignoreCase = true)) {
                    mWealthSelectedCode = "01"
                }
                else if (wealthTitle.equals("Business Income", ignoreCase = true)) {
                    mWealthSelectedCode = "02"
                }
                else if (wealthTitle.equals("Gift", ignoreCase = true)) {
                    mWealthSelectedCode = "03"
                }
                else if (wealthTitle.equals("Ancestral Property", ignoreCase = true)) {
                    mWealthSelectedCode = "04"
                }
                else if (wealthTitle.equals("Rental Income", ignoreCase = true)) {
                    mWealthSelectedCode = "05"
                }
                else if (wealthTitle.equals("Prize Money", ignoreCase = true)) {
                    mWealthSelectedCode = "06"
                }
                else if (wealthTitle.equals("Royalty", ignoreCase = true)) {
                    mWealthSelectedCode = "07"
                }
                else if (wealthTitle.equals("Others", ignoreCase = true)) {
                    mWealthSelectedCode = "08"
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    private fun callCountryMasterApi() {
        view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.VISIBLE
        // The progress bar was just made visible, so this disables the spinner only while the view
        // is actually shown on screen.
        view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = !view?.findViewById<ProgressBar>(R.id.pb_cob)!!.isShown
        view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = false
        view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = false
        // "1" and "2" pick their own endpoints. Any other value, null included, uses the MFU
        // endpoint.
        val url = when (mSession!!.exchangeNseBseMfu) {
            "1" -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.GET_COUNTRY_MASTER_API
            }
            "2" -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.BSE_COUNTRY_MASTER_API
            }
            else -> {
                "https://$mDomainName" + mSession!!.hostingPath + Config.MFU_COUNTRY_MASTER_API
            }
        }
        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(
            Method.GET, url,
            label@{ response ->

                view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                try {
                    val countryList = ArrayList<String>()
                    // "India" always sits at position 0, so spinner position i+1 matches
                    // `mCountryCode[i]`. If the response also lists India, it appears twice.
                    countryList.add("India")
                    // This local shadows the `object` property.
                    val `object` = JSONObject(response)
                    // `optInt` returns 0 when "status" is absent, so a reply without it is handled
                    // as success.
                    if (`object`.optInt("status") == 0) {
                        val jsonArray: JSONArray? = when (mSession!!.exchangeNseBseMfu) {
                            "3" -> {
                                `object`.optJSONArray("result")
                            }
                            "2" -> {
                                val myResponse = `object`.toString()
                                // This tests the whole serialized reply, so the text "data"
                                // anywhere selects the nested `result.data` path. If `result` is
                                // not an object there, the array is null.
                                if (myResponse.contains("data")) {
                                    `object`.optJSONObject("result")?.optJSONArray("data")
                                } else {
                                    `object`.optJSONArray("result")
                                }
                            }
                            "1" -> {
                                `object`.optJSONArray("result")
                            }
                            else -> {
                                `object`.optJSONArray("result")
                            }
                        }
                        // With no array, the spinners keep their old contents and no message is
                        // shown.
                        if (jsonArray != null) {
                            mCountryCode = arrayOfNulls(jsonArray.length())
                            mCountryName = arrayOfNulls(jsonArray.length())
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                // `getString` throws if a key is missing. The catch below then
                                // leaves the arrays partly filled and skips the `setCountry`
                                // calls.
                                mCountryCode[i] = jsonObject.getString("countryCode")
                                mCountryName[i] = jsonObject.getString("countryName")
                                if (mCountryName[i] != null) {
                                    countryList.add(mCountryName[i]!!)
                                }
                                if (mCountryName[i].equals("India", ignoreCase = true)) {
                                    // If several entries are named India, the last one's code
                                    // wins.
                                    mIndiaValue = jsonArray.optJSONObject(i).optString("countryCode")
                                }
                                // The adapter is rebuilt on every entry, and the one from the last
                                // entry holds the full list.
                                val adapter = ArrayAdapter(mActivity!!, R.layout.spinner_item, countryList)
                                adapter.setDropDownViewResource(R.layout.spinner_textview)
                                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.adapter = adapter //Setting the ArrayAdapter data on the Spinner
                            }
                            // All four setters receive the same list instance.
                            setCountry(countryList)
                            setResCountryList1(countryList)
                            setResCountryList2(countryList)
                            setResCountryList3(countryList)
                        }
                    } else {
                        view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                        view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                        view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                        view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                        val resultObj = `object`.optString("message")
                        Toast.makeText(mActivity, resultObj, Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                view?.findViewById<ProgressBar>(R.id.pb_cob)!!.visibility = View.GONE
                view?.findViewById<Spinner>(R.id.et_country_birth_spinner)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_next_fatca)!!.isEnabled = true
                view?.findViewById<CustomButton>(R.id.btn_prev_fatca)!!.isEnabled = true
                try {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The raw body is wrapped as the error message, so the toast shows the
                        // server text unparsed. Errors without a body that are not
                        // `NoConnectionError` show nothing.
                        val jsonError = String(error.networkResponse.data)
                        val bodyAsObj = VolleyError(jsonError)
                        Toast.makeText(mActivity, bodyAsObj.message.toString(), Toast.LENGTH_LONG).show()
                    } else if (error is NoConnectionError) {
                        // `resources` throws if the fragment is no longer attached.
                        Toast.makeText(mActivity, this.resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // A null token is written as the text "null".
                headers["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                headers["Referer"] = ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }

        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Milliseconds, so 50 s per attempt.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the shared dialog with the tag "sessionExpired".
                if (error.networkResponse.statusCode == 401) {
                    (requireActivity().application as AppApplication).showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
            }
        }

        // Add the request to the RequestQueue.
        mActivity?.let {
            // Each call creates a new request queue.
            Volley.newRequestQueue(it).add(stringRequest)
        }

    }

}
