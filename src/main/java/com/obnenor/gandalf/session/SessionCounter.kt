/*
 * Counts app sessions in storage, but only once start() has been called. combineLatest pairs
 * session-start events from the tracker with the start signal. It emits nothing until both sources
 * have emitted, so a session start seen before start() is counted when start() fires. After that,
 * each later session start raises both the global and the per-version counter.
 */
package com.obnenor.gandalf.session

import com.obnenor.gandalf.core.GeneralStorage

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

class SessionCounter(
    private val storage: GeneralStorage,
    private val sessionTracker: SessionTracker
) {
    private var startSubject = PublishSubject.create<Boolean>()
    private var isStarted = false

    /**
     * Runs after startSubject and isStarted are initialised, since they are declared above it;
     * moving this block higher would subscribe to an uninitialised subject.
     */
    init {
        init()

    }

    private fun increaseSession() {
        if (isStarted){
            storage.globalSessionCounter++
            storage.sessionsPerVersion++
        }
    }

    private fun init() {
        Observable.combineLatest(observeSessionStart(), startSubject, BiFunction{t1: Boolean, t2: Boolean -> t1 to t2 })
            .subscribe {
                increaseSession()
            }
    }

    private fun observeSessionStart(): Observable<Boolean> {
        return sessionTracker.observeSessionStateChange()
            .filter { it }
    }

    val versionSpecificCounter: Int
        get() = storage.sessionsPerVersion

    fun start(){
        // Guarding here makes startSubject emit at most once, so start() itself can add at most
        // one count.
        if (isStarted) return
        isStarted = true
        startSubject.onNext(true)
    }
}

/** No session has been counted yet. */
internal fun Int.isEmpty() = this == 0

/** Exactly one session has been counted. */
internal fun Int.isFirst() = this == 1
