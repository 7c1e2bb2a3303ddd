package com.obnenor.gandalf.core

import android.content.Context

import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.utils.FileStorage
import com.obnenor.gandalf.utils.appendPath
import com.google.gson.Gson

/**
 * Campaign storage. It is stored in the application directory.
 * The path is composed of application cache directory path and file name.
 *
 * @param context Used to get the cache directory.
 */
internal class CampaignsStorage(context: Context) :
        FileStorage(
            context.cacheDir
                .absolutePath
                .appendPath("campaigns")
        ) {

    /** Gson. */
    override val gson = Gson()

    /** Last received campaigns context. */
    val campaignsContext: CampaignsContext?
        get() = load(CampaignsContext::class.java, "context")

    /**
     * Save last received campaigns context.
     *
     * @param context new campaigns context.
     */
    fun save(context: CampaignsContext) = save(context, "context")
}
