/*
 * Shows and submits the bank-account step of onboarding, and needs OnBoardingActivity as its host
 * for callbacks and navigation. onViewCreated builds the spinners, attaches listeners, then
 * prefills the form from the "result" JSON in the arguments, choosing a branch by the session's
 * getExchangeNseBseMfu value "1", "2" or "3". Typing an 11-character IFSC starts a lookup whose
 * answer fills the bank panel and stores bank code, MICR and bank name in fields, while modes 1
 * and 3 also load a bank list for the auto-complete field. On Next in edit mode (session stepNo 3)
 * the form is validated and a mode-specific JSON body goes to one of the activity's step-four
 * calls; otherwise the host simply moves to fragment 4.
 */
package lorvabex.common.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomEditText
import lorvabex.utils.customView.CustomTextViewRegular
import lorvabex.utils.edittext.MaskedEditText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * Form state lives in mutable fields that the listeners write and the submit methods read; they
 * are rebuilt from the arguments, the listeners and the network answers each time the view is
 * created.
 */
class Step4BankDetailFragment : Fragment() {
    private var mContext: Context? = null
    private var onFragmentChangeListener: OnFragmentChangeListener? = null
    private var mActivity: OnBoardingActivity? = null
    private var mBundle: Bundle? = null
    /**
     * Assigned in onAttach only when the host is OnBoardingActivity; most methods dereference it
     * with !!, so that host type is a precondition for building the view.
     */
    var mSession: AppSession? = null
    /**
     * Built by initializer from today's day and month plus the year 2099, as digits only, and
     * written into the end-date field.
     */
    private lateinit var mToDate: String
    /**
     * Parallel arrays filled by callBankMasterApi: entry i of the codes belongs to entry i of the
     * names, and setBanksList reads both by the index of the picked name.
     */
    private lateinit var mBankNameArray: Array<String?>
    private lateinit var mBankCodeArray: Array<String?>
    /**
     * Sent as bankCode in the mode 1 and mode 3 bodies; keeps this default until an IFSC lookup or
     * a bank-list pick replaces it.
     */
    private var mBankCode="162"
    private var mAppId = ""
    /**
     * Identifier passed as the second argument to every step-four call; getDataFromBundle picks
     * its source per mode, from the bundle or from uccid or canid in the JSON.
     */
    private var mIInId = ""
    /**
     * Sent as bankName only in the mode 3 body; whichever of the IFSC lookup or a bank-list pick
     * happens last decides its value.
     */
    private var mBankName = ""
    private var mStepNoToProceed=0
    private var mDomainName = ""
    /**
     * Written by the account-type spinner listener and by the mode 3 prefill; read by every submit
     * body.
     */
    var accountTypeCode="SB"
    /**
     * The mode 3 body sends this as an integer, so it must hold digits by the time that body is
     * built.
     */
    var proofTypeSelectedCode="14"
    /**
     * Y while the cb_uc box is checked and N when unchecked, once its listener has run; sent in
     * both mandate bodies.
     */
    private var uc="Y"
    /**
     * Y or N from the mandate radio group; the Next button uses it to choose between the two
     * submit methods.
     */
    private var mCreateMandate="N"
    /**
     * Mode 2 bodies carry this text and mCreateMandateLabel next to the matching codes.
     */
    private var mAccLabelType="Saving"
    private var mCreateMandateLabel="No"
    /**
     * Index in the full bank list of the last name picked in the auto-complete field, -1 before
     * any pick.
     */
    private var mPosScheme = -1
    var mRequestCount=0
    /**
     * MICR from the last IFSC lookup; the MICR watcher compares the typed value against it and the
     * mode 3 body sends it.
     */
    private var mMiCrCode = ""



    /**
     * Keeps the context only when it is OnBoardingActivity, because the fragment calls that
     * class's step-four methods and uses it as OnFragmentChangeListener; for any other host all
     * four fields stay null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBoardingActivity) {
            mActivity = context
            mContext = context
            mSession = AppSession.getInstance(context)
            onFragmentChangeListener = context
        }
    }

    /**
     * Fills the bank panel from one IFSC lookup result (keys BANK, BRANCH, ADDRESS, CITY) and
     * makes the panel visible even when every key is absent. BANK is also copied into the editable
     * et_bank_bse field, which is where the mode 2 bodies read the bank name from.
     */
    private fun initiateUiBankDetail(mJsonViewData: JSONObject) {
        val contentBankDetail: View = requireView().findViewById(R.id.content_bank_detail)
        contentBankDetail.visibility = View.VISIBLE

        // optString gives an empty string for a missing key and the text null for a JSON null, so
        // this guard, repeated throughout the file, skips both cases and leaves the view's
        // previous text in place.
        if (!TextUtils.isEmpty(mJsonViewData.optString("BANK")) && !mJsonViewData.optString("BANK").equals("null", ignoreCase = true)) {
            val tvBankDetail: CustomTextViewRegular = requireView().findViewById(R.id.tv_bank)
            tvBankDetail.text = mJsonViewData.optString("BANK")
            val etBankBSE: CustomEditText = requireView().findViewById(R.id.et_bank_bse)
            etBankBSE.setText(mJsonViewData.optString("BANK"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("BRANCH")) && !mJsonViewData.optString("BRANCH").equals("null", ignoreCase = true)) {
            val tvBranch: CustomTextViewRegular = requireView().findViewById(R.id.tv_branch)
            tvBranch.text = mJsonViewData.optString("BRANCH")
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("ADDRESS")) && !mJsonViewData.optString("ADDRESS").equals("null", ignoreCase = true)) {
            val tvAddress: CustomTextViewRegular = requireView().findViewById(R.id.tv_address)
            tvAddress.text = mJsonViewData.optString("ADDRESS")
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("CITY")) && !mJsonViewData.optString("CITY").equals("null", ignoreCase = true)) {
            val tvCity: CustomTextViewRegular = requireView().findViewById(R.id.tv_bank_city)
            tvCity.text = mJsonViewData.optString("CITY")
        }
    }

    // <editor-fold defaultstate="collapsed" desc="GetDataViaBundle">
    private fun getDataFromBundle() {
        // Reads the arguments and prefills the form; needs a "result" argument holding JSON text,
        // since the JSONObject constructor throws on null or malformed input. It runs after
        // setListener, so writing an 11-character IFSC here fires the IFSC watcher and starts a
        // lookup; mDomainName is assigned before that write so the lookup URL contains the domain.
        mBundle = arguments
        val mJsonViewData = JSONObject(mBundle?.getString("result"))
        // A missing key becomes the text null through toString, and that text is then used as the
        // domain in every request URL.
        mDomainName = mBundle?.getString("domain_name").toString()
        mStepNoToProceed = mJsonViewData.optInt("stepNo")
        mAppId = mBundle?.getString("appid").toString()
        // Mode 1: shows the mandate toggle, takes the id from the bundle and the IFSC from
        // ifscCode1.
        if (mSession!!.getExchangeNseBseMfu() == "1") {
            val mGrpEnableMandate: Group = requireView().findViewById(R.id.grp_create_men_date_toggle)
            mGrpEnableMandate.visibility = View.VISIBLE
            mIInId = mBundle?.getString("iinid").toString()
            if (!TextUtils.isEmpty(mJsonViewData.optString("ifscCode1")) && !mJsonViewData.optString("ifscCode1").equals("null", ignoreCase = true)) {
                val etIFSC: CustomEditText = requireView().findViewById(R.id.et_ifs_code)
                etIFSC.setText(mJsonViewData.optString("ifscCode1"))
            }
        } else if (mSession!!.getExchangeNseBseMfu() == "2") {
            val mGrpEnableMandate: Group = requireView().findViewById(R.id.grp_create_men_date_toggle)
            mGrpEnableMandate.visibility = View.GONE
            mIInId = if (mJsonViewData.has("uccid")) {
                mJsonViewData.optString("uccid")
            } else {
                mBundle?.getString("iinid").toString()
            }
            if (!TextUtils.isEmpty(mJsonViewData.optString("neftOrIfscCode1")) && !mJsonViewData.optString("neftOrIfscCode1").equals("null", ignoreCase = true)) {
                val etIFSC: CustomEditText = requireView().findViewById(R.id.et_ifs_code)
                etIFSC.setText(mJsonViewData.optString("neftOrIfscCode1"))
            }
        }  else if (mSession!!.getExchangeNseBseMfu() == "3") {
            val mGrpEnableMandate: Group = requireView().findViewById(R.id.grp_create_men_date_toggle)
            mGrpEnableMandate.visibility = View.GONE
            mIInId = if (mJsonViewData.has("canid")) {
                mJsonViewData.optString("canid")
            } else {
                mBundle?.getString("iinid").toString()
            }
            // A missing or non-array banks value skips all of the block below; an empty array
            // leaves mJsonBanks as an empty object, so every guard inside it skips.
            val mmJsonArray = mJsonViewData.optJSONArray("banks")
            var mJsonBanks = JSONObject()
            if (mmJsonArray != null) {
                // the last bank in the list is the one shown
                for (i in 0 until mmJsonArray.length()) {
                    mJsonBanks = mmJsonArray.getJSONObject(i)
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("ifscCode")) && !mJsonBanks.optString("ifscCode").equals("null", ignoreCase = true)) {
                    val etIFSC: CustomEditText = requireView().findViewById(R.id.et_ifs_code)
                    etIFSC.setText(mJsonBanks.optString("ifscCode"))
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("accNo")) && !mJsonBanks.optString("accNo").equals("null", ignoreCase = true)) {
                    val etAccount: CustomEditText = requireView().findViewById(R.id.et_account_number)
                    etAccount.setText(mJsonBanks.optString("accNo"))
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("micrCode")) && !mJsonBanks.optString("micrCode").equals("null", ignoreCase = true)) {
                    val etMicR: CustomEditText = requireView().findViewById(R.id.et_micr_code)
                    etMicR.setText(mJsonBanks.optString("micrCode"))
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("bankName")) && !mJsonBanks.optString("bankName").equals("null", ignoreCase = true)) {
                    // Only the visible text is set here; mBankCode and mBankName keep their values
                    // until a list pick or an IFSC lookup changes them.
                    val etBank: AutoCompleteTextView = requireView().findViewById(R.id.et_bank_spinner)
                    etBank.setText(mJsonBanks.optString("bankName"))
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("proof")) && !mJsonBanks.optString("proof").equals("null", ignoreCase = true)) {
                    // The code is kept even when it matches no case below, and then the spinner
                    // keeps its current item. The positions assume the proof_mfu array lists its
                    // four labels in the order of codes 14, 15, 77, 78; setSelection also fires
                    // the proof listener, which rewrites the code from the label at that position.
                    proofTypeSelectedCode=mJsonBanks.optString("proof")!!
                    when(proofTypeSelectedCode) {
                        "14" -> {
                            val spProof: Spinner = requireView().findViewById(R.id.et_proof_spinner)
                            spProof.setSelection(0)
                        }
                        "15" -> {
                            val spProof: Spinner = requireView().findViewById(R.id.et_proof_spinner)
                            spProof.setSelection(1)
                        }
                        "77" -> {
                            val spProof: Spinner = requireView().findViewById(R.id.et_proof_spinner)
                            spProof.setSelection(2)
                        }
                        "78" -> {
                            val spProof: Spinner = requireView().findViewById(R.id.et_proof_spinner)
                            spProof.setSelection(3)
                        }
                    }
                }
                if (!TextUtils.isEmpty(mJsonBanks.optString("accType")) && !mJsonBanks.optString("accType").equals("null", ignoreCase = true)) {
                    // SB selects position 0 and CA position 1 of the account spinner; any other
                    // code is stored without moving the spinner.
                    accountTypeCode=mJsonBanks.optString("accType")!!
                    when(accountTypeCode) {
                        "SB" -> {
                            val spAccType: Spinner = requireView().findViewById(R.id.et_spinner)
                            spAccType.setSelection(0)
                        }
                        "CA" -> {
                            val spAccType: Spinner = requireView().findViewById(R.id.et_spinner)
                            spAccType.setSelection(1)
                        }
                    }
                }
            }
        }
        // Runs for every mode, so a non-empty accountNo1 overwrites the account number just set
        // from the banks array.
        initiateUiDataViaBundle(mJsonViewData)
    }

    /**
     * Fills the fields shared by all modes from the step JSON; bankName1 alone also makes the bank
     * panel visible. Holder names go to three fields: investorName to the first, bankHolderName1
     * to the second and bankHolderName2 to the third.
     */
    private fun initiateUiDataViaBundle(mJsonViewData: JSONObject) {
        if (!TextUtils.isEmpty(mJsonViewData.optString("accountNo1")) && !mJsonViewData.optString("accountNo1").equals("null", ignoreCase = true)) {
            val etAccount: CustomEditText = requireView().findViewById(R.id.et_account_number)
            etAccount.setText(mJsonViewData.optString("accountNo1"))
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("bankName1")) && !mJsonViewData.optString("bankName1").equals("null", ignoreCase = true)) {
            val tvBankDetail: CustomTextViewRegular = requireView().findViewById(R.id.tv_bank)
            tvBankDetail.text = mJsonViewData.optString("bankName1")
            val contentBankDetail: View = requireView().findViewById(R.id.content_bank_detail)
            contentBankDetail.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("branchName1")) && !mJsonViewData.optString("branchName1").equals("null", ignoreCase = true)) {
            val tvBranch: CustomTextViewRegular = requireView().findViewById(R.id.tv_branch)
            tvBranch.text = mJsonViewData.optString("branchName1")
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("bankAddr1")) && !mJsonViewData.optString("bankAddr1").equals("null", ignoreCase = true)) {
            val tvAddress: CustomTextViewRegular = requireView().findViewById(R.id.tv_address)
            tvAddress.text = mJsonViewData.optString("bankAddr1")
        }

        if (!TextUtils.isEmpty(mJsonViewData.optString("investorName")) && !mJsonViewData.optString("investorName").equals("null", ignoreCase = true)) {
            val etFirstHolder: CustomEditText = requireView().findViewById(R.id.et_first_holder_name)
            etFirstHolder.setText(mJsonViewData.optString("investorName"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("bankHolderName1")) && !mJsonViewData.optString("bankHolderName1").equals("null", ignoreCase = true)) {
            val etSecondHolder: CustomEditText = requireView().findViewById(R.id.et_second_holder_name)
            etSecondHolder.setText(mJsonViewData.optString("bankHolderName1"))
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("bankHolderName2")) && !mJsonViewData.optString("bankHolderName2").equals("null", ignoreCase = true)) {
            val etThirdHolder: CustomEditText = requireView().findViewById(R.id.et_three_holder_name)
            etThirdHolder.setText(mJsonViewData.optString("bankHolderName2"))
        }
    }
    // </editor-fold>

    private fun initializer() {
        // Must run before setAccountType and setProofType, which read accType and proofType;
        // reading a lateinit array before this line runs throws
        // UninitializedPropertyAccessException. Modes 1 and 2 use the general account-type arrays
        // and every other mode the _mfu ones, while the proof arrays are the same for all modes.
        accType = if (mSession!!.getExchangeNseBseMfu() == "1" || mSession!!.getExchangeNseBseMfu() == "2") {
            resources.getStringArray(R.array.account_type)
        } else {
            resources.getStringArray(R.array.account_type_mfu)
        }
        accTypeCode =
            if (mSession!!.getExchangeNseBseMfu() == "1" || mSession!!.getExchangeNseBseMfu() == "2") {
                resources.getStringArray(R.array.account_type_code)
            } else {
                resources.getStringArray(R.array.account_type_code_mfu)
            }
        proofType=resources.getStringArray(R.array.proof_mfu)
        proofTypeCode=resources.getStringArray(R.array.proof_code_mfu)

        // setAccountType and setProofType later put their own adapters, with the dropdown item
        // layout, on these same two spinners.
        val spAccType: Spinner = requireView().findViewById(R.id.et_spinner)
        val mAdapter: ArrayAdapter<*>? =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, accType) }
        mAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_item)
        spAccType.adapter = mAdapter

        val spProofType: Spinner = requireView().findViewById(R.id.et_proof_spinner)
        val pAdapter: ArrayAdapter<*>? =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, proofType) }
        pAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_item)
        spProofType.adapter = pAdapter

        // End-date default: today's day of month, padded to two digits, then the month, then the
        // year 2099. On the 5th of month 3, day is "5", padded to "05", and mToDate is "05" + "03"
        // + "2099" = "05032099".
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val date = Date()
        val simpleDateFormat = SimpleDateFormat("MM")
        val currentDate = simpleDateFormat.format(date)
        val day = currentDay.toString()
        val dayNow = if (day.length == 1) {
            "0$day"
        } else {
            day
        }
        val monthnow = if (currentDate.length == 1) {
            "0$currentDate"
        } else {
            currentDate
        }
        mToDate = dayNow + monthnow + "2099"
        val mEtEndDate: MaskedEditText = requireView().findViewById(R.id.et_end_date)
        mEtEndDate.setText(mToDate)
        // The start date is today in dd-MM-yyyy, the pattern that compareDates and both mandate
        // bodies parse; enableUi and disableUi both leave this field disabled, so it keeps today's
        // value.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate2 = sdf.format(Date())
        val mStartDate: CustomEditText = requireView().findViewById(R.id.et_start_date)
        mStartDate.setText(currentDate2)
    }

    /**
     * Label arrays for the two spinners and their code arrays, assigned only in initializer and
     * needed before any adapter is built.
     */
    private lateinit var accType: Array<String>
    private lateinit var accTypeCode: Array<String>
    private lateinit var proofType: Array<String>
    private lateinit var proofTypeCode: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bank_detail, container, false)
    }

    /**
     * Order matters: initializer fills the arrays the two spinner setups need, setListener
     * attaches the watchers before getDataFromBundle writes text (so a prefilled IFSC triggers a
     * lookup and prefilled spinner positions run their listeners), and the mode and stepNo checks
     * then run on the filled view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializer()
        setAccountType()
        setProofType()
        setListener()
        getDataFromBundle()
        // Modes 1 and 3 load the bank list for the auto-complete field and show grp_nse_bank; mode
        // 2 shows the free-text grp_bse_bank group instead. Any other value changes neither group.
        if (mSession!!.getExchangeNseBseMfu() == "1" || mSession!!.getExchangeNseBseMfu()=="3") {
            callBankMasterApi()
            val mGrpNseBank: View = requireView().findViewById(R.id.grp_nse_bank)
            mGrpNseBank.visibility = View.VISIBLE
            val mGrpBseBank: View = requireView().findViewById(R.id.grp_bse_bank)
            mGrpBseBank.visibility = View.GONE
        } else if (mSession!!.getExchangeNseBseMfu() == "2") {
            val mGrpNseBank: View = requireView().findViewById(R.id.grp_nse_bank)
            mGrpNseBank.visibility = View.GONE
            val mGrpBseBank: View = requireView().findViewById(R.id.grp_bse_bank)
            mGrpBseBank.visibility = View.VISIBLE
        }

        // The proof-type group is shown only in mode 3, the only mode whose body sends a proof
        // code.
        if(mSession!!.getExchangeNseBseMfu() == "3") {
            val mGrpMfu: View = requireView().findViewById(R.id.grp_mfu_proof)
            mGrpMfu.visibility = View.VISIBLE
        }else{
            val mGrpMfu: View = requireView().findViewById(R.id.grp_mfu_proof)
            mGrpMfu.visibility = View.GONE
        }
        // stepNo 3 means the form is editable and Next submits; any other value locks the fields
        // and shows the edit icon, whose click switches the session to stepNo 3.
        if (mSession?.stepNo == 3){
            enableUi()
            val mIvBankEdit: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
            mIvBankEdit.visibility = View.GONE
        }else{
            disableUi()
            val mIvBankEdit: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
            mIvBankEdit.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps accountTypeCode and mAccLabelType in step with the chosen label, compared
     * case-insensitively. Modes 1 and 2 expect Savings or Current, the others Saving Account or
     * Current Account; a label that matches neither leaves both fields unchanged. A Spinner
     * reports its initial selection through onItemSelected after layout, so the fields follow the
     * first item even before any tap.
     */
    private fun setAccountType() {
        val spAccType: Spinner = requireView().findViewById(R.id.et_spinner)
        val mAdapter: ArrayAdapter<*>? =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, accType) }
        mAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spAccType.adapter = mAdapter

        spAccType.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapter: AdapterView<*>?, view: View, position: Int, id: Long) {
                val str = spAccType.selectedItem.toString()
                if(mSession!!.getExchangeNseBseMfu()=="1" || mSession!!.getExchangeNseBseMfu()=="2"){
                    if (str.equals("Savings",true)) {
                        accountTypeCode = "SB"
                        mAccLabelType="Savings"
                    } else if (str.equals("Current",true)) {
                        accountTypeCode = "CB"
                        mAccLabelType="Current"
                    }
                }else {
                    if (str.equals("Saving Account",true)) {
                        accountTypeCode = "SB"
                        mAccLabelType="Saving Account"
                    } else if (str.equals("Current Account",true)) {
                        accountTypeCode = "CA"
                        mAccLabelType="Current Account"
                    }
                }
            }
            override fun onNothingSelected(adapter: AdapterView<*>?) {}
        }
    }

    /**
     * Maps the four proof labels, compared case-insensitively, to codes 14, 15, 77 and 78; any
     * other label keeps the previous code. This listener also runs when getDataFromBundle calls
     * setSelection and on the spinner's initial selection.
     */
    private fun setProofType() {
        val spProofType: Spinner = requireView().findViewById(R.id.et_proof_spinner)
        val mAdapter: ArrayAdapter<*>? =
            mContext?.let { ArrayAdapter(it, R.layout.simple_spinner_item, proofType) }
        mAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spProofType.adapter = mAdapter

        spProofType.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapter: AdapterView<*>?, view: View, position: Int, id: Long) {
                val str = spProofType.selectedItem.toString()
                if (str.equals("Latest Bank Passbook",true)) {
                    proofTypeSelectedCode = "14"
                } else if (str.equals("Latest Bank Account Statement",true)) {
                    proofTypeSelectedCode = "15"
                } else if (str.equals("Cheque Copy",true)) {
                    proofTypeSelectedCode = "77"
                } else if (str.equals("Bank Letter",true)) {
                    proofTypeSelectedCode = "78"
                }
            }
            override fun onNothingSelected(adapter: AdapterView<*>?) {}
        }
    }

    //region validation

    private fun onIFSCValidate() {
        // Each of these five helpers shows one error text and hides the others, so after a failed
        // submit at most one of the IFSC, account, amount and end-date errors is visible; the MICR
        // error view is never touched by them.
        val tvIFSCError: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_ifs)
        tvIFSCError.text = this.resources.getString(R.string.personal_details_error_empty_ifsc)
        tvIFSCError.visibility = View.VISIBLE
        val tvERRORAccNumber: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_acc_no)
        tvERRORAccNumber.visibility = View.INVISIBLE
        val tvERRORAmount: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmount.visibility = View.INVISIBLE
        val tvERRORAmountNse: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmountNse.visibility = View.INVISIBLE
        val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
        tvERROREndDate.visibility = View.INVISIBLE
    }

    /**
     * Used when the IFSC field holds text whose length is not exactly 11, for example a
     * 10-character entry.
     */
    private fun onIFSCLengthValidate() {
        val tvIFSCError: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_ifs)
        tvIFSCError.text = this.resources.getString(R.string.personal_details_error_invalid_ifsc)
        tvIFSCError.visibility = View.VISIBLE
        val tvERRORAccNumber: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_acc_no)
        tvERRORAccNumber.visibility = View.INVISIBLE
        val tvERRORAmount: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmount.visibility = View.INVISIBLE
        val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
        tvERROREndDate.visibility = View.INVISIBLE
    }

    /**
     * Raised by both submit paths when the IFSC is a valid length but the account number field is
     * empty.
     */
    private fun onAccNoValidate() {
        val tvERRORAccNumber: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_acc_no)
        tvERRORAccNumber.text = this.resources.getString(R.string.error_empty_acc_no)
        tvERRORAccNumber.visibility = View.VISIBLE
        val tvIFSCError: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_ifs)
        tvIFSCError.visibility = View.INVISIBLE
        val tvERRORAmount: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmount.visibility = View.INVISIBLE
        val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
        tvERROREndDate.visibility = View.INVISIBLE
    }

    /**
     * Shown for an empty amount or the exact text 0; only the mandate submit path checks the
     * amount.
     */
    private fun onAmountValidate() {
        val tvERRORAmount: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmount.text = this.resources.getString(R.string.error_empty_amount)
        tvERRORAmount.visibility = View.VISIBLE
        val tvIFSCError: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_ifs)
        tvIFSCError.visibility = View.INVISIBLE
        val tvERRORAccNumber: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_acc_no)
        tvERRORAccNumber.visibility = View.INVISIBLE
        val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
        tvERROREndDate.visibility = View.INVISIBLE
    }

    /**
     * Raised only in the mandate path, when the cb_uc box is unchecked and the end-date field is
     * empty.
     */
    private fun onEndDateValidate() {
        val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
        tvERROREndDate.text = this.resources.getString(R.string.empty_end_date)
        tvERROREndDate.visibility = View.VISIBLE
        val tvIFSCError: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_ifs)
        tvIFSCError.visibility = View.INVISIBLE
        val tvERRORAccNumber: CustomTextViewRegular = requireView().findViewById(R.id.tv_err_acc_no)
        tvERRORAccNumber.visibility = View.INVISIBLE
        val tvERRORAmount: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_amount)
        tvERRORAmount.visibility = View.INVISIBLE
    }

    //endregion

    private fun proceedWithMandateData(){
        // Validates and submits when a mandate is requested. Checks run in this order and stop at
        // the first failure: IFSC empty, IFSC not 11 characters, account number empty, amount
        // empty or 0. Only then does the cb_uc box matter: unchecked requires an end date, checked
        // skips that check. A body is built only for modes 1 and 2; for any other mode nothing is
        // sent and no error is shown.
        val etIFSCCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
        val etAccountNumber:CustomEditText = requireView().findViewById(R.id.et_account_number)
        val etAmount:CustomEditText = requireView().findViewById(R.id.et_amount)
        val tvBank: CustomTextViewRegular = requireView().findViewById(R.id.tv_bank)
        val tvBranch: CustomTextViewRegular = requireView().findViewById(R.id.tv_branch)
        val tvAddress: CustomTextViewRegular = requireView().findViewById(R.id.tv_address)
        val etBankBSE: CustomEditText = requireView().findViewById(R.id.et_bank_bse)
        val taCaptureType: CheckBox = requireView().findViewById(R.id.cb_uc)
        val etStartDate: CustomEditText = requireView().findViewById(R.id.et_start_date)
        val etEndDate: MaskedEditText = requireView().findViewById(R.id.et_end_date)
        val etFirstHolderName:CustomEditText = requireView().findViewById(R.id.et_first_holder_name)
        val etSecondHolderName:CustomEditText = requireView().findViewById(R.id.et_second_holder_name)
        val etThreeHolderName:CustomEditText = requireView().findViewById(R.id.et_three_holder_name)

        when {
            etIFSCCode.text.toString()== "" -> {
                onIFSCValidate()
            }
            etIFSCCode.getText().toString().length!=11 -> {
                onIFSCLengthValidate()
            }
            etAccountNumber.text.toString()== "" -> {
                onAccNoValidate()
            }
            etAmount.text.toString()=="" || etAmount.text.toString()=="0"-> {
                onAmountValidate()
            }
            else -> {
                when {
                    // Unchecked box: the end-date field is visible and must hold text before
                    // either body is built.
                    !taCaptureType.isChecked -> {
                        if(etEndDate.text.toString()==""){
                            onEndDateValidate()
                        }else{
                            // Mode 1 body: one bank object under the key bank1, with bank name,
                            // branch and address read from the lookup panel, bankCode from
                            // mBankCode, a fixed proofOfAccount text, the holder names and the
                            // mandate settings.
                            if(mSession!!.getExchangeNseBseMfu()=="1"){
                                val mBankJson = JSONObject()
                                val mChildJson = JSONObject()
                                mChildJson.put("accountType",accountTypeCode)
                                mChildJson.put("accountNo",etAccountNumber.text.toString().trim())
                                mChildJson.put("defaultBankFlag","Y")
                                mChildJson.put("bankName",tvBank.text.toString().trim())
                                mChildJson.put("ifscCode",etIFSCCode.text.toString().trim())
                                mChildJson.put("bankCode",mBankCode)
                                mChildJson.put("branchName",tvBranch.text.toString().trim())
                                mChildJson.put("bankAddr",tvAddress.text.toString().trim())
                                mChildJson.put("proofOfAccount","Original cancelled cheque")
                                mChildJson.put("createMandate",mCreateMandate)
                                mChildJson.put("uc",uc)
                                mChildJson.put("bankHolderName",etFirstHolderName.text.toString().trim())
                                mChildJson.put("amount",etAmount.text)
                                mChildJson.put("bankHolderName1",etSecondHolderName.text.toString().trim())
                                mChildJson.put("bankHolderName2",etThreeHolderName.text.toString().trim())

                                val startdate=etStartDate.text.toString()
                                val enddate=etEndDate.text.toString()

                                // Both dates are converted from the dd-MM-yyyy used in the fields
                                // to yyyy-MM-dd in the body, so 05-03-2099 becomes 2099-03-05.
                                val simpleDateFormat1 = SimpleDateFormat("dd-MM-yyyy")
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                val start= simpleDateFormat.format(simpleDateFormat1.parse(startdate))
                                val end= simpleDateFormat.format(simpleDateFormat1.parse(enddate))
                                mChildJson.put("fromDate",start)
                                mChildJson.put("toDate",end)

                                mBankJson.put("bank1",mChildJson)
                                mActivity?.callCreateIiNStepFourApi(4, mIInId ,mBankJson)
                            }
                            else if(mSession!!.getExchangeNseBseMfu()=="2"){
                                // Mode 2 body: bank name from the editable et_bank_bse field and
                                // the IFSC under neftOrIfscCode, with no bankCode, branch or
                                // address, plus the account-type and mandate labels.
                                val mBankJsonBse = JSONObject()
                                val mChildJsonBse = JSONObject()
                                mChildJsonBse.put("accountType",accountTypeCode)
                                mChildJsonBse.put("accountNo",etAccountNumber.text.toString().trim())
                                mChildJsonBse.put("defaultBankFlag","Y")
                                mChildJsonBse.put("bankName",etBankBSE.text.toString().trim())
                                mChildJsonBse.put("neftOrIfscCode",etIFSCCode.text.toString().trim())
                                mChildJsonBse.put("createMandate",mCreateMandate)
                                mChildJsonBse.put("uc",uc)
                                mChildJsonBse.put("bankHolderName",etFirstHolderName.text.toString().trim())
                                mChildJsonBse.put("amount",etAmount.text)
                                mChildJsonBse.put("bankHolderName1",etSecondHolderName.text.toString().trim())
                                mChildJsonBse.put("bankHolderName2",etThreeHolderName.text.toString().trim())

                                val startdate=etStartDate.text.toString()
                                val enddate=etEndDate.text.toString()

                                val simpleDateFormat1 = SimpleDateFormat("dd-MM-yyyy")
                                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                val start= simpleDateFormat.format(simpleDateFormat1.parse(startdate))
                                val end= simpleDateFormat.format(simpleDateFormat1.parse(enddate))
                                mChildJsonBse.put("fromDate",start)
                                mChildJsonBse.put("toDate",end)
                                mChildJsonBse.put("accountTypeLabel",mAccLabelType)
                                mChildJsonBse.put("createMandateLabel",mCreateMandateLabel)

                                mBankJsonBse.put("bank1",mChildJsonBse)
                                mActivity?.callCreateUccStepFourApi(4, mIInId ,mBankJsonBse)
                            }

                        }
                    }
                    else -> {
                        // Checked box: the same two bodies as above, built without the end-date
                        // check; toDate is still parsed from the end-date field, which initializer
                        // prefilled and the hidden field keeps.
                        if(mSession!!.getExchangeNseBseMfu()=="1"){
                            val mBankJson = JSONObject()
                            val mChildJson = JSONObject()
                            mChildJson.put("accountType",accountTypeCode)
                            mChildJson.put("accountNo",etAccountNumber.text.toString().trim())
                            mChildJson.put("defaultBankFlag","Y")
                            mChildJson.put("bankName",tvBank.text.toString().trim())
                            mChildJson.put("ifscCode",etIFSCCode.text.toString().trim())
                            mChildJson.put("bankCode",mBankCode)
                            mChildJson.put("branchName",tvBranch.text.toString().trim())
                            mChildJson.put("bankAddr",tvAddress.text.toString().trim())
                            mChildJson.put("proofOfAccount","Original cancelled cheque")
                            mChildJson.put("createMandate",mCreateMandate)
                            mChildJson.put("uc",uc)
                            mChildJson.put("bankHolderName",etFirstHolderName.text.toString().trim())
                            mChildJson.put("amount",etAmount.text)
                            mChildJson.put("bankHolderName1",etSecondHolderName.text.toString().trim())
                            mChildJson.put("bankHolderName2",etThreeHolderName.text.toString().trim())

                            val startdate=etStartDate.text.toString()
                            val enddate=etEndDate.text.toString()

                            val simpleDateFormat1 = SimpleDateFormat("dd-MM-yyyy")
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                            val start= simpleDateFormat.format(simpleDateFormat1.parse(startdate))
                            val end= simpleDateFormat.format(simpleDateFormat1.parse(enddate))
                            mChildJson.put("fromDate",start)
                            mChildJson.put("toDate",end)

                            mBankJson.put("bank1",mChildJson)
                            mActivity?.callCreateIiNStepFourApi(4, mIInId ,mBankJson)
                        }
                        else if(mSession!!.getExchangeNseBseMfu()=="2"){
                            val mBankJsonBse = JSONObject()
                            val mChildJsonBse = JSONObject()
                            mChildJsonBse.put("accountType",accountTypeCode)
                            mChildJsonBse.put("accountNo",etAccountNumber.text.toString().trim())
                            mChildJsonBse.put("defaultBankFlag","Y")
                            mChildJsonBse.put("bankName",etBankBSE.text.toString().trim())
                            mChildJsonBse.put("neftOrIfscCode",etIFSCCode.text.toString().trim())
                            mChildJsonBse.put("createMandate",mCreateMandate)
                            mChildJsonBse.put("uc",uc)
                            mChildJsonBse.put("bankHolderName",etFirstHolderName.text.toString().trim())
                            mChildJsonBse.put("amount",etAmount.text)
                            mChildJsonBse.put("bankHolderName1",etSecondHolderName.text.toString().trim())
                            mChildJsonBse.put("bankHolderName2",etThreeHolderName.text.toString().trim())

                            val startdate=etStartDate.text.toString()
                            val enddate=etEndDate.text.toString()

                            val simpleDateFormat1 = SimpleDateFormat("dd-MM-yyyy")
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                            val start= simpleDateFormat.format(simpleDateFormat1.parse(startdate))
                            val end= simpleDateFormat.format(simpleDateFormat1.parse(enddate))
                            mChildJsonBse.put("fromDate",start)
                            mChildJsonBse.put("toDate",end)
                            mChildJsonBse.put("accountTypeLabel",mAccLabelType)
                            mChildJsonBse.put("createMandateLabel",mCreateMandateLabel)

                            mBankJsonBse.put("bank1",mChildJsonBse)
                            mActivity?.callCreateUccStepFourApi(4, mIInId ,mBankJsonBse)
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates and submits without a mandate: the same IFSC and account checks as the mandate
     * path, but no amount, dates, uc or holder names. Mode 1 and 2 bodies wrap one object under
     * bank1; every other mode sends a JSONArray holding one object with its own keys.
     */
    private fun proceedWithOutMandateData(){
        val etIFSCCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
        val etAccountNumber:CustomEditText = requireView().findViewById(R.id.et_account_number)
        val tvBank: CustomTextViewRegular = requireView().findViewById(R.id.tv_bank)
        val tvBranch:CustomTextViewRegular = requireView().findViewById(R.id.tv_branch)
        val tvAddress:CustomTextViewRegular = requireView().findViewById(R.id.tv_address)
        val etBankBSE: CustomEditText = requireView().findViewById(R.id.et_bank_bse)
        when {
           etIFSCCode.text.toString() == "" -> {
                onIFSCValidate()
            }
            etIFSCCode.getText().toString().length != 11 -> {
                onIFSCLengthValidate()
            }
            etAccountNumber.text.toString() == "" -> {
                onAccNoValidate()
            }
            else -> {
                // One object is shared by whichever branch runs, and each branch adds only its own
                // keys to it.
                val mJsonObjectBank = JSONObject()
                when {
                    // Mode 1: bank name, branch and address come from the lookup panel and
                    // bankCode from mBankCode, as in the mandate body but without dates, amount or
                    // holder names.
                    mSession!!.getExchangeNseBseMfu() == "1" -> {
                        val mBankJson = JSONObject()
                        mJsonObjectBank.put("accountType",accountTypeCode)
                        mJsonObjectBank.put("accountNo",etAccountNumber.text.toString().trim())
                        mJsonObjectBank.put("defaultBankFlag","Y")
                        mJsonObjectBank.put("bankName",tvBank.text.toString().trim())
                        mJsonObjectBank.put("ifscCode",etIFSCCode.text.toString().trim())
                        mJsonObjectBank.put("bankCode",mBankCode)
                        mJsonObjectBank.put("branchName",tvBranch.text.toString().trim())
                        mJsonObjectBank.put("bankAddr",tvAddress.text.toString().trim())
                        mJsonObjectBank.put("proofOfAccount","Original cancelled cheque")
                        mJsonObjectBank.put("createMandate",mCreateMandate)
                        mBankJson.put("bank1",mJsonObjectBank)
                        mActivity?.callCreateIiNStepFourApi(4, mIInId,mBankJson)
                    }
                    // Mode 2: bank name from et_bank_bse, the IFSC under neftOrIfscCode, and the
                    // account-type and mandate labels.
                    mSession!!.getExchangeNseBseMfu() == "2" -> {
                        val mBankJson = JSONObject()
                        mJsonObjectBank.put("accountType",accountTypeCode)
                        mJsonObjectBank.put("accountNo",etAccountNumber.text.toString().trim())
                        mJsonObjectBank.put("defaultBankFlag","Y")
                        mJsonObjectBank.put("bankName",etBankBSE.text.toString().trim())
                        mJsonObjectBank.put("neftOrIfscCode",etIFSCCode.text.toString().trim())
                        mJsonObjectBank.put("createMandate",mCreateMandate)
                        mJsonObjectBank.put("accountTypeLabel",mAccLabelType)
                        mJsonObjectBank.put("createMandateLabel",mCreateMandateLabel)
                        mBankJson.put("bank1",mJsonObjectBank)
                        mActivity?.callCreateUccStepFourApi(4, mIInId ,mBankJson)
                    }
                    else -> {
                        // Mode 3 and any other value: MICR and bank name come from the last lookup
                        // or list pick rather than from the form fields, and the proof code is
                        // converted to a number, so "14" is sent as 14; toInt throws
                        // NumberFormatException on non-digit text.
                        val mJsonArray = JSONArray()
                        mJsonObjectBank.put("ifscCode",etIFSCCode.text.toString().trim())
                        mJsonObjectBank.put("bankCode",mBankCode)
                        mJsonObjectBank.put("accType",accountTypeCode)
                        mJsonObjectBank.put("accNo",etAccountNumber.text.toString().trim())
                        mJsonObjectBank.put("defaultAccountFlag","Y")
                        mJsonObjectBank.put("micrCode",mMiCrCode)
                        mJsonObjectBank.put("proof",proofTypeSelectedCode.toInt())
                        mJsonObjectBank.put("bankName",mBankName)
                        mJsonArray.put(mJsonObjectBank)
                        mActivity?.callCreateCanStepFourApi(4, mIInId ,mJsonArray)
                    }
                }
            }
        }
    }

    /**
     * Unlocks the form fields and hides the edit icon; the start date stays disabled even here
     * because it always holds today's date. It does not change stepNo; the edit-icon click sets
     * that itself.
     */
    private fun enableUi(){
        val etIfsCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
        etIfsCode.isEnabled=true
        val etAcNo:CustomEditText = requireView().findViewById(R.id.et_account_number)
        etAcNo.isEnabled=true
        val etAccSpinner:Spinner = requireView().findViewById(R.id.et_spinner)
        etAccSpinner.isEnabled=true
        val etAmount:CustomEditText = requireView().findViewById(R.id.et_amount)
        etAmount.isEnabled=true
        val cbUCPCapture:CheckBox = requireView().findViewById(R.id.cb_uc)
        cbUCPCapture.isEnabled=true
        val etStartDate:CustomEditText = requireView().findViewById(R.id.et_start_date)
        etStartDate.isEnabled=false
        val etEndDate:MaskedEditText = requireView().findViewById(R.id.et_end_date)
        etEndDate.isEnabled=true
        val etHFName:CustomEditText = requireView().findViewById(R.id.et_first_holder_name)
        etHFName.isEnabled=true
        val etHSName:CustomEditText = requireView().findViewById(R.id.et_second_holder_name)
        etHSName.isEnabled=true
        val etHTName:CustomEditText = requireView().findViewById(R.id.et_three_holder_name)
        etHTName.isEnabled=true
        val mIvBankEdit: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
        mIvBankEdit.visibility = View.GONE
    }

    /**
     * Locks the same fields that enableUi unlocks; the edit icon's visibility is left to the
     * caller. The proof spinner, the bank fields, the MICR field and the mandate radio group are
     * not touched and stay enabled.
     */
    private fun disableUi(){
        val etIfsCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
        etIfsCode.isEnabled=false
        val etAcNo:CustomEditText = requireView().findViewById(R.id.et_account_number)
        etAcNo.isEnabled=false
        val etAccSpinner:Spinner = requireView().findViewById(R.id.et_spinner)
        etAccSpinner.isEnabled=false
        val etAmount:CustomEditText = requireView().findViewById(R.id.et_amount)
        etAmount.isEnabled=false
        val cbUCPCapture:CheckBox = requireView().findViewById(R.id.cb_uc)
        cbUCPCapture.isEnabled=false
        val etStartDate:CustomEditText = requireView().findViewById(R.id.et_start_date)
        etStartDate.isEnabled=false
        val etEndDate:MaskedEditText = requireView().findViewById(R.id.et_end_date)
        etEndDate.isEnabled=false
        val etHFName:CustomEditText = requireView().findViewById(R.id.et_first_holder_name)
        etHFName.isEnabled=false
        val etHSName:CustomEditText = requireView().findViewById(R.id.et_second_holder_name)
        etHSName.isEnabled=false
        val etHTName:CustomEditText = requireView().findViewById(R.id.et_three_holder_name)
        etHTName.isEnabled=false
    }

    //region SetListener
    private fun setListener() {
        // Attaches every input listener; called once per view creation, before getDataFromBundle,
        // so prefilled text reaches the watchers.
        val etIFSCCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
        etIFSCCode.addTextChangedListener(textWatcher)

        val btnNext: CustomButton = requireView().findViewById(R.id.btn_next_bank)
        // Outside edit mode (stepNo not 3) Next moves straight to fragment 4 with the same
        // arguments, without validating or submitting; in edit mode the mandate choice picks the
        // submit method.
        btnNext.setOnClickListener {
            if (mSession?.stepNo != 3) {
                onFragmentChangeListener?.replaceFragments(4, mBundle)
            } else {
                if(mCreateMandate.equals("Y",true)) {
                    proceedWithMandateData()
                }else{
                    proceedWithOutMandateData()
                }
            }
        }

        val btnPrevious: CustomButton = requireView().findViewById(R.id.btn_prev_bank)
        btnPrevious.setOnClickListener {
            mActivity?.onBackPressed()
        }
        val rgCreateMandate: RadioGroup = requireView().findViewById(R.id.rg_choose_mandate)
        rgCreateMandate.setOnCheckedChangeListener(onCheckedChangeListener)

        val cbUCPCapture: CheckBox = requireView().findViewById(R.id.cb_uc)
        // Checked hides the end date and its label and sets uc to Y; unchecked shows them and sets
        // N. Both branches hide the end-date error, so no error stays visible next to a field that
        // has just been hidden or shown.
        cbUCPCapture.setOnCheckedChangeListener { _, _ ->
            if (cbUCPCapture.isChecked) {
                val etEndDate : MaskedEditText = requireView().findViewById(R.id.et_end_date)
                etEndDate.visibility = View.GONE
                uc = "Y"
                val tvLabelEnddate: CustomTextViewRegular = requireView().findViewById(R.id.tv_label_end_date)
                tvLabelEnddate.visibility = View.GONE
                val tvERRORAEndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
                tvERRORAEndDate.visibility = View.INVISIBLE
            } else {
                val etEndDate : MaskedEditText = requireView().findViewById(R.id.et_end_date)
                etEndDate.visibility = View.VISIBLE
                uc = "N"
                val tvLabelEnddate: CustomTextViewRegular = requireView().findViewById(R.id.tv_label_end_date)
                tvLabelEnddate.visibility = View.VISIBLE
                val tvERRORAEndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
                tvERRORAEndDate.visibility = View.INVISIBLE
            }
        }

        // Each edit of the end date is checked again against the start date through
        // mDateTextWatcher.
        val etEndDate : MaskedEditText = requireView().findViewById(R.id.et_end_date)
        etEndDate.addTextChangedListener(mDateTextWatcher)

        val etMicr: CustomEditText = requireView().findViewById(R.id.et_micr_code)
        etMicr.addTextChangedListener(mMiCrTextWatcher)

        val ivIfscCodeEditable: ImageView = requireView().findViewById(R.id.iv_bank_form_edit)
        // Switches into edit mode: unlocks the fields and sets the session stepNo to 3, which the
        // Next button reads on its next click.
        ivIfscCodeEditable.setOnClickListener{
            enableUi()
            mSession?.stepNo=3
        }
    }
    //endregion

    //region Listener
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        // Runs after every change to the IFSC field. At exactly 11 characters it starts a lookup,
        // and each later change that keeps the length at 11, such as replacing one character,
        // starts another; any other length hides the bank panel but keeps mBankCode, mMiCrCode and
        // mBankName from the last lookup.
        override fun afterTextChanged(s: Editable) {
            val etIfsCode:CustomEditText = requireView().findViewById(R.id.et_ifs_code)
            if (etIfsCode.text.toString().length == 11) {
                callBankDetailApi(etIfsCode.text.toString())
            }
            else{
                val contentBankDetail: View = requireView().findViewById(R.id.content_bank_detail)
                contentBankDetail.visibility = View.GONE
            }

        }
    }

    /**
     * Display-only check: no submit path reads this error view or the typed MICR, and the mode 3
     * body sends mMiCrCode instead.
     */
    private val mMiCrTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (s.isNotEmpty()) {
                val etMicr:CustomEditText = requireView().findViewById(R.id.et_micr_code)
                // Nine characters are required, and the value must equal the MICR of the last
                // IFSC lookup. An empty field returns early and leaves the error view as it was.
                if (etMicr.text.toString().length == 9 ) {
                    val tvERRORMicrIfsc: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_micr_ifsc)
                    if (etMicr.text.toString() != mMiCrCode) {
                        tvERRORMicrIfsc.text = resources.getString(R.string.error_invalid_ifs_micr)
                        tvERRORMicrIfsc.visibility = View.VISIBLE
                    } else {
                        tvERRORMicrIfsc.visibility = View.INVISIBLE
                    }
                }else{
                    // Any other non-empty length, for example 8 digits, shows the same mismatch
                    // text.
                    val tvERRORMicr: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_micr_ifsc)
                    tvERRORMicr.text = resources.getString(R.string.error_invalid_ifs_micr)
                    tvERRORMicr.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Checks the end date after each edit. Only a 10-character text other than the mask
     * placeholder DD-MM-YYYY reaches compareDates; shorter text, such as 05-03-20 while still
     * typing, shows the valid-date error. The placeholder test ignores case, so dd-mm-yyyy is
     * rejected as well.
     */
    private val mDateTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val etEndDate:MaskedEditText = requireView().findViewById(R.id.et_end_date)
            val mDate = etEndDate.text.toString()
            if (mDate.trim().length == 10) {
                if (!etEndDate.text.toString().equals("DD-MM-YYYY", ignoreCase = true)) {
                    val etStartDate:CustomEditText = requireView().findViewById(R.id.et_start_date)
                    val mStartDate = etStartDate.text.toString().trim()
                    val mEndDate = etEndDate.text.toString().trim()
                    compareDates(mStartDate, mEndDate)
                } else {
                    val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
                    tvERROREndDate.text = "Please enter a valid date"
                    tvERROREndDate.visibility = View.VISIBLE
                }
            } else {
                val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
                tvERROREndDate.text = "Please enter a valid date"
                tvERROREndDate.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps the checked button's position within rg_choose_mandate to the mandate choice: index 0
     * shows the mandate section and sets Y and Yes, index 1 hides it and sets N and No. The layout
     * must keep the yes button first and the no button second; the chosen button's text turns
     * white and the other grey. A change while the fragment has no activity is ignored.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        if (activity != null) {
            val rgCreateMandate: RadioGroup = requireView().findViewById(R.id.rg_choose_mandate)
            // The button is looked up in the whole activity; indexOfChild returns -1 for null or
            // for a view outside the group, and -1 matches no case below, so nothing changes.
            val radio: View? = requireActivity().findViewById(checkedId)
            val mPosition: Int = rgCreateMandate.indexOfChild(radio)
            //region yes or no
            when (mPosition) {
                0 -> {
                    val createMandateContent: View = requireView().findViewById(R.id.create_mandate_content)
                    createMandateContent.visibility = View.VISIBLE

                    val mTvNoMandate: RadioButton = requireView().findViewById(R.id.rb_no_mandate)
                    mTvNoMandate.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))

                    val mTvYesMandate: RadioButton = requireView().findViewById(R.id.rb_yes_mandate)
                    mTvYesMandate.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))

                    mCreateMandate="Y"
                    mCreateMandateLabel="Yes"
                }
                1 -> {
                    val createMandateContent: View = requireView().findViewById(R.id.create_mandate_content)
                    createMandateContent.visibility = View.GONE

                    val mTvNoMandate: RadioButton = requireView().findViewById(R.id.rb_no_mandate)
                    mTvNoMandate.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))

                    val mTvYesMandate: RadioButton = requireView().findViewById(R.id.rb_yes_mandate)
                    mTvYesMandate.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGrey_500))

                    mCreateMandate="N"
                    mCreateMandateLabel="No"
                }
            }
        }
    }
    //endregion

    //region Util
    private fun compareDates(mStartDate: String, mEndDate: String) {
        // Clears the error only when the start is strictly before the end; an equal day shows the
        // same error as an end before the start, so the end must be at least one day later, and
        // 05-03-2099 against 05-03-2099 compares as 0 and shows the error. The default
        // SimpleDateFormat is lenient and rolls out-of-range parts over, so 32-01-2099 is read as
        // 01-02-2099.
        val mSDateFormat = SimpleDateFormat("dd-MM-yyyy")
        val mSrcDate = mSDateFormat.parse(mStartDate)
        val mDestDate = mSDateFormat.parse(mEndDate)
        if (mSrcDate.compareTo(mDestDate) > 0) {
            val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
            tvERROREndDate.text = "End Date should be after start date"
            tvERROREndDate.visibility = View.VISIBLE
        } else if (mSrcDate.compareTo(mDestDate) < 0) {
            val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
            tvERROREndDate.text = ""
            tvERROREndDate.visibility = View.INVISIBLE
        } else if (mSrcDate.compareTo(mDestDate) == 0) {
            val tvERROREndDate: CustomTextViewRegular = requireView().findViewById(R.id.tv_error_end_date)
            tvERROREndDate.text = "End Date should be after start date"
            tvERROREndDate.visibility = View.VISIBLE
        }
    }

    /**
     * Binds the bank names to the auto-complete field and, on a pick, finds the picked name's
     * index in the full list, because the click position counts only the filtered suggestions:
     * with names [A, B, C] filtered down to [C], position 0 maps back to index 2. If names repeat,
     * the first equal one wins. That index reads mBankCodeArray and mBankNameArray, which
     * callBankMasterApi fills before calling this method.
     */
    private fun setBanksList(mBanksList: ArrayList<String>) {
        val myAdapter=mContext?.let { ArrayAdapter(it,R.layout.list_item,mBanksList) }

        val mEtBankList: AutoCompleteTextView = requireView().findViewById(R.id.et_bank_spinner)
        mEtBankList.setAdapter(myAdapter)
        mEtBankList.onItemClickListener= AdapterView.OnItemClickListener { parent, _, position, _ ->
            val selectedItem = parent.getItemAtPosition(position) as String
            for (index in mBanksList.indices) {
                if (mBanksList[index] == selectedItem) {
                    mPosScheme = index
                    mBankCode = mBankCodeArray[index].toString()
                    mBankName = mBankNameArray[index].toString()
                    break
                }
            }
        }
    }
    //endregion

    //region CallAPI

    private fun callBankDetailApi(mIFSCode:String){
        // Looks up one IFSC over GET and, on status 0 with a result object, fills the panel and
        // stores BANKCODE, MICR and BANK in the fields the submit bodies read. A non-zero status
        // shows the server's message, and a response that is not JSON is only printed. Needs
        // mDomainName from getDataFromBundle.
        val mProgressBar: View = requireView().findViewById(R.id.progressBar2)
        mProgressBar.visibility = View.VISIBLE
        val mBankDetailUrl = "https://" + mDomainName + mSession!!.getHostingPath() + Config.GET_BANK_DETAIL_API +"?ifsc=" + mIFSCode
        val jsonObjectRequest: StringRequest = object :
            StringRequest(Request.Method.GET, mBankDetailUrl,
                Response.Listener { response: String? ->
                    // The screen may be gone (left before the answer came): nothing to show it on
                    if (view == null) return@Listener
                    mProgressBar.visibility = View.GONE
                    try {
                        val jsonObject = JSONObject(response!!)
                        if (jsonObject.optInt("status") == 0) {
                            val bankDetail = jsonObject.optJSONObject("result")
                            if (bankDetail != null) {
                                initiateUiBankDetail(bankDetail)
                                // Stored after the panel is filled; a missing key stores an empty
                                // string here rather than keeping the earlier value.
                                mBankCode = bankDetail.optString("BANKCODE")
                                mMiCrCode = bankDetail.optString("MICR")
                                mBankName = bankDetail.optString("BANK")
                            }
                        } else {
                            mProgressBar.visibility = View.GONE
                            Toast.makeText(mActivity, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    if (view == null) return@ErrorListener
                    mProgressBar.visibility = View.GONE
                    // With a response body, that body becomes the toast text; without one, only a
                    // NoConnectionError gets a toast, and other failures such as timeouts only
                    // hide the progress bar.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val errorBody = String(error.networkResponse.data)
                        val newError = VolleyError(errorBody)
                        try {
                            Toast.makeText(mActivity, newError.message.toString(), Toast.LENGTH_LONG)
                                .show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {

                        Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                            .show()
                    }
                }) {
            // Every request carries the session cookie built from serverToken and serverTokenID,
            // and a Referer built from the broker domain and hosting path with every occurrence of
            // api/ removed, so a hosting path /app/api/ ends the Referer in /app/.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] =
                    "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                headers["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain + mSession!!.getHostingPath()).replace("api/", "")
                return headers
            }
        }

        // The timeout is 50000 ms. retry always rethrows, which tells Volley to stop, so each
        // request gets a single attempt and its error goes straight to the ErrorListener.
        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError?) {
                // A 401 response opens the session-expired dialog, which asks the user to log in
                // again, and ends the request instead of sending it again.
                if (error!!.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication)
                        .showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }

        // Each call creates a new request queue on the activity; without an OnBoardingActivity
        // host the request is not sent.
        if (mActivity != null) {
            Volley.newRequestQueue(
                mActivity!!
            ).add(jsonObjectRequest)
        }
    }

    /**
     * Loads the bank list for the auto-complete field: mode 1 uses the bank-master endpoint, and
     * every other mode, in practice 3 since onViewCreated calls it only for 1 and 3, uses the MFU
     * list endpoint. Both listeners hide the progress bar and enable the field again.
     */
    private fun callBankMasterApi() {
        val mProgressBar: View = requireView().findViewById(R.id.pb_bank)
        mProgressBar.visibility = View.VISIBLE
        val mEtBankList: AutoCompleteTextView = requireView().findViewById(R.id.et_bank_spinner)
        // isShown is true only when the bar and all its ancestors are visible and attached, so the
        // field is disabled during loading only while the bar is actually on screen.
        mEtBankList.isEnabled = !mProgressBar.isShown
        val mUrl: String = if (mSession!!.getExchangeNseBseMfu() == "1") {
            "https://" + mDomainName + mSession!!.getHostingPath() + Config.GET_BANK_MASTER_API
        }else{
            "https://" + mDomainName + mSession!!.getHostingPath() + Config.MFU_GET_BANK_LIST_API
        }

        val jsonObjectRequest: StringRequest = object :
            StringRequest(Request.Method.GET, mUrl, Response.Listener { response: String? ->
                if (view == null) return@Listener
                mProgressBar.visibility = View.GONE
                mEtBankList.isEnabled = true
                try {
                    val bankList = ArrayList<String>()
                    val jsonObject = JSONObject(response!!)
                    if (jsonObject.optInt("status") == 0) {
                        val mJSONArray = jsonObject.optJSONArray("result")
                        // Codes and names go into parallel arrays sized to the result; getString
                        // throws JSONException when a bankCode or bankName key is missing, and the
                        // catch below then leaves the list unbound.
                        mBankCodeArray = arrayOfNulls(mJSONArray!!.length())
                        mBankNameArray = arrayOfNulls(mJSONArray.length())
                        for (i in 0 until mJSONArray.length()) {
                            val json_data = mJSONArray.getJSONObject(i)
                            mBankCodeArray[i] =
                                json_data.getString("bankCode")
                            mBankNameArray[i] = json_data.getString("bankName")
                            val item = mBankNameArray[i]
                            if (item != null) {
                                bankList.add(item)
                            }
                        }
                        // Bound only after both arrays are complete, so any pick in setBanksList
                        // can index them.
                        setBanksList(bankList)
                    } else {
                        mProgressBar.visibility = View.GONE
                        mEtBankList.isEnabled = true
                        Toast.makeText(
                            mActivity,
                            jsonObject.optString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                mProgressBar.visibility = View.GONE
                mEtBankList.isEnabled = true
                // Errors are reported the same way as for the IFSC lookup: the response body as a
                // toast, or the no-internet text for a NoConnectionError.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val errorBody = String(error.networkResponse.data)
                    val newError = VolleyError(errorBody)
                    try {
                        Toast.makeText(mActivity, newError.message.toString(), Toast.LENGTH_LONG)
                            .show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    Toast.makeText(mActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show()
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] =
                    "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                headers["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain + mSession!!.getHostingPath()).replace("api/", "")
                return headers
            }
        }

        // The same single-attempt policy as the IFSC lookup, including the session-expired dialog
        // on a 401 response.
        jsonObjectRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError?) {
                if (error!!.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication)
                        .showCommonDailog(activity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }

        if (mActivity != null) {
            Volley.newRequestQueue(
                mActivity!!
            ).add(jsonObjectRequest)
        }
    }
    //endregion
}
