/*
 * Intro screen shown before the cheque upload. It reads the domain name and IIN id from the
 * launching intent and keeps all of its extras. When the upload button is tapped, it starts
 * ChequeUploadActivity with those values and then finishes itself. getDataFromBundle runs before
 * setListener, so the fields are filled before any tap.
 */
package lorvabex.common.onboarding.cheque

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import lorvabex.utils.AppSession

import kotlinx.android.synthetic.main.activity_pre_cheque.*

import tvs.moneycount.R

class PreChequeActivity : AppCompatActivity() {
    private lateinit var mBundle: Bundle
    var mSession: AppSession? = null
    private var mDomainName = ""
    private var mIInId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_cheque)
        getDataFromBundle()
        setListener()
    }

    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this@PreChequeActivity)

        //Get domain name
        val mIntent: Intent? = intent
        // Falls back to the session's broker domain when the caller did not pass domain_name.
        mDomainName = if (mIntent != null && mIntent.hasExtra("domain_name")) {
            mIntent.getStringExtra("domain_name")!!
        } else {
            mSession!!.userBrokerDomain
        }

        //Get Iin Id
        mIInId = if (mIntent != null && mIntent.hasExtra("iinid")) {
            mIntent.getStringExtra("iinid")!!
        } else {
            ""
        }
        // mBundle is lateinit, so assigning it here is what lets the click handler read it without
        // an uninitialized-property exception. An empty Bundle is used when the intent has no
        // extras.
        mBundle = mIntent?.extras ?: Bundle()
    }

    private fun setListener() {
        iv_bck_cheque.setOnClickListener { onBackPressed() }
        // Passes on every extra this screen got (docs, resultData, appid ...); the upload's result
        // goes back to this screen's caller.
        btn_up_cheque.setOnClickListener {
            val intent = Intent(this@PreChequeActivity, ChequeUploadActivity::class.java)
            intent.putExtra("domain_name", mDomainName)
            intent.putExtra("iinid", mIInId)
            intent.putExtras(mBundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            startActivity(intent)
            finish()
        }
    }
}
