/*
 * Declares the analytics store request, sent with the token in the Authorization header.
 */
package com.obnenor.gandalf.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** JSON-RPC "store", posted to the server's base URL. */
interface AnalyticsApi {

    /**
     * "." resolves to the base URL itself. Through the RxJava2 adapter a non-2xx reply arrives as
     * an HttpException error, whose body AnalyticsTracker checks for an invalid token.
     */
    @POST(".")
    fun store(
        @Header("Authorization") authorization: String,
        @Body payload: JSONRPCPayload
    ): Observable<StoreResponse>
}
