/*
 * Builds one status row per name in the profile_steps array and lists them with
 * IncompleteProfileAdapter. steps() decides which rows are done from stepNo, the documents array
 * and the signature field. onProfileItemClick maps the same positions to a target screen. It
 * passes that screen the domain, the whole profile JSON, its nseid as iinid, and the position as
 * step.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lorvabex.common.onboarding.adapter.IncompleteProfileAdapter
import lorvabex.common.onboarding.callback.OnItemProfileClickListener
import lorvabex.common.onboarding.model.IncompleteProfileModel
import lorvabex.common.onboarding.signature.PreSignatureActivity
import lorvabex.utils.AppSession
import org.json.JSONObject
import tvs.moneycount.R

/**
 * The steps of one investment profile (extra "result", the profile JSON text) and which are done.
 * A tapped step opens where it is completed: the on-boarding form (steps 1-5), the documents or
 * the signature.
 */
class IncompleteProfileActivity : AppCompatActivity(), OnItemProfileClickListener {
    private var mDomainName = ""
    private lateinit var mResult: JSONObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incomplete_profile)
        mDomainName = intent.getStringExtra("domain_name") ?: AppSession.getInstance(this).userBrokerDomain
        mResult = JSONObject(intent.getStringExtra("result") ?: "{}")
        findViewById<TextView>(R.id.tv_toolbar_title).text = mResult.optString("investorName")
        findViewById<ImageView>(R.id.iv_back_on_board).setOnClickListener { onBackPressed() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_incomplete_profile)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = IncompleteProfileAdapter(this, steps(), this)
    }

    private fun steps(): List<IncompleteProfileModel> {
        val names = resources.getStringArray(R.array.profile_steps)
        val stepNo = mResult.optInt("stepNo")
        val docs = mResult.optJSONArray("documents")
        // Documents count as done only if the array exists and every entry has isSubmitted true.
        // An empty array counts as done; a missing one does not.
        val docsDone = docs != null && (0 until docs.length()).all { docs.getJSONObject(it).optBoolean("isSubmitted") }
        return names.mapIndexed { i, name ->
            val done = when (i) {
                ON_BOARDING_STEPS -> docsDone
                ON_BOARDING_STEPS + 1 -> mResult.optString("signature").isNotEmpty()
                else -> stepNo > i
            }
            // The same flag chooses both icons and is also kept in the model.
            IncompleteProfileModel(name, if (done) R.drawable.ic_step_done else R.drawable.ic_step_pending,
                if (done) R.drawable.ic_status_done else R.drawable.ic_status_pending, done)
        }
    }

    override fun onProfileItemClick(position: Int) {
        val target = when (position) {
            ON_BOARDING_STEPS -> DocSubmitActivity::class.java
            ON_BOARDING_STEPS + 1 -> PreSignatureActivity::class.java
            else -> OnBoardingActivity::class.java
        }
        val intent = Intent(this, target)
        intent.putExtra("domain_name", mDomainName)
        intent.putExtra("result", mResult.toString())
        intent.putExtra("iinid", mResult.optString("nseid"))
        // OnBoardingActivity opens the fragment at this index, so positions 0–4 line up with its
        // steps.
        intent.putExtra("step", position)
        startActivity(intent)
    }

    companion object {
        // PAN/KYC, personal details, nominee, bank and FATCA, filled in OnBoardingActivity
        private const val ON_BOARDING_STEPS = 5
    }
}
