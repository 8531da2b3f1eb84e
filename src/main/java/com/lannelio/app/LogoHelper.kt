/*
 * Loads a bundled image sized to a maximum on-screen width. It first reads only the image bounds.
 * It then decodes with a power-of-two sample size that keeps the result at least twice the target.
 * Finally it filters the result down to the exact width. A failed bounds read or decode falls back
 * to setImageResource.
 */
package com.lannelio.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

object LogoHelper {
    /**
     * Decodes a bundled logo downsampled to at most [maxWidthDp] wide and sets it directly on the ImageView.
     * Falls back to the plain resource when the image cannot be decoded.
     */
    fun loadSharpLogo(imageView: ImageView, resId: Int, maxWidthDp: Float) {
        val density = imageView.resources.displayMetrics.density
        // Coerced to at least 1 so the later scaling never targets zero pixels.
        val maxWidthPx = (maxWidthDp * density).toInt().coerceAtLeast(1)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(imageView.resources, resId, bounds)
        val srcW = bounds.outWidth
        val srcH = bounds.outHeight
        if (srcW <= 0 || srcH <= 0) {
            imageView.setImageResource(resId)
            return
        }
        // Keeps the aspect ratio at the target width: a 1000x500 source with a 300 px target gives
        // 150.
        val targetHeight = (maxWidthPx.toFloat() * srcH / srcW).toInt().coerceAtLeast(1)
        val decodeOpts = BitmapFactory.Options().apply {
            // Turning off density scaling keeps the decoded size tied to srcW and srcH divided by
            // the sample size.
            inScaled = false
            inPreferredConfig = Bitmap.Config.ARGB_8888
            // Asking for twice the target leaves spare pixels for the filtered downscale below.
            inSampleSize = calculateInSampleSize(srcW, srcH, maxWidthPx * 2, targetHeight * 2)
        }
        var bitmap = BitmapFactory.decodeResource(imageView.resources, resId, decodeOpts)
        if (bitmap == null) {
            imageView.setImageResource(resId)
            return
        }
        if (bitmap.width > maxWidthPx) {
            val h = (bitmap.height * (maxWidthPx.toFloat() / bitmap.width)).toInt().coerceAtLeast(1)
            // Filtering is on, so the spare pixels are blended into a smooth downscale.
            val scaled = Bitmap.createScaledBitmap(bitmap, maxWidthPx, h, true)
            // createScaledBitmap may hand back the same object when no resize is needed, so only a
            // distinct source is recycled.
            if (scaled != bitmap) {
                bitmap.recycle()
            }
            bitmap = scaled
        }
        imageView.setImageBitmap(bitmap)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private fun calculateInSampleSize(srcW: Int, srcH: Int, reqW: Int, reqH: Int): Int {
        var sample = 1
        if (srcH > reqH || srcW > reqW) {
            val halfH = srcH / 2
            val halfW = srcW / 2
            // Doubles while both halved sizes still reach the request. For a 2000x1000 source and
            // a 600x300 request, 1000x500 passes and the sample becomes 2. Then 500x250 fails, so
            // 2 is returned and 1000x500 is decoded.
            while (halfH / sample >= reqH && halfW / sample >= reqW) {
                sample *= 2
            }
        }
        return sample
    }
}
