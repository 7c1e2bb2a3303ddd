/*
 * A minimal Glide target that reports a fixed size at once and keeps only the request Glide
 * assigns to it. Every other lifecycle hook is empty, so subclasses supply just onResourceReady.
 */
package com.obnenor.gandalf.presenter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target

abstract class CustomBitmapTarget(
    private val width: Int = Target.SIZE_ORIGINAL,
    private val height: Int = Target.SIZE_ORIGINAL
) : Target<Bitmap> {

    private var request: Request? = null

    override fun getRequest(): Request? = request

    /**
     * The size defaults to SIZE_ORIGINAL, so Glide loads the image at its own size.
     */
    override fun getSize(cb: SizeReadyCallback) = cb.onSizeReady(width, height)

    override fun onDestroy() {}

    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onLoadStarted(placeholder: Drawable?) {}

    override fun onStart() {}

    override fun onStop() {}

    override fun removeCallback(cb: SizeReadyCallback) {}

    override fun setRequest(request: Request?) {
        this.request = request
    }
}
