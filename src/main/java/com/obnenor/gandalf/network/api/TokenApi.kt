/*
 * Declares how a token is first obtained and later reissued.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** JSON-RPC "getToken" and "reissueToken", posted to the server's base URL. */
interface TokenApi {

    /**
     * No Authorization header, since this call obtains the first token.
     */
    @POST(".")
    fun getToken(@Body payload: JSONRPCPayload): Observable<TokenResponse>

    /**
     * Sends the current token to obtain a replacement, as AuthorizationManager does after an
     * invalid-token rejection.
     */
    @POST(".")
    fun reissueToken(
        @Header("Authorization") authorization: String,
        @Body payload: JSONRPCPayload
    ): Observable<TokenResponse>
}
