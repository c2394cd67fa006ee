/*
 * Lets the user photograph or pick one image for an existing insurance record, preview it, upload
 * it as a multipart file, and then attach the file name the server returns to that record. The
 * record arrives as a JSON string in the launching intent's "object" extra, and its "id" and
 * "appid" values feed the two requests. Control runs from the upload button through the Dexter
 * permission check to ImagePickerActivity. The returned Uri is decoded, downscaled into galleryBit
 * and shown. The save button then sends galleryBit, and only a status 0 reply that carries a
 * result object leads to the second request. Both requests build their host, path and cookie from
 * the shared AppSession and share one progress dialog.
 */
package lorvabex.client.fragments.insurance

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.ImagePickerActivity
import lorvabex.utils.volleyCustom.VolleyMultipartRequest

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.HashMap

import kotlinx.android.synthetic.main.upload_insurance_activity.*

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * onCreate must fill mSession, db, mBundle and mOldJsonObject before any listener fires, because
 * later methods read them through !! or as lateinit.
 */
class InsuranceUploadActivity : AppCompatActivity() {
    private lateinit var mBundle: Bundle
    private lateinit var mOldJsonObject: JSONObject
    /**
     * Assigned only in onActivityResult after a successful decode, then replaced there by its
     * scaled copy; reading it before any pick throws, because it is lateinit.
     */
    private lateinit var galleryBit: Bitmap
    var photoSizeIn: Int = 0
    var mSession: AppSession? = null
    private var mInsuranceId = ""
    private var mAppId = ""
    val progressBar = CustomProgressBar()
    /**
     * The camera and gallery launches share this request code, so onActivityResult handles both in
     * one branch; the settings screen uses 101 instead.
     */
    private val IMAGE = 100
    private var mDocsCan: String? = null
    private var mDocs: String? = null
    private var db: ApiDataBase? = null
    var mRequestCount = 0
    /**
     * Stores one log row tagged with the fixed label "Cheque Upload " on the disk IO executor, so
     * the database write stays off the main thread; db must already be set by onCreate, or the !!
     * throws on that worker.
     */
    private fun insertApiData(
        apiUrl: String,
        apiReq: String,
        apiRes: String,
        apiDatetime: String,
        endPoint: String
    ) {
        val apiData = ApiDataModel(apiUrl, apiReq, apiRes, "Cheque Upload ", apiDatetime, endPoint)
        val executor = AppExecutors.getInstance()
        executor.diskIO().execute {
            db!!.apiDao().insertApiData(apiData)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upload_insurance_activity)
        db = ApiDataBase.getInstance(applicationContext)
        getDataFromBundle()
        setListener()
        // Clears the picker's cache each time this activity is created, before any pick can
        // happen.
        ImagePickerActivity.clearCache(this)

    }

    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        db = ApiDataBase.getInstance(applicationContext)
        // Requires launch extras; with none the !! throws and the activity cannot start, and the
        // "object" string must be valid JSON or the JSONObject constructor throws.
        mBundle = intent.extras!!
        mOldJsonObject = JSONObject(mBundle.getString("object"))
        // optString gives "" when "id" or "appid" is missing, so a missing key is sent later as an
        // empty value instead of failing here.
        mInsuranceId = mOldJsonObject.optString("id")
        mAppId = mOldJsonObject.optString("appid")

    }

    private fun setListener() {

        btn_upload_cheque.setOnClickListener {
            onImageUploadClick()
        }
        btn_save_cheque.setOnClickListener {
            // In this code cheque_image gets a drawable only from loadSignatureImage, right after
            // galleryBit is assigned, so this check keeps the lateinit galleryBit from being read
            // before an image is chosen.
            if (cheque_image.drawable==null) {
                UtilityKotlin.onSnackFailureWithoutAction(
                        cheque_image,
                        "Upload Image First",
                        this
                )
            } else {
                uploadSignatureBitmapApi(galleryBit)
            }
        }
        iv_cheque_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun onImageUploadClick() {
        // The picker opens only when both camera and storage are granted, while any permanent
        // denial offers the settings dialog; a partial denial that is not permanent does neither.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions()
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>?,
                            token: PermissionToken
                    ) {
                        // Goes straight on to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest()
                    }

                }).check()

    }

    fun showImagePickerOptions() {
        // The option dialog routes the user's choice to the camera or gallery launcher below, and
        // both end in onActivityResult.
        ImagePickerActivity.showImagePickerOptions(
                this,
                object : ImagePickerActivity.PickerOptionListener {
                    override fun onTakeCameraSelected() {
                        launchCameraIntent()
                    }

                    override fun onChooseGallerySelected() {
                        launchGalleryIntent()
                    }
                })
    }

    fun showSettingsDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_permission_title))
        builder.setMessage(getString(R.string.dialog_permission_message))
        builder.setPositiveButton(
                getString(R.string.go_to_settings)
        ) { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(
                getString(android.R.string.cancel)
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Request code 101 does not match IMAGE, so when the user comes back onActivityResult only
        // makes image_layout visible and loads nothing.
        startActivityForResult(intent, 101)
    }

    /**
     * Launching camera app to request image capture
     */
    fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        // Option 0 selects the camera and launchGalleryIntent sends 1 with the same request code;
        // ImagePickerActivity returns the chosen Uri in the "path" extra.
        intent.putExtra(
                "image_picker_option",
                0
        )
        startActivityForResult(
                intent,
                IMAGE
        )
    }

    /**
     * Launching gallery app to request image selection
     */
    fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra(
                "image_picker_option",
                1
        )
        startActivityForResult(
                intent,
                IMAGE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, including a cancelled pick or the return from settings, so
        // image_layout becomes visible even when no image was loaded.
        findViewById<LinearLayout>(R.id.image_layout).visibility=View.VISIBLE
        if (requestCode == IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data?.getParcelableExtra<Uri>("path")
                if (uri != null) {
                    try {
                        galleryBit = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                        var height = galleryBit.height
                        var width = galleryBit.width
                        // The first matching branch scales both sides by one percentage, dividing
                        // by 100 first in integer math; for example, 3200 high by 2400 wide misses
                        // the first four tests, meets height > 3000, and becomes 32*45=1440 by
                        // 24*45=1080, while 1200 by 900 matches none and keeps its size.
                        if (height > 5000 || width > 5000) {
                            val percent = 20
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 4000 || width > 4000) {
                            val percent = 25
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 4000 || width > 3500) {
                            val percent = 30
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 3500 || width > 3000) {
                            val percent = 40
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 3000 || width > 2500) {
                            val percent = 45
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 2500 || width > 2000) {
                            val percent = 50
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 2500 || width > 1500) {
                            val percent = 55
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        } else if (height > 2000 || width > 1500) {
                            val percent = 60
                            height = (height / 100) * percent
                            width = (width / 100) * percent
                        }
                        val out = ByteArrayOutputStream()
                        // A side can reach 0 when a very thin image hits a branch; for example,
                        // height 50 and width 6000 give (50/100)*20=0, so the bitmap stays
                        // unscaled and is compressed at quality 90.
                        if (height > 0 && width > 0) {
                            galleryBit = Bitmap.createScaledBitmap(galleryBit, width, height, true)
                            galleryBit.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    70,
                                    out
                            )
                        } else {
                            galleryBit.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    90,
                                    out
                            )
                        }
                        // Shows galleryBit, scaled or not, and that same bitmap is what the save
                        // button later uploads.
                        loadSignatureImage(galleryBit)

                    } catch (e: Exception) {
                        // A decode or scale failure is only logged, so galleryBit keeps its
                        // earlier value or stays unset, and the preview does not change.
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    private fun loadSignatureImage(galleryBit: Bitmap) {
        cheque_image.setImageBitmap(galleryBit)
        ivChequePreview.visibility = View.VISIBLE
        btn_upload_cheque.text = getString(R.string.re_upload)
        try {
            val baos = ByteArrayOutputStream()
            galleryBit.compress(
                    Bitmap.CompressFormat.JPEG,
                    50,
                    baos
            )
            // Holds the size in whole kilobytes of a quality 50 JPEG of the preview; for example,
            // 150,000 bytes / 1024 gives 146.
            photoSizeIn = baos.toByteArray().size / 1024
        } catch (e: IOException) {
        }
    }

    /**
     * PNG is lossless, so the quality value 80 does not shrink the output; the uploaded bytes come
     * from this encoding, not from the JPEG streams built earlier.
     */
    private fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(
                Bitmap.CompressFormat.PNG,
                80,
                byteArrayOutputStream
        )
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * A logged-in broker acts for the client held in AppApplication.mJsonObjectClient; every other
     * case, logged in or not, uses the session's own uid and levelNo.
     */
    private fun getSelectedUser(): JSONObject {
        val mSelectedUser = JSONObject()
        try {
            var selectedUid: String
            var selectedLevelNo: String?
            if (mSession!!.hasLoging) {
                if (mSession!!.loginType == "broker") {
                    selectedUid = AppApplication.mJsonObjectClient.optString("uid")
                    selectedLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                } else {
                    selectedUid = mSession!!.uid
                    selectedLevelNo = mSession!!.levelNo
                }
            } else {
                selectedUid = mSession!!.uid
                selectedLevelNo = mSession!!.levelNo

            }
            // In org.json, putting a null value removes the key, so a null levelNo leaves
            // "levelNo" out of the object instead of storing null.
            mSelectedUser.put("uid", selectedUid)
            mSelectedUser.put("levelNo", selectedLevelNo)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return mSelectedUser
    }

    private fun uploadSignatureBitmapApi(bitmap: Bitmap) {
        // The base is userBrokerDomain followed by hostingPath and the upload endpoint, and the
        // toString() text of getSelectedUser() is placed in the selectedUser query parameter.
        val url =
                "https://${mSession!!.userBrokerDomain+mSession!!.hostingPath + Config.POST_SIGN_CHEQUE_UPLOAD_API}?selectedUser=${getSelectedUser()}"
        progressBar.show(this, "Uploading Insurance...", R.drawable.ic_cloud_upload)
        val request: VolleyMultipartRequest =
                object : VolleyMultipartRequest(
                        Request.Method.POST,
                        url,
                        Response.Listener<NetworkResponse?> { response ->
                            progressBar.dialog.dismiss()
                            try {
                                // Kotlin's String(ByteArray) decodes as UTF-8; a reply without
                                // "message" makes getString throw a JSONException, which the catch
                                // below only logs, so no snack appears.
                                val s = response?.data?.let { String(it) }
                                val jsonObject = JSONObject(s)
                                val message = jsonObject.getString("message")
                                // This success snack appears for every parsed reply before status
                                // is checked; the failure branch then shows its own snack on top
                                // of it.
                                UtilityKotlin.onSnackSuccess(
                                        iv_cheque_back,
                                        message,
                                        this
                                )
                                if (jsonObject.optInt("status") == 0) {
                                    val result_obj = jsonObject.optJSONObject("result")
                                    val request = result_obj?.toString() ?: ""

                                    val timeStamp = System.currentTimeMillis()
                                    val daTime = TimeDateUtils.getTimeFromTimeStamp(timeStamp)
                                    // The log row records the fixed request text, the result
                                    // object's JSON (or "" when it is absent) as the response, the
                                    // local time and the endpoint constant.
                                    insertApiData(
                                            url, "GET API has REQ in URL", request, daTime,
                                            Config.POST_SIGN_CHEQUE_UPLOAD_API
                                    )
                                    if (result_obj != null) {
                                        val fileName = result_obj.optString("filename")
                                        // Only the "filename" from the result goes on to the
                                        // second request; the progress dialog was dismissed above,
                                        // and callSubmiInsuranceName shows a new one.
                                        callSubmiInsuranceName(fileName)
                                    } else {
                                        UtilityKotlin.onSnackSuccess(
                                                iv_cheque_back,
                                                message,
                                                this
                                        )
                                        progressBar.dialog.dismiss()
                                    }
                                } else {
                                    progressBar.dialog.dismiss()
                                    UtilityKotlin.onSnackFailure(
                                            iv_cheque_back,
                                            jsonObject.getString("message"),
                                            this
                                    )
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(
                                    iv_cheque_back,
                                    error.message.toString(),
                                    this
                            )
                        }
                ) {
                    override fun getParams(): MutableMap<String, String> {
                        val params: MutableMap<String, String> = HashMap()
                        // Sent as plain form fields next to the file: a fixed "fileHandle" of "1"
                        // and the record's appid.
                        params["fileHandle"] = "1"
                        params["appid"] = mAppId
                        return params
                    }

                    override fun getByteData(): MutableMap<String, DataPart> {
                        val params: MutableMap<String, DataPart> = HashMap()
                        // The part name is the current epoch millisecond count plus ".png", so two
                        // uploads in the same millisecond would get the same name.
                        params["file"] = DataPart(
                                System.currentTimeMillis()
                                        .toString() + ".png",
                                getFileDataFromDrawable(bitmap)
                        )
                        return params
                    }

                    override fun getHeaders(): MutableMap<String, String> {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["User-Agent"] = "MintApp"
                        // The safe call makes a null session produce the text "null" for both
                        // cookie values here, whereas the Referer line below uses !! and would
                        // throw instead.
                        headers["cookie"] =
                                "connect.sid=" + mSession?.serverToken.toString() + "; c_ux=" + mSession?.serverTokenID
                        headers["Referer"] =
                                ("https://" +
                                        mSession!!.userBrokerDomain+mSession!!.hostingPath).replace(
                                        "api/",
                                        ""
                                )
                        return headers
                    }
                }
        // Each attempt is allowed 50000 ms. The retry hook ends the request on the first failure.
        request.retryPolicy = object : RetryPolicy {

            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // Each upload creates a new request queue through Volley.newRequestQueue and adds the
        // request to it.
        Volley.newRequestQueue(this).add(request)
    }



    /**
     * Links the uploaded file to the record by posting {"id": mInsuranceId, "attachment":
     * fileName} as JSON, and closes the activity only when the reply has status 0.
     */
    private fun callSubmiInsuranceName(fileName: String) {
        progressBar.show(this, "Please wait...", R.drawable.ic_form_submit)
        // Logged-in brokers post to the broker endpoint; everyone else, including a session that
        // is not logged in, posts to the client endpoint on the same base.
        val url = if (mSession!!.hasLoging) {
            if (mSession!!.loginType == "broker") {
                "https://${mSession!!.userBrokerDomain+mSession!!.hostingPath}" + Config.UPLOAD_INSURANCE_IMAGE_BROKER
            } else {
                "https://${mSession!!.userBrokerDomain+mSession!!.hostingPath}" + Config.UPLOAD_INSURANCE_IMAGE_CLIENT
            }
        } else {
            "https://${mSession!!.userBrokerDomain+mSession!!.hostingPath}" + Config.UPLOAD_INSURANCE_IMAGE_CLIENT
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", mInsuranceId)
            jsonObject.put("attachment", fileName)
            val jsonObjectRequest: JsonObjectRequest =
                    object : JsonObjectRequest(
                            Method.POST,
                            url,
                            jsonObject,
                            Response.Listener { response ->
                                progressBar.dialog.dismiss()
                                try {
                                    if (response.optInt("status") == 0) {
                                        UtilityKotlin.onSnackSuccess(
                                                image_layout,
                                                "Successfully uploaded!",
                                                this
                                        )
                                        // The activity closes only when the server reports status
                                        // 0, once the message has been seen.
                                        image_layout.postDelayed({ finish() }, 2000)
                                    } else {
                                        progressBar.dialog.dismiss()
                                        UtilityKotlin.onSnackFailure(
                                                image_layout,
                                                response.optString("error"),
                                                this
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            },
                            Response.ErrorListener { error ->
                                progressBar.dialog.dismiss()
                                // A server error body is read for its "error" field; a body that
                                // is not JSON is only logged, so no message appears.
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    val response =
                                            String(error.networkResponse.data)
                                    try {
                                        UtilityKotlin.onSnackFailure(image_layout, JSONObject(response).optString("error"), this)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }

                                } else if (error is NoConnectionError) {
                                    UtilityKotlin.showSnack(
                                            this,
                                            getString(R.string.no_internet)
                                    )
                                } else {
                                    // e.g. a timeout: no answer to show, but the submit failed
                                    UtilityKotlin.onSnackFailure(image_layout, getString(R.string.txt_error_please_try_again_later), this)
                                }
                            }) {
                        override fun getHeaders(): Map<String, String> {
                            val headers = HashMap<String, String>()
                            headers["User-Agent"] = "MintApp"
                            // Unlike the upload, this request sends no Referer header, and a null
                            // session throws at the !! when Volley asks for headers.
                            headers["cookie"] =
                                    "connect.sid=" + mSession!!.serverToken.toString() + "; c_ux=" + mSession!!.serverTokenID
                            return headers
                        }
                    }
            jsonObjectRequest.retryPolicy = object : RetryPolicy {

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                // A 401 on retry shows the session-expired dialog keyed "sessionExpired" and stops
                // retrying.
                override fun retry(error: VolleyError) {
                    if (error.networkResponse?.statusCode == 401) {
                        (application as AppApplication).showCommonDailog(
                                this@InsuranceUploadActivity,
                                getString(R.string.txt_session_expired),
                                getString(R.string.txt_please_login_again_for_continue),
                                "sessionExpired"
                        )
                    }
                    throw error
                }
            }
            // Like the upload, this submit runs on a new request queue.
            Volley.newRequestQueue(this).add(jsonObjectRequest)
        } catch (ex: Exception) {
            // An exception while building the body or the request is only logged.
            ex.printStackTrace()
        }
    }
}
