/*
 * Reads the broker domain, "iinid" and "result" passed to this screen and forwards them to
 * SignatureUploadActivity, adding the "nseid" and "appid" values found inside the result JSON.
 * onCreate sets the layout, then fills the fields and mBundle before setListener copies them into
 * the outgoing Intent, so this order must be kept. Both buttons start the same Intent and differ
 * only in the "onscreen" extra.
 */
package lorvabex.common.onboarding.signature

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomButton
import org.json.JSONObject
import tvs.moneycount.R

class PreSignatureActivity : AppCompatActivity() {
    private lateinit var mBundle:Bundle
    var mSession: AppSession?=null
    private var mDomainName =""
    private var mIInId =""
    private var mResultData =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_signature)
        getDataFromBundle()
        setListener()
    }
    private fun getDataFromBundle() {
        // The session must be obtained first because the domain fallback below dereferences it
        // with !!.
        mSession = AppSession.getInstance(this)
        mBundle = Bundle()
        val intent = intent
        // If the "domain_name" extra is absent, the domain comes from the session's
        // userBrokerDomain instead.
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) {
            intent.getStringExtra("domain_name") as String
        } else {
            mSession!!.userBrokerDomain
        }
        mIInId = intent?.getStringExtra("iinid") ?: ""
        // An empty result becomes "{}" before parsing, but a non-empty string that is not valid
        // JSON makes JSONObject throw.
        mResultData = if (intent != null && intent.hasExtra("result")) {
            intent.getStringExtra("result") as String
        } else {
            ""
        }
        // Both fields are read with optString, so a missing "nseid" or "appid" (or a missing
        // result) is passed on as an empty string.
        val data = JSONObject(mResultData.ifEmpty { "{}" })
        mBundle.putString("result", mResultData)
        mBundle.putString("domain_name", mDomainName)
        mBundle.putString("nseid",data.optString("nseid"))
        mBundle.putString("appid", data.optString("appid"))
    }

    private fun setListener() {
        val ivBack: ImageView =findViewById(R.id.iv_back_pre_sign)
        ivBack.setOnClickListener(){
            onBackPressed()
        }
        // One Intent is shared by both buttons, so it carries the field values as they were when
        // setListener ran.
        val intent= Intent(this,SignatureUploadActivity::class.java)
        intent.putExtra("domain_name", mDomainName)
        intent.putExtra("iinid", mIInId)
       intent.putExtras(mBundle)
        val btnOnScreenREnew: CustomButton =findViewById(R.id.btn_on_scree_sign)
        btnOnScreenREnew.setOnClickListener(){
            // putExtra replaces any earlier "onscreen" value on the shared Intent, so each click
            // sends only its own choice.
            intent.putExtra("onscreen","true")
            startActivity(intent)
        }

        val btnUploadRenew: CustomButton =findViewById(R.id.btn_up_sign)
        btnUploadRenew.setOnClickListener(){
            intent.putExtra("onscreen","false")
            startActivity(intent)
        }

    }
}
