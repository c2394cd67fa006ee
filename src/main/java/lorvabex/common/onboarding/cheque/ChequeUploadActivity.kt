/*
 * Lets the user capture or pick a cheque image, shrinks it, uploads it as a multipart POST, and
 * hands the updated document JSON back to the calling screen. onCreate first copies the launching
 * intent's extras into fields, then wires the buttons. The upload button asks for camera and
 * storage permissions through Dexter and then opens ImagePickerActivity. The picker's result URI
 * is decoded, scaled and shown, and its compressed size is kept in photoSizeIn, which the save
 * button checks before uploading. A successful upload either finishes with result code 2 or, when
 * the session's exchange value is "3", first posts the document details through
 * callSubmitMfuDocApi.
 */
package lorvabex.common.onboarding.cheque

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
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
import lorvabex.common.onboarding.DocSubmitActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import lorvabex.utils.customView.ImagePickerActivity
import lorvabex.utils.volleyCustom.VolleyMultipartRequest

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_cheque_upload.*

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

class ChequeUploadActivity : AppCompatActivity() {
    private var mDomainName = ""
    private var mIInId = ""
    private var mAppId = ""
    /**
     * Raw JSON text taken from the "docs" and "resultData" extras; getDataFromBundle parses them
     * into mDocsObject and mDocumentObject.
     */
    private lateinit var mDocs: String
    private lateinit var mDocsCan: String
    /**
     * The document entry handed back to the caller under "DOCS": a successful upload sets
     * isSubmitted and image on it, and callSubmitMfuDocApi reads documentType and mfuDocumentType
     * from it.
     */
    private lateinit var mDocsObject: JSONObject
    /**
     * Read only for its canNumber field, which callSubmitMfuDocApi forwards.
     */
    private lateinit var mDocumentObject: JSONObject
    /**
     * All original extras, copied onto the result intent so the caller gets its own inputs back
     * along with DOCS.
     */
    private lateinit var mBundle: Bundle
    var mRequestCount = 0
    var mSession: AppSession? = null
    val progressBar = CustomProgressBar()
    /**
     * Size in whole kilobytes of the last loaded image after JPEG compression at quality 50; stays
     * 0 until an image is loaded.
     */
    var photoSizeIn = 0
    /**
     * Assigned only in onActivityResult; the save button reads it only after cheque_image has a
     * drawable.
     */
    private lateinit var galleryBit: Bitmap
    /**
     * Request code shared by the camera and gallery launches, so onActivityResult handles both the
     * same way.
     */
    private val IMAGE = 100
    private var db: ApiDataBase? = null
    /**
     * Records one API exchange in the local database on the disk executor so the main thread is
     * not blocked; db must already be set, which onCreate does before any request can run.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val mApiList = ApiDataModel(url, req, res, "Cheque Upload ", dateTime, endPoint)
        AppExecutors.getInstance().diskIO().execute { db!!.apiDao().insertApiData(mApiList) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cheque_upload)
        db = ApiDataBase.getInstance(applicationContext)
        // Must run before any click, because the upload and document calls read mSession,
        // mDomainName, mAppId and the parsed JSON fields it fills.
        getDataFromBundle()
        setListener()
        ImagePickerActivity.clearCache(this)
    }

    /**
     * Builds the uid and levelNo pair sent as the selectedUser query value. A logged-in broker
     * acts for the client held in AppApplication.mJsonObjectClient; anyone else uses the session's
     * own values.
     */
    private fun getSelectedUser(): JSONObject {
        val selectedUser = JSONObject()
        try {
            val uid = (if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else mSession!!.uid)
            val levelNo: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("levelNo")
            } else mSession!!.levelNo
            selectedUser.put("uid", uid)
            selectedUser.put("levelNo", levelNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return selectedUser
    }

    private fun getDataFromBundle() {
        mSession = AppSession.getInstance(this)
        db = ApiDataBase.getInstance(applicationContext)
        // Without a "domain_name" extra, the session's broker domain is used as the host for both
        // requests.
        mDomainName = if (intent != null && intent.hasExtra("domain_name")) intent.getStringExtra("domain_name")!! else mSession!!.userBrokerDomain
        mIInId = if (intent != null && intent.hasExtra("iinid")) intent.getStringExtra("iinid")!! else ""
        mDocs = if (intent != null && intent.hasExtra("docs")) intent.getStringExtra("docs")!! else ""
        mDocsCan = if (intent != null && intent.hasExtra("resultData")) intent.getStringExtra("resultData")!! else ""
        // An absent "docs" or "resultData" extra leaves an empty string, which is not valid JSON,
        // so the JSONObject constructor throws uncaught; callers must pass both as JSON text.
        mDocsObject = JSONObject(mDocs)
        mDocumentObject = JSONObject(mDocsCan)
        mBundle = intent.extras!!
        // The "appid" extra is required; the !! throws if it is missing.
        mAppId = intent.getStringExtra("appid")!!
    }

    private fun setListener() {
        btn_upload_cheque.setOnClickListener { onImageUploadClick() }
        btn_save_cheque.setOnClickListener {
            // A null drawable means no image has been picked yet, so galleryBit may still be
            // uninitialised and the upload is blocked.
            if (cheque_image.drawable == null) {
                UtilityKotlin.onSnackFailureWithoutAction(cheque_image, "Upload Image First", this@ChequeUploadActivity)
            } else {
                // The limit is in the same kilobytes as photoSizeIn: for example 153,000 bytes /
                // 1024 = 149, which passes, while 154,000 bytes gives 150, which also passes at
                // the boundary.
                if (photoSizeIn <= 150) {
                    uploadSignatureBitmapApi(galleryBit)
                } else {
                    UtilityKotlin.onSnackFailure(iv_cheque_back, "Please select image less than 150kb", this@ChequeUploadActivity)
                }
            }
        }
        iv_cheque_back.setOnClickListener { onBackPressed() }
    }

    private fun onImageUploadClick() {
        // Both permissions are requested together, and the picker opens only when every one of
        // them is granted.
        Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                if (report.areAllPermissionsGranted()) {
                    showImagePickerOptions()
                }
                // Checked separately from the granted case, so a permanently denied permission
                // leads to the settings dialog instead of the picker.
                if (report.isAnyPermissionPermanentlyDenied) {
                    showSettingsDialog()
                }
            }

            // Continues straight to the system prompt without showing a rationale of its own.
            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                token.continuePermissionRequest()
            }
        }).check()
    }

    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    // Showing Alert to Open Settings
    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_permission_title))
        builder.setMessage(getString(R.string.dialog_permission_message))
        builder.setPositiveButton(getString(R.string.go_to_settings)) { dialog: DialogInterface, _: Int ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Request code 101 matches neither IMAGE nor anything else in onActivityResult, so
        // returning from settings only reveals image_layout.
        startActivityForResult(intent, 101)
    }

    /*
     * Launching camera app to capture image
     */
    fun launchCameraIntent() {
        val intent = Intent(this@ChequeUploadActivity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)
        startActivityForResult(intent, IMAGE)
    }

    /*
     * Launching gallery app to pick image from phone gallery
     */
    fun launchGalleryIntent() {
        val intent = Intent(this@ChequeUploadActivity, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)
        startActivityForResult(intent, IMAGE)
    }

    /*
     * Handle the Activity Result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every request and result code, including cancelled picks, before the IMAGE
        // check.
        findViewById<LinearLayout>(R.id.image_layout).visibility = View.VISIBLE
        if (requestCode == IMAGE && resultCode == RESULT_OK) {
            // ImagePickerActivity returns the chosen image's URI under the "path" extra; a missing
            // URI leaves the screen unchanged.
            val uri = data?.getParcelableExtra<Uri>("path")
            if (uri != null) {
                try {
                    galleryBit = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                    var imageHeight = galleryBit.height
                    var imageWidth = galleryBit.width
                    // The first matching band sets the scale percentage, and each dimension is
                    // divided by 100 before multiplying, so remainders are dropped. Example:
                    // height 2800, width 1800 fails every band up to "height > 2500", so it is
                    // scaled to 50%, giving 1400 by 900; 6000 by 4000 hits the first band and
                    // becomes 1200 by 800.
                    if (imageHeight > 5000 || imageWidth > 5000) {
                        imageHeight = (imageHeight / 100) * 20
                        imageWidth = (imageWidth / 100) * 20
                    } else if (imageHeight > 4000 || imageWidth > 4000) {
                        imageHeight = (imageHeight / 100) * 25
                        imageWidth = (imageWidth / 100) * 25
                    } else if (imageHeight > 4000 || imageWidth > 3500) {
                        imageHeight = (imageHeight / 100) * 30
                        imageWidth = (imageWidth / 100) * 30
                    } else if (imageHeight > 3500 || imageWidth > 3000) {
                        imageHeight = (imageHeight / 100) * 40
                        imageWidth = (imageWidth / 100) * 40
                    } else if (imageHeight > 3000 || imageWidth > 2500) {
                        imageHeight = (imageHeight / 100) * 45
                        imageWidth = (imageWidth / 100) * 45
                    } else if (imageHeight > 2500 || imageWidth > 2000) {
                        imageHeight = (imageHeight / 100) * 50
                        imageWidth = (imageWidth / 100) * 50
                    } else if (imageHeight > 2500 || imageWidth > 1500) {
                        imageHeight = (imageHeight / 100) * 55
                        imageWidth = (imageWidth / 100) * 55
                    } else if (imageHeight > 2000 || imageWidth > 1500) {
                        imageHeight = (imageHeight / 100) * 60
                        imageWidth = (imageWidth / 100) * 60
                    }
                    // The compressed bytes go only into out; the scaled galleryBit itself is what
                    // gets displayed, measured and uploaded.
                    val out = ByteArrayOutputStream()
                    // Images below every band keep their size but still pass through
                    // createScaledBitmap; non-positive dimensions skip scaling.
                    if (imageHeight > 0 && imageWidth > 0) {
                        galleryBit = Bitmap.createScaledBitmap(galleryBit, imageWidth, imageHeight, true)
                        galleryBit.compress(Bitmap.CompressFormat.JPEG, 70, out)
                    } else {
                        galleryBit.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    }
                    // Any decode or scaling exception is only printed, leaving the earlier preview
                    // and photoSizeIn in place.
                    loadSignatureImage(galleryBit)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows the bitmap, reveals the preview, relabels the upload button, and re-measures
     * photoSizeIn so the save button checks the image now on screen.
     */
    private fun loadSignatureImage(galleryBit: Bitmap) {
        cheque_image.setImageBitmap(galleryBit)
        ivChequePreview.visibility = View.VISIBLE
        btn_upload_cheque.text = getString(R.string.re_upload)
        try {

            //find the size of bitmap of image
            val baos = ByteArrayOutputStream()
            // Compresses at quality 50 purely to measure the byte count; the stream is discarded
            // afterwards.
            galleryBit.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            val photoBytes = baos.toByteArray()
            val photoSize = photoBytes.size
            photoSizeIn = photoSize / 1024
        } catch (ex: IOException) {
        }
    }

    /**
     * Produces the bytes actually uploaded; PNG is lossless, so the quality argument of 80 has no
     * effect on the output.
     */
    private fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    private fun uploadSignatureBitmapApi(bitmap: Bitmap) {
        // The selectedUser JSON text is concatenated directly onto the query string after the
        // host, hosting path and endpoint.
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_SIGN_CHEQUE_UPLOAD_API + "?selectedUser=" + getSelectedUser()
        progressBar.show(this, "Uploading Cheque...", R.drawable.ic_cloud_upload)
        val volleyMultipartRequest: VolleyMultipartRequest = object : VolleyMultipartRequest(Method.POST, url,
                Response.Listener { response ->
                    try {
                        // Dismissed at the start of every response, so the later dismiss calls
                        // repeat it and callSubmitMfuDocApi shows a fresh progress dialog.
                        progressBar.dialog.dismiss()
                        val jsonObject = JSONObject(String(response.data))
                        UtilityKotlin.onSnackSuccess(iv_cheque_back, jsonObject.getString("message"), this)
                        // Status 0 means success; any other status shows the server's message as a
                        // failure snack.
                        if (jsonObject.optInt("status") == 0) {
                            val result = jsonObject.optJSONObject("result")
                            val mApi = result.toString()
                            val dateTime = TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis())
                            // The logged response is the result object's text, which is "null"
                            // when the server sent no result.
                            insertApiData(url, "GET API has REQ in URL", mApi, dateTime, Config.POST_SIGN_CHEQUE_UPLOAD_API)
                            if (result != null) {
                                try {
                                    mDocsObject.put("isSubmitted", true)
                                    mDocsObject.put("image", result.optString("filename"))
                                    // Exchange values "1" and "2" return to the caller at once;
                                    // "3" needs the extra document call first; any other value
                                    // just leaves the success snack showing.
                                    if (mSession!!.exchangeNseBseMfu == "1" || mSession!!.exchangeNseBseMfu == "2") {
                                        val intent = Intent(this, DocSubmitActivity::class.java)
                                        intent.putExtra("domain_name", mDomainName)
                                        intent.putExtra("iinid", mIInId)
                                        intent.putExtra("appid", mAppId)
                                        intent.putExtra("DOCS", mDocsObject.toString())
                                        intent.putExtras(mBundle)
                                        // Result code 2 is the value the caller receives with the
                                        // updated DOCS and the original extras.
                                        setResult(2, intent)
                                        finish()
                                    } else if (mSession!!.exchangeNseBseMfu == "3") {
                                        // Passes the upload result object on, and
                                        // callSubmitMfuDocApi adds its own fields to that same
                                        // object.
                                        callSubmitMfuDocApi(result)
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } else {
                                UtilityKotlin.onSnackSuccess(iv_cheque_back, jsonObject.getString("message"), this)
                                progressBar.dialog.dismiss()
                            }
                        } else {
                            progressBar.dialog.dismiss()
                            UtilityKotlin.onSnackFailure(iv_cheque_back, jsonObject.getString("message"), this)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error: VolleyError ->
            progressBar.dialog.dismiss()
            UtilityKotlin.onSnackFailure(iv_cheque_back, error.message.toString(), this)
        }) {
            // Plain form fields sent alongside the file part; appid ties the upload to the
            // application from the intent.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["fileHandle"] = "1"
                params["appid"] = mAppId
                return params
            }

            override fun getByteData(): Map<String, DataPart>? {
                val params: MutableMap<String, DataPart> = HashMap()
                // The part's file name is the current time in milliseconds with a .png suffix,
                // matching the PNG bytes.
                val imagename = System.currentTimeMillis()
                params["file"] = DataPart("$imagename.png", getFileDataFromDrawable(bitmap))
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                // Session tokens are sent as the connect.sid and c_ux cookies.
                headers["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                val mRefer = mSession!!.userBrokerDomain.toString()
                // Built from the session's broker domain rather than mDomainName, with "api/"
                // removed from the path.
                headers["Referer"] = ("https://" + mRefer + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }
        // Allows 50000 ms per attempt, and because retry always rethrows, the first failure goes
        // straight to the error listener.
        volleyMultipartRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 0
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }
        // A new request queue is created for each upload instead of a shared one.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(volleyMultipartRequest)
    }

    /**
     * Sends the uploaded file's details as JSON to the document-list endpoint and, on status 0,
     * finishes with the same result intent as the direct path.
     */
    private fun callSubmitMfuDocApi(mJsonObject: JSONObject) {
        progressBar.show(this, "Please wait...", R.drawable.ic_form_submit)
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.MFU_UPLOAD_DOC_LIST_API + "?selectedUser=" + getSelectedUser()
        try {
            // Mutates the upload result in place; fileName copies its own "filename" value, and
            // fileHandle is sent as a number here but as the text "1" in the multipart form.
            mJsonObject.apply {
                put("appid", mAppId)
                put("canNumber", mDocumentObject.optString("canNumber"))
                put("fileHandle", 1)
                put("fileName", mJsonObject.optString("filename"))
                put("documentType", mDocsObject.optString("documentType"))
                put("mfuDocumentType", mDocsObject.optString("mfuDocumentType"))
            }

            val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, mJsonObject, Response.Listener { jsonObject: JSONObject ->
                progressBar.dialog.dismiss()
                try {
                    val status = jsonObject.optInt("status")
                    // Success returns to the caller exactly as the exchange "1" and "2" branch
                    // does in uploadSignatureBitmapApi.
                    if (status == 0) {
                        val intent = Intent(this, DocSubmitActivity::class.java)
                        intent.putExtra("domain_name", mDomainName)
                        intent.putExtra("iinid", mIInId)
                        intent.putExtra("appid", mAppId)
                        intent.putExtra("DOCS", mDocsObject.toString())
                        intent.putExtras(mBundle)
                        setResult(2, intent)
                        finish()
                    } else {
                        progressBar.dialog.dismiss()
                        // Failure text comes from the "error" field, not from "message" as in the
                        // upload response.
                        val message = jsonObject.optString("error")
                        UtilityKotlin.onSnackFailure(findViewById(R.id.image_layout), message, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error: VolleyError ->
                progressBar.dialog.dismiss()
                try {
                    // A server reply body is parsed as JSON for its "error" field; a body that is
                    // not JSON throws JSONException and is only printed.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        val volleyError = VolleyError(jsonError)
                        if (volleyError.message != null) {
                            UtilityKotlin.onSnackFailure(findViewById(R.id.image_layout), JSONObject(jsonError).optString("error"), this)
                        }
                    } else if (error is NoConnectionError) {
                        // Shown only when no reply body exists and the failure is a lost
                        // connection; other errors give no feedback.
                        UtilityKotlin.showSnack(this, getString(R.string.no_internet))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }) {
                // Sends the same cookies as the upload but no Referer header.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                    return headers
                }
            }
            // On a 401 this policy raises the session-expired dialog through AppApplication and
            // stops retrying.
            jsonRequest.retryPolicy = object : RetryPolicy {
                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    val statusCode = error.networkResponse?.statusCode
                    if (statusCode == 401) {
                        val mApplication = application as AppApplication
                        mApplication.showCommonDailog(this@ChequeUploadActivity, getString(R.string.txt_session_expired),
                                getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                    }
                    throw error
                }

                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }
            }
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(jsonRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
