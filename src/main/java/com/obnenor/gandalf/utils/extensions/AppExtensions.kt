/*
 * Starts background warm-up work: an image fetch into Glide's caches and a web page load in a
 * throwaway WebView.
 */
package com.obnenor.gandalf.utils.extensions

import android.content.Context
import android.webkit.WebView
import com.obnenor.gandalf.utils.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

fun Context.preloadImage(url: String?) {
    val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

    GlideApp
        .with(this)
        .asBitmap()
        .load(url)
        .apply(options)
        .submit()
}

/**
 * observeOn moves the subscriber to the main thread, where the WebView must be created; the view
 * is not kept after the call.
 */
fun Context.preloadWebPage(url: String) {
    Observable.just(true)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            WebView(this).loadUrl(url)
        }
}
