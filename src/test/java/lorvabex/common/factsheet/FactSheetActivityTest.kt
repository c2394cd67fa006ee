/*
 * Checks the scheme factsheet screen, which is started with a scheme id, a display name and the
 * scheme's JSON row as extras. The first test reads the header texts and downloads the PDF into
 * the app's external downloads folder. It then checks the PDF's text, taps buy and verifies that
 * the row is handed to the NSE profile chooser. The second test checks the message shown for a
 * scheme the stub has no factsheet for.
 */
package lorvabex.common.factsheet

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FactSheetActivityTest : StubServerTest() {

    /**
     * The row travels as a JSON string under dataNfoScheme, and buy forwards it to the next
     * screen.
     */
    private fun start(schemeId: String, name: String, row: JSONObject) = Robolectric.buildActivity(FactSheetActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FactSheetActivity::class.java).putExtra("schemeId", schemeId)
            .putExtra("SchemeName", name).putExtra("dataNfoScheme", row.toString())).setup().get()

    @Test
    fun showsTheSchemeDownloadsItsFactsheetAndBuys() {
        val row = JSONObject().put("schemeid", "S201").put("fundid", "F2").put("fundName", "Kaveri Mutual Fund")
            .put("objective", "Equity").put("1Year", 24.97)
        val a = start("S201", "Kaveri Midcap Fund - Growth", row)
        assertEquals("Kaveri Midcap Fund - Growth", a.findViewById<TextView>(R.id.tv_fact_sheet_scheme_name).text.toString())
        assertEquals("Kaveri Mutual Fund", a.findViewById<TextView>(R.id.tv_fact_sheet_fund).text.toString())
        // The return figure comes from the row's 1Year value, 24.97.
        assertEquals("1 year return: 24.97 %", a.findViewById<TextView>(R.id.tv_fact_sheet_return).text.toString())

        a.findViewById<View>(R.id.btn_download_fact_sheet).performClick()
        val file = File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "factsheet_S201.pdf")
        // The download finishes asynchronously, so the test waits for a snackbar to appear before
        // comparing its text.
        waitUntil { snackText(a) != null }
        assertEquals(a.getString(R.string.fact_sheet_saved, file.path), snackText(a))
        // Decoding as ISO-8859-1 maps each byte to one character, so the PDF's text-showing
        // operators, a parenthesised string followed by Tj, can be matched as plain text.
        val pdf = file.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Kaveri Midcap Fund - Growth) Tj") && pdf.contains("(1Year return: 24.97) Tj"))

        a.findViewById<View>(R.id.btn_buy_fact_sheet).performClick()
        val buy = shadowOf(a).nextStartedActivity
        assertEquals(ChooseOnBoardNseProfileActivity::class.java.name, buy.component!!.className)
        assertEquals("S201", JSONObject(buy.getStringExtra("dataNfoScheme")!!).getString("schemeid"))
    }

    @Test
    fun aSchemeWithoutFactsheetSaysSo() {
        val a = start("S999", "Unknown Fund", JSONObject())
        a.findViewById<View>(R.id.btn_download_fact_sheet).performClick()
        waitUntil { snackText(a) != null }
        assertEquals("No factsheet for this scheme", snackText(a))
    }
}
