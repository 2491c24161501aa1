// Stand-in for com.github.dhaval2404:imagepicker, which no registry here serves, with the calls HomeFragment
// makes. The intent opens ImagePickerActivity, which lets the user pick one image of the given types through
// the system's picker and answers RESULT_OK with the Uri of a copy within maxResultSize, compressed to about
// the given size in KB, or RESULT_ERROR with a message that getError returns.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.ByteArrayOutputStream
import java.io.File

class ImagePicker private constructor(fragment: Fragment) {

    private val intent = Intent(fragment.requireContext(), ImagePickerActivity::class.java)

    fun compress(maxSize: Int) = apply { intent.putExtra("maxKb", maxSize) }

    fun maxResultSize(width: Int, height: Int) = apply { intent.putExtra("maxWidth", width).putExtra("maxHeight", height) }

    /** Only the gallery is offered: there is no camera source here. */
    fun galleryOnly() = this

    fun galleryMimeTypes(mimeTypes: Array<String>) = apply { intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes) }

    fun createIntent(onResult: (Intent) -> Unit) = onResult(intent)

    companion object {
        const val RESULT_ERROR = 64

        fun with(fragment: Fragment) = ImagePicker(fragment)

        fun getError(data: Intent?): String = data?.getStringExtra("error") ?: "选择图片出错"
    }
}

class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
            startActivityForResult(pick, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                setResult(RESULT_OK, Intent().setData(copy(uri)))
            } catch (e: Exception) {
                setResult(ImagePicker.RESULT_ERROR, Intent().putExtra("error", e.message))
            }
        }
        finish()
    }

    private fun copy(uri: Uri): Uri {
        val picked = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: error("无法读取所选图片")
        val scale = minOf(
            1f,
            intent.getIntExtra("maxWidth", Int.MAX_VALUE) / picked.width.toFloat(),
            intent.getIntExtra("maxHeight", Int.MAX_VALUE) / picked.height.toFloat()
        )
        val bitmap = Bitmap.createScaledBitmap(picked, (picked.width * scale).toInt(), (picked.height * scale).toInt(), true)
        val maxBytes = intent.getIntExtra("maxKb", 0) * 1024
        val out = ByteArrayOutputStream()
        var quality = 100
        do {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (maxBytes > 0 && out.size() > maxBytes && quality > 0)
        val file = File(cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        file.writeBytes(out.toByteArray())
        return Uri.fromFile(file)
    }
}
