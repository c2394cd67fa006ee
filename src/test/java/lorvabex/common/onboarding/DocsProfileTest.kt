/*
 * Checks two screens that route an investor's profile to where its next work is done.
 * IncompleteProfileActivity lists the on-boarding steps for one saved "result", and
 * ChooseOnBoardNseProfileActivity lists the signed-in user's profiles. The row helper lays each
 * list out in a tall 1080x3000 frame so the rows tapped, up to index 6, have view holders. Each
 * test taps rows and checks which activity the tap starts and which ids it forwards.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.onboarding.signature.PreSignatureActivity
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.testing.StubServerTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class DocsProfileTest : StubServerTest() {

    private fun row(list: RecyclerView, i: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun incompleteProfileShowsItsStepsAndOpensWhereEachIsDone() {
        val result = profile("IIN7", "Meena Iyer", stepNo = 2).put("appid", "app7")
            .put("documents", JSONArray().put(JSONObject().put("documentType", "cheque").put("isSubmitted", false)))
        val intent = Intent(RuntimeEnvironment.getApplication(), IncompleteProfileActivity::class.java)
            .putExtra("domain_name", server.domain()).putExtra("result", result.toString())
        val a = Robolectric.buildActivity(IncompleteProfileActivity::class.java, intent).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rv_incomplete_profile)
        // A profile at stepNo 2 yields seven rows, indices 0 to 6. The proceed arrow is what marks
        // a row as not yet done.
        assertEquals(7, list.adapter!!.itemCount)
        // Steps 1 and 2 are done (no proceed arrow), step 3 is not
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.iv_proceed_form).visibility)
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(R.id.iv_proceed_form).visibility)

        // Maps row index to the activity it must start: 2 goes to on-boarding, 5 to documents, 6
        // to the signature screen. Each Intent must carry the profile JSON under "result" (checked
        // by its appid), the nseid under "iinid", and the server domain.
        val expected = listOf(2 to OnBoardingActivity::class.java, 5 to DocSubmitActivity::class.java, 6 to PreSignatureActivity::class.java)
        for ((step, target) in expected) {
            row(list, step).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            assertEquals("app7", JSONObject(next.getStringExtra("result")!!).getString("appid"))
            assertEquals("IIN7", next.getStringExtra("iinid"))
            assertEquals(server.domain(), next.getStringExtra("domain_name"))
        }
        // the Nominee row opens the on-boarding at its own step
        row(list, 2).performClick()
        // step() reads the fragment in the on-boarding container. This asserts that the host shows
        // the nominee fragment straight away instead of its first step.
        assertTrue(Robolectric.buildActivity(OnBoardingActivity::class.java, shadowOf(a).nextStartedActivity).setup().get().step() is Step3NomineeFragment)
    }

    @Test
    fun profileChooserChecksTheIinStatus() {
        // The first profile has a signature and a stored cheque file, and the second stops at step
        // 3. Tapping them should lead to a purchase screen and to the incomplete-profile list
        // respectively.
        signInInvestor(profile("IIN8", "Kiran Das", signature = "s.png", chequeFile = "c8.png"), profile("IIN9", "Kiran Das", stepNo = 3))
        val a = Robolectric.buildActivity(ChooseOnBoardNseProfileActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rv_profiles)
        // The chooser loads the profiles from the server, so the test waits until both rows are in
        // the adapter.
        waitUntil { list.adapter!!.itemCount == 2 }

        row(list, 0).performClick()
        // The IIN status check is a server call, so the next activity appears only after it
        // answers. The complete profile goes to OnBoardNewNseTransactionActivity with its JSON
        // under "dataNse", and the other goes to IncompleteProfileActivity under "result".
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val purchase = shadowOf(a).nextStartedActivity
        assertEquals(OnBoardNewNseTransactionActivity::class.java.name, purchase.component!!.className)
        assertEquals("IIN8", JSONObject(purchase.getStringExtra("dataNse")!!).getString("nseid"))

        row(list, 1).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val incomplete = shadowOf(a).nextStartedActivity
        assertEquals(IncompleteProfileActivity::class.java.name, incomplete.component!!.className)
        assertEquals("IIN9", JSONObject(incomplete.getStringExtra("result")!!).getString("nseid"))
    }
}
