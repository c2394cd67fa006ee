/*
 * Drives the cancelled-cheque upload under Robolectric against the test server. The path runs from
 * the documents list through the pre-cheque screen into the upload screen, and the result is then
 * replayed back to the list. Helpers write a noisy PNG to disk and feed it in through the upload
 * button's chooser dialog and the picker's answer. They also start ChequeUploadActivity from a
 * caller's extras and shape a user's first profile into the "result" JSON that the documents
 * screen reads. Tests cover the full submit, registration against the CAN with the server's
 * refusal, the picker's gallery and camera branches, and the save checks on the image.
 */
package lorvabex.common.onboarding

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brokerstub.uploadedFiles
import lorvabex.common.onboarding.cheque.ChequeUploadActivity
import lorvabex.common.onboarding.cheque.PreChequeActivity
import lorvabex.testing.StubServerTest
import lorvabex.utils.customView.ImagePickerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tvs.moneycount.R
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class DocsChequeTest : StubServerTest() {

    /** A PNG of [w] x [h] noisy pixels. */
    private fun image(w: Int, h: Int): Uri {
        // Each pixel gets its own random colour, so the PNG compresses poorly and its byte size
        // grows with w*h. The fixed seed 7 means two calls with the same size write the same
        // pixels.
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val random = Random(7)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, random.nextInt(0xFFFFFF))
        // createTempFile gives a fresh path on every call. Uri.fromFile turns that path into a
        // file Uri, the form that the picker's result carries under "path".
        val file = File.createTempFile("cheque", ".png")
        ImageIO.write(img, "png", file)
        return Uri.fromFile(file)
    }

    /** Picks [uri] through the picker's gallery option, as the user would. */
    private fun pick(a: ChequeUploadActivity, uri: Uri) {
        // Grants CAMERA and WRITE_EXTERNAL_STORAGE before the click, so the upload button is not
        // held up by a missing permission and can show its chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.btn_upload_cheque).performClick()
        // waitUntil polls until the chooser dialog is shown, and item 1 is clicked. The next two
        // asserts check that this starts ImagePickerActivity with image_picker_option 1, the
        // option that imagePickerReturnsTheGalleryOrCameraImageAsPath shows starting ACTION_PICK.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(1, picker.intent.getIntExtra("image_picker_option", -1))
        // Answers the upload screen the way ImagePickerActivity does, with RESULT_OK and the Uri
        // under "path", without running the picker itself.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("path", uri))
        // Clears the recorded dialogs, so a later getLatestAlertDialog in the same test sees only
        // dialogs shown after this pick.
        ShadowAlertDialog.reset()
    }

    /**
     * Copies the given extras into a new Intent aimed at ChequeUploadActivity. This lets an Intent
     * captured from another screen be replayed here. setup() runs create, start and resume before
     * the activity is returned.
     */
    private fun chequeUpload(extras: Intent) = Robolectric.buildActivity(ChequeUploadActivity::class.java,
        Intent(extras).setClass(RuntimeEnvironment.getApplication(), ChequeUploadActivity::class.java)).setup().get()

    /**
     * Takes appid, nseid and canNumber from the user's first profile and adds a single unsubmitted
     * cheque document, so the documents list built from it has one row.
     */
    private fun profileResult(user: JSONObject): JSONObject {
        val p = user.getJSONArray("profiles").getJSONObject(0)
        val doc = JSONObject().put("documentType", "cheque").put("mfuDocumentType", "CHQ").put("documentName", "Cancelled cheque").put("isSubmitted", false)
        return JSONObject().put("appid", p.getString("appid")).put("nseid", p.getString("nseid")).put("canNumber", p.getString("canNumber"))
            .put("documents", JSONArray().put(doc))
    }

    @Test
    fun chequeFromTheDocumentsListIsUploadedAndSubmitted() {
        val user = signInInvestor(profile("IIN5", "Asha Rao", signature = "s.png"))
        val start = Intent(RuntimeEnvironment.getApplication(), DocSubmitActivity::class.java)
            .putExtra("domain_name", server.domain()).putExtra("iinid", "IIN5").putExtra("result", profileResult(user).toString())
        val docs = Robolectric.buildActivity(DocSubmitActivity::class.java, start).setup().get()
        val list = docs.findViewById<RecyclerView>(R.id.rv_docs)
        // A Robolectric RecyclerView creates no view holders until it is measured and laid out, so
        // without this findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val toPreCheque = shadowOf(docs).nextStartedActivityForResult.intent
        val pre = Robolectric.buildActivity(PreChequeActivity::class.java, toPreCheque).setup().get()
        pre.findViewById<View>(R.id.btn_up_cheque).performClick()
        val toUpload = shadowOf(pre).nextStartedActivity
        // FLAG_ACTIVITY_FORWARD_RESULT hands the upload screen's result past PreChequeActivity to
        // the documents screen that started it for a result. The replay further down relies on
        // this.
        assertTrue(toUpload.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        assertEquals(user.getJSONArray("profiles").getJSONObject(0).getString("appid"), toUpload.getStringExtra("appid"))

        val a = chequeUpload(toUpload)
        pick(a, image(300, 200))
        assertTrue(a.findViewById<ImageView>(R.id.cheque_image).drawable != null)
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        waitUntil { a.isFinishing }
        // The upload screen finishes with result code 2 and the updated document JSON under
        // "DOCS". That JSON has isSubmitted true and an "image" key naming the bytes the server
        // kept in uploadedFiles.
        assertEquals(2, shadowOf(a).resultCode)
        val doc = JSONObject(shadowOf(a).resultIntent.getStringExtra("DOCS")!!)
        assertTrue(doc.getBoolean("isSubmitted"))
        assertTrue(uploadedFiles[doc.getString("image")]!!.isNotEmpty())

        // The result is delivered against toPreCheque, the request the documents screen made. The
        // list is then laid out again so row 0 rebinds and shows the doc_uploaded status.
        shadowOf(docs).receiveResult(toPreCheque, 2, shadowOf(a).resultIntent)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(docs.getString(R.string.doc_uploaded), list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_doc_status).text.toString())
        docs.findViewById<View>(R.id.btn_submit_docs).performClick()
        // Submitting goes through the server, so the test waits for the next activity. The success
        // screen gets its text under the extra spelled "resonse_message", and the profile's
        // uploads.cheque now names the same file as the result's "image".
        waitUntil { shadowOf(docs).peekNextStartedActivity() != null }
        val success = shadowOf(docs).nextStartedActivity
        assertEquals(DocSuccessActivity::class.java.name, success.component!!.className)
        assertEquals("Documents of Asha Rao submitted", success.getStringExtra("resonse_message"))
        assertEquals(doc.getString("image"), user.getJSONArray("profiles").getJSONObject(0).getJSONObject("uploads").getString("cheque"))
    }

    @Test
    fun mfuRegistersTheUploadedChequeOrShowsTheServersError() {
        val user = signInInvestor(profile("IIN6", "Ravi Rao"))
        // Switches the session's exchange setting to "3". Under it, saving is checked against the
        // canNumber in "resultData".
        session.exchangeNseBseMfu = "3"
        val result = profileResult(user)
        val extras = Intent().putExtra("domain_name", server.domain()).putExtra("iinid", "IIN6").putExtra("appid", result.getString("appid"))
            .putExtra("docs", result.getJSONArray("documents").getJSONObject(0).toString())

        // The result is copied through toString first, because put changes the object in place and
        // the unchanged result is needed for the second attempt. With a canNumber the server does
        // not hold, saving shows the server's "CAN not found" snackbar.
        var a = chequeUpload(Intent(extras).putExtra("resultData", JSONObject(result.toString()).put("canNumber", "CAN-other").toString()))
        pick(a, image(300, 200))
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        waitUntil { "CAN not found" in snackTexts(a) }

        // A fresh activity with the matching canNumber saves and finishes with code 2. The
        // profile's uploads.cheque then names the stored image.
        a = chequeUpload(Intent(extras).putExtra("resultData", result.toString()))
        pick(a, image(300, 200))
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        waitUntil { a.isFinishing }
        assertEquals(2, shadowOf(a).resultCode)
        val uploads = user.getJSONArray("profiles").getJSONObject(0).getJSONObject("uploads")
        assertEquals(JSONObject(shadowOf(a).resultIntent.getStringExtra("DOCS")!!).getString("image"), uploads.getString("cheque"))
    }

    @Test
    fun imagePickerReturnsTheGalleryOrCameraImageAsPath() {
        val app = RuntimeEnvironment.getApplication()
        // Option 1 starts ACTION_PICK. Answering it with a data Uri makes the picker finish with
        // RESULT_OK and return that same Uri under "path".
        val gallery = Robolectric.buildActivity(ImagePickerActivity::class.java, Intent(app, ImagePickerActivity::class.java).putExtra("image_picker_option", 1)).setup().get()
        val pickIntent = shadowOf(gallery).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pickIntent.action)
        val uri = image(10, 10)
        shadowOf(gallery).receiveResult(pickIntent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals(uri, shadowOf(gallery).resultIntent.getParcelableExtra<Uri>("path"))

        // Option 0 starts ACTION_IMAGE_CAPTURE, and the camera answers with a Bitmap under "data".
        // The picker writes it to a file, returns that file's Uri under "path", and clearCache
        // deletes the file again.
        val camera = Robolectric.buildActivity(ImagePickerActivity::class.java, Intent(app, ImagePickerActivity::class.java).putExtra("image_picker_option", 0)).setup().get()
        val captureIntent = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captureIntent.action)
        shadowOf(camera).receiveResult(captureIntent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        val photo = File(shadowOf(camera).resultIntent.getParcelableExtra<Uri>("path")!!.path!!)
        assertTrue(photo.exists())
        ImagePickerActivity.clearCache(app)
        assertTrue(!photo.exists())
    }

    @Test
    fun saveNeedsAnImageOfAtMost150Kb() {
        signInInvestor(profile("IIN4", "Anu Rao"))
        val extras = Intent().putExtra("appid", "a").putExtra("docs", "{}").putExtra("resultData", "{}")
        val a = chequeUpload(extras)
        // Before any image is picked, save only shows the snackbar and does not finish.
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        waitUntil { snackText(a) != null }
        assertEquals("Upload Image First", snackText(a))

        pick(a, image(1400, 1400))
        // Robolectric's bitmaps encode no pixel data, so the size a large photo measures is set here
        a.photoSizeIn = 151
        // At 151, one over the 150 in the message, save is refused with a snackbar and the
        // activity keeps running.
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        waitUntil { "Please select image less than 150kb" in snackTexts(a) }
        assertTrue(!a.isFinishing)
    }
}
