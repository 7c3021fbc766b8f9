package no.peldero.core.onboarding

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.DisplayMetrics

import java.io.IOException
import java.io.InputStream

/**
 * Halves in powers of two while both halved sides stay at least the requested size. Example:
 * 4000x3000 with 1000x750 requested gives 4, decoding at 1000x750. Returns 1 when the image
 * already fits.
 */
fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int = options.run {
    val (height: Int, width: Int) = outHeight to outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2

        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}

@Throws(IOException::class)
fun decodeSampledBitmapFromInputStream(stream: InputStream, reqWidth: Int, reqHeight: Int): Bitmap? {
    return BitmapFactory.Options().run {
        // First pass reads only the bounds, then the stream is rewound for the real decode
        inJustDecodeBounds = true
        BitmapFactory.decodeStream(stream, Rect(), this)
        inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
        inJustDecodeBounds = false
        // reset() throws IOException unless the stream supports mark/reset and a mark covers the
        // bytes read by the bounds pass.
        stream.reset()
        BitmapFactory.decodeStream(stream, Rect(), this)
    }
}

fun Activity.getScreenWidth(): Int {
    val size = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(size)
    return size.widthPixels
}
