/*
 * Loads a badge image from a URL into an ImageView with Glide. An asset file is read as the image
 * shown when loading fails.
 */
package com.obnenor.gandalf.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.obnenor.gandalf.utils.GlideApp
import com.obnenor.gandalf.utils.Logger
import com.bumptech.glide.signature.ObjectKey

internal class LtoBadgePresenter {
    companion object {
        fun presentBadgeImage(context: Context, imageView: ImageView, imageUrl: String?, placeholder: String?) {
            var placeholderDrawable: Drawable? = null
            try {
                // A null or missing placeholder throws here; the error is logged and the error
                // drawable stays null.
                placeholderDrawable = context.assets.open(placeholder).use {
                    Drawable.createFromStream(it, null)
                }
            } catch (e: Exception) {
                Logger.logError("Can't find placeholder image file: $placeholder", e)
            }

            GlideApp.with(context)
                .asBitmap()
                .load(imageUrl)
                .error(placeholderDrawable)
                .signature(ObjectKey(imageUrl ?: ""))
                .into(imageView)
        }
    }
}
