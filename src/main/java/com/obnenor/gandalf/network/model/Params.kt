package com.obnenor.gandalf.network.model

/**
 * Marks the classes that can be sent as JSON-RPC params.
 */
interface Params
