@file:JvmName("ErrorResponseKt")

package com.obnenor.gandalf.network.model

/**
 * True only for error code 3; false when error is null.
 */
val ErrorResponse.invalidTokenError: Boolean get() = error?.code == 3
