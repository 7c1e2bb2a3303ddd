/*
 * JSON-RPC request envelope with id and method; params takes any Params type, such as TokenParams
 * or StoreParams.
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

class JSONRPCPayload(@SerializedName("id") val id: String,
                     @SerializedName("method") val method: String,
                     @SerializedName("params") val params: Params? = null,
                     @SerializedName("jsonrpc") val version: String = "2.0")
