/*
 * Sends the SDK's JSON-RPC calls to the server at the environment's URL. All calls go through one
 * Retrofit client, which is built on first use and shared by three API interfaces that are also
 * created lazily. Each public method builds its payload with the request factory functions, adds
 * the token where the call needs it and returns the service's Observable.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.network.api.AnalyticsApi
import com.obnenor.gandalf.network.api.ContextApi
import com.obnenor.gandalf.network.api.TokenApi
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import com.obnenor.gandalf.network.model.TokenResponse

import io.reactivex.Observable

import retrofit2.Retrofit

class NetworkClient(private val environment: Environment) {

    companion object {
        /**
         * This value is passed to retry, so a failing call is resubscribed up to three more times,
         * for four attempts in all.
         */
        const val RETRY_ATTEMPTS_NUMBER = 3L
    }

    private val client: Retrofit by lazy {
        RestClientBuilder(environment.url)
            .build()
    }

    private val tokenApi: TokenApi by lazy {
        client.create(TokenApi::class.java)
    }

    private val contextApi: ContextApi by lazy {
        client.create(ContextApi::class.java)
    }

    private val analyticsApi: AnalyticsApi by lazy {
        client.create(AnalyticsApi::class.java)
    }

    /**
     * Prefixes the token with the JWT scheme, so "abc" becomes "JWT abc".
     */
    private fun getAuthorizationHeader(token: String) = "JWT $token"

    fun reissueToken(authToken: String): Observable<TokenResponse> {
        return tokenApi.reissueToken(
            authorization = getAuthorizationHeader(authToken),
            payload = tokenReissueRequestPayload()
        ).retry(RETRY_ATTEMPTS_NUMBER)
    }

    fun requestCampaigns(
        authToken: String,
        campaignTypes: Set<String>
    ): Observable<CampaignsContext> {
        // The given set is sent as the disabled campaign types, and only the inner context of the
        // reply reaches the subscriber.
        return contextApi.getCampaignsContext(
            authorization = getAuthorizationHeader(authToken),
            payload = contextRequestPayload(disabledCampaignTypes = campaignTypes)
        ).retry(RETRY_ATTEMPTS_NUMBER).map { it.context }
    }

    fun requestToken(config: GandalfConfig): Observable<TokenResponse> {
        return tokenApi.getToken(payload = tokenRequestPayload(config)).retry(RETRY_ATTEMPTS_NUMBER)
    }

    fun store(authToken: String, payload: JSONRPCPayload): Observable<StoreResponse> {
        // This call has no retry, so a single failure reaches the subscriber.
        return analyticsApi.store(authorization = authToken, payload = payload)
    }
}
