package com.obnenor.gandalf.utils

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point that Glide's annotation processor would generate; written by hand since no
 * AppGlideModule extends the API, so it hands out Glide's own request manager.
 */
object GlideApp {
    /**
     * JvmStatic lets Java callers write GlideApp.with(context), as with generated code.
     */
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
