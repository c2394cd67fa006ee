/*
 * Drives the insurance attachment screen against the stub server. open registers a client whose
 * single insurance record is shared with the test, signs them in and launches the screen for that
 * record. pickImage walks through the upload button, the gallery choice and the picker's answer.
 * One test saves a picked PNG and checks that the stored file becomes the record's attachment. The
 * other saves once with no image and once with the connection lost after the upload.
 */
package lorvabex.client.fragments.insurance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import brokerstub.uploadedFiles
import lorvabex.client.fragments.snack
import lorvabex.testing.StubServerTest
import lorvabex.utils.customView.ImagePickerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tvs.moneycount.R
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InsuranceUploadActivityTest : StubServerTest() {

    /**
     * Returns the activity together with the very JSONObject placed in server.users, so assertions
     * read whatever the screen's requests wrote onto the record. The intent's object extra is a
     * JSON string carrying only the record's id and appid.
     */
    private fun open(email: String): Pair<InsuranceUploadActivity, JSONObject> {
        val insurance = JSONObject().put("id", "ins-$email").put("appid", "app-9")
        server.users[email] = JSONObject().put("email", email).put("uid", "u-$email").put("userType", "client")
            .put("insurances", JSONArray().put(insurance))
        // The session is filled in before buildActivity, so anything the screen reads from it
        // during setup already sees a signed-in client.
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.loginType = "client"
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, InsuranceUploadActivity::class.java).putExtra("object", JSONObject().put("id", insurance.getString("id")).put("appid", "app-9").toString())
        return Robolectric.buildActivity(InsuranceUploadActivity::class.java, intent).setup().get() to insurance
    }

    /** Upload: permissions granted, "Choose from gallery", and the picker answers with an image file. */
    private fun pickImage(a: InsuranceUploadActivity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.btn_upload_cheque).performClick()
        // Item 1 is the gallery entry of the chooser dialog, which the next assertions tie to
        // image_picker_option 1 on the picker intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.intent.getIntExtra("image_picker_option", -1))
        // A real 300 by 200 PNG is written to the cache so the upload sends genuine PNG bytes,
        // which the save test later inspects in the stub's stored files.
        val file = File(a.cacheDir, "policy.png")
        file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the pending picker request with the file's Uri under path. The shown image and
        // the button's re-upload label prove the screen accepted it.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("path", Uri.fromFile(file)))
        assertNotNull(a.findViewById<ImageView>(R.id.cheque_image).drawable)
        assertEquals(a.getString(R.string.re_upload), a.findViewById<Button>(R.id.btn_upload_cheque).text.toString())
    }

    @Test
    fun pickedImageIsUploadedAndLinkedToTheInsurance() {
        val (a, insurance) = open("ins.ok@example.in")
        pickImage(a)
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        snack(a) { it == "Successfully uploaded!" }
        val file = insurance.getString("attachment")
        assertTrue(file.endsWith(".png"))
        // A PNG begins with one signature byte followed by the letters PNG, so characters 1 to 3
        // of the stored bytes show the picked image arrived as a PNG.
        assertEquals("PNG", String(uploadedFiles[file]!!, 1, 3))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The screen finishes some time after the success message, and two seconds of main-looper
        // time is enough for that here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(a.isFinishing)
    }

    @Test
    fun saveWithoutImageAndWithoutConnection() {
        val (a, insurance) = open("ins.off@example.in")
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        // With nothing picked, save is refused with this snackbar and the record is not touched.
        snack(a) { it == "Upload Image First" }

        // the file is uploaded, then the connection is gone when it is to be linked
        pickImage(a)
        a.findViewById<View>(R.id.btn_save_cheque).performClick()
        // Set after the click but before snack moves the clock on, so the upload already queued
        // succeeds and only the later linking step fails, leaving the record without an attachment
        // and the screen open.
        session.userBrokerDomain = "127.0.0.1:1"
        snack(a) { it == a.getString(R.string.no_internet) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(insurance.has("attachment"))
        assertFalse(a.isFinishing)
    }
}
