package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.isEmpty
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.HttpException

/** Loads campaigns from the server. */
/**
 * To get campaign context to display in the app, load campaigns from the server.
 * This loader will check if the token is invalid, and then attempt to get a fresh token.
 * After that the loading will be retried.
 *
 * @param client [NetworkClient] that has permission to make requests to the server.
 * @param authManager [AuthorizationManager] to get authorization token from.
 * @param sessionCounter Session counter.
 * @param user [User] to get list of used campaigns.
 */
internal class CampaignsLoader(
    var client: NetworkClient,
    private val authManager: AuthorizationManager,
    private val sessionCounter: SessionCounter,
    private val user: User
) {
    /** Loading state. */
    enum class State {
        /** Loader is idle. */
        IDLE,

        /** Loader is in process of requesting campaigns. */
        LOADING
    }

    /** Callback to be invoked when campaigns are loaded. */
    var onCampaignsLoaded: ((CampaignsContext) -> Unit)? = null

    /** Current state. */
    @Volatile
    private var state = State.IDLE

    /**
     * A version-specific counter that is still empty marks the first run, so used default campaign
     * types from an earlier run are cleared before any request sends them.
     */
    init {
        val isFirstRun = sessionCounter.versionSpecificCounter.isEmpty()

        if (isFirstRun)
            user.resetUsedDefaultCampaignTypes()
    }

    /**
     * Called if there was a problem while loading the campaigns. This method will check the
     * response body for an error. If the error states that the token is invalid, attempt
     * loading again.
     *
     * @param token Currently used token.
     * @param response Response body.
     */
    private fun processErrorResponse(token: String, response: ResponseBody?) {
        // A missing or unparsable error body leaves error null, which is treated like any other
        // failure and ends loading.
        val error = response
            ?.string()
            ?.let { Gson().parseJsonString(it, ErrorResponse::class.java) }

        // An invalid-token error is retried with a fresh token; any other HTTP error returns the
        // loader to IDLE without a retry.
        if (error?.invalidTokenError == true) {
            // The rejected token is passed so the manager can reissue it before the next fetch.
            // Retries have no limit, so a server that keeps rejecting tokens keeps the loader
            // busy.
            authManager.shouldReissueToken(token)
            reloadCampaigns()
            return
        }

        state = State.IDLE
    }

    /**
     * Load new token and attempt to reload campaigns.
     */
    // reloadCampaigns -> requestCampaigns -> reloadCampaigns -> ...
    private fun reloadCampaigns() {
        // State stays LOADING through the token fetch and the request, so concurrent load calls
        // are ignored until a result or error arrives.
        authManager.fetchAuthorizationToken { result ->
            result.fold(
                { token ->
                    requestCampaigns(token)
                },

                { error ->
                    Logger.logError("Failed to fetch authorization token.", error)
                    state = State.IDLE
                }
            )
        }
    }

    /**
     * Load campaigns.
     *
     * @param token Authorization token
     */
    private fun requestCampaigns(token: String) {
        client
            .requestCampaigns(token, campaignTypes = user.usedDefaultCampaignTypes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { context ->
                    onCampaignsLoaded?.invoke(context)
                    // IDLE is set after the callback runs, so a load call made from inside the
                    // callback is still ignored.
                    state = State.IDLE
                },

                { error ->
                    when (error) {
                        is HttpException -> {
                            processErrorResponse(token, error.response()?.errorBody())
                        }

                        else -> {
                            // Non-HTTP errors, such as network failures, are logged and never
                            // retried.
                            Logger.logError("Failed to request context.", error)
                            state = State.IDLE
                        }
                    }
                }
            )
    }

    /**
     * Load campaigns if loading is not already in progress.
     */
    fun load() {
        // The check and the write that follows are not atomic, so two threads calling at once can
        // both start loading.
        if (state == State.LOADING)
            return

        state = State.LOADING
        reloadCampaigns()
    }
}
