/*
 * A relay activity that sets no layout. On its first creation it launches either the camera or the
 * gallery picker, turns the answer into a Uri, returns it to its caller and finishes. Camera
 * pictures arrive as a bitmap extra and are written as JPEG files into a camera subfolder of the
 * cache, which clearCache empties; gallery picks pass on their own Uri. showImagePickerOptions
 * offers the two choices in a dialog and reports the pick to a PickerOptionListener, whose
 * implementer then starts this activity with the matching option.
 */
package lorvabex.utils.customView

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import tvs.moneycount.R
import java.io.File
import java.io.FileOutputStream

/**
 * Picks an image from the camera (extra image_picker_option = 0) or the gallery (1) and returns
 * RESULT_OK with the image's Uri in the extra "path".
 */
class ImagePickerActivity : AppCompatActivity() {

    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation, such as a rotation, the picker has already been launched, so it is
        // not started twice; its result still arrives in onActivityResult.
        if (savedInstanceState != null) return
        // Only option 0 opens the camera. Option 1, any other value, or a missing extra (read as
        // -1) opens the gallery.
        if (intent.getIntExtra("image_picker_option", -1) == 0) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA)
        } else {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri? = null
        if (resultCode == RESULT_OK && requestCode == CAMERA) {
            // The camera app returns its picture as a bitmap; it is kept in the cache folder.
            val bitmap = data?.extras?.get("data") as Bitmap?
            if (bitmap != null) {
                // The file is named by the current time in milliseconds, so each camera pick gets
                // its own file.
                val file = File(cacheFolder(this), "${System.currentTimeMillis()}.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                uri = Uri.fromFile(file)
            }
        } else if (resultCode == RESULT_OK && requestCode == GALLERY) {
            uri = data?.data
        }
        // A cancelled picker, a missing bitmap or a missing data Uri all end in RESULT_CANCELED
        // with no extra.
        if (uri != null) setResult(RESULT_OK, Intent().putExtra("path", uri)) else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val CAMERA = 1
        private const val GALLERY = 2

        private fun cacheFolder(context: Context): File = File(context.cacheDir, "camera").apply { mkdirs() }

        @JvmStatic
        fun showImagePickerOptions(context: Context, listener: PickerOptionListener) {
            AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.image_picker_title))
                    .setItems(arrayOf(context.getString(R.string.image_picker_camera), context.getString(R.string.image_picker_gallery))) { _, which ->
                        if (which == 0) listener.onTakeCameraSelected() else listener.onChooseGallerySelected()
                    }
                    .show()
        }

        /** Deletes the pictures an earlier camera pick left in the cache folder. */
        @JvmStatic
        fun clearCache(context: Context) {
            cacheFolder(context).listFiles()?.forEach { it.delete() }
        }
    }
}
