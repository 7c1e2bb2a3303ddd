/*
 * Hands out an auth token through callbacks, returning the stored token when present and otherwise
 * fetching one from the network client. Calls that arrive while a fetch is LOADING join one
 * callback list, so only the first starts a network call and every queued callback gets the same
 * result. Responses are observed on the Android main thread, where processTokenResponse resets
 * state, stores any new token and drains the list. After shouldReissueToken marks the stored
 * token, fetchAuthorizationToken asks the client to reissue it instead of returning it.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.isEmpty
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.HttpException

class AuthorizationManager(
    var client: NetworkClient,
    private val storage: GeneralStorage,
    val config: GandalfConfig,
    sessionCounter: SessionCounter
) {
    /**
     * Cleared only on a successful response, so after a failed reissue the next fetch tries again.
     */
    private var shouldReissueToken = false
    private val callbacks = CopyOnWriteArrayList<(Result<String>) -> Unit>()

    @Volatile
    private var state = State.IDLE
    private val currentToken get() = storage.authToken

    init {
        // Clears the token when the session counter reports empty, and also when the stored
        // language is unset or differs from the configured one, saving the new language first.
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            resetToken()
        }

        if (storage.languageConfig.isEmpty() || storage.languageConfig != config.language) {
            storage.languageConfig = config.language
            resetToken()
        }
    }

    private fun getNewToken(callback: (Result<String>) -> Unit, reissue: Boolean) {
        // Queued before the state check, so a call arriving during LOADING just waits for the
        // running request's result.
        callbacks.add(callback)
        if (state == State.LOADING) {
            return
        }
        state = State.LOADING

        if (reissue) {
            reissueToken()
        } else {
            requestToken()
        }
    }

    private fun getToken(callback: (Result<String>) -> Unit) = with(currentToken) {
        if (isNotEmpty()) {
            callback(Result.success(this))
        } else {
            // The token is empty in this branch, so reissue is false and a plain request is made.
            getNewToken(callback, isNotEmpty())
        }
    }

    private fun onFailure(error: Throwable) {
        callbacks.forEach { it(Result.failure(error)) }
        callbacks.clear()
    }

    private fun onSuccess(token: String) {
        shouldReissueToken = false
        storage.authToken = token
        callbacks.forEach { it(Result.success(token)) }
        callbacks.clear()
    }

    @Throws(IOException::class)
    private fun processTokenResponse(result: Result<TokenResponse>, requestPayload: JSONRPCPayload? = null) {
        // Back to IDLE before callbacks run, so a callback may start a new fetch.
        state = State.IDLE
        when {
            result.isSuccess -> result.getOrThrow().token?.also {
                onSuccess(it)
            } ?: onFailure(IllegalStateException("Illegal state: token is empty."))
            else -> onFailure(
                ((result.exceptionOrNull() as? HttpException)?.response()?.errorBody())?.let {
                    // An HTTP error becomes a message with its error body and the serialized
                    // request payload; other errors pass through unchanged.
                    Exception("Error: ${it.string()}. RequestBody: ${Gson().toJson(requestPayload)}")
                } ?: result.exceptionOrNull() ?: IllegalStateException("Unknown error")
            )
        }
    }

    private fun reissueToken() {
        client.reissueToken(currentToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { processTokenResponse(Result.success(it)) },
                { error ->
                    processTokenResponse(
                        Result.failure(error),
                        tokenReissueRequestPayload()
                    )
                }
            )
    }

    private fun requestToken() {
        client
            .requestToken(config)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { processTokenResponse(Result.success(it)) },
                { error ->
                    processTokenResponse(
                        Result.failure(error),
                        tokenRequestPayload(config)
                    )
                }
            )
    }

    fun resetToken() = storage.removeAuthToken()

    /**
     * Marks the token for reissue if it is not empty and equals the current token.
     * @param [token] the token to compare with the current one.
     * */
    fun shouldReissueToken(token: String) {
        // Only the currently stored token can be marked; a different or empty token clears the
        // flag.
        shouldReissueToken = !token.isNullOrEmpty() && token == currentToken
    }

    fun fetchAuthorizationToken(callback: (Result<String>) -> Unit) {
        if (shouldReissueToken) {
            getNewToken(callback, currentToken.isNotEmpty())
        } else {
            getToken(callback)
        }
    }

    enum class State {
        IDLE,
        LOADING
    }
}
