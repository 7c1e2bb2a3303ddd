/*
 * Params pairing a model name with a list of objects of any type.
 */
package com.obnenor.gandalf.network.model

data class StoreParams(val model: String,
                       val objects: List<Any>) : Params
