/*
 * Runs an action each time the tracker's session state stream emits true.
 */
package com.obnenor.gandalf.utils.extensions

import com.obnenor.gandalf.session.SessionTracker

inline fun SessionTracker.observeSessionStart(crossinline action: () -> Unit) {
    observeSessionStateChange()
        .filter { state -> state }
        .subscribe { action() }
}
