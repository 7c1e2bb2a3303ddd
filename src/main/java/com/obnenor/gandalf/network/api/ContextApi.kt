/*
 * Declares the request that fetches the campaigns context, authorised by the token header.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.ContextResponse
import com.obnenor.gandalf.network.model.JSONRPCPayload

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** JSON-RPC "getContext", posted to the server's base URL. */
interface ContextApi {

    /**
     * "." resolves to the base URL; non-2xx replies surface as HttpException errors on the
     * Observable.
     */
    @POST(".")
    fun getCampaignsContext(
        @Header("Authorization") authorization: String,
        @Body payload: JSONRPCPayload
    ): Observable<ContextResponse>
}
