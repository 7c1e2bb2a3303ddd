package com.obnenor.gandalf.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Follows the host's activities: the app is in the foreground while at least one activity is
 * started. Nothing is reported before [start]; then the current state is emitted, followed by
 * true when the first activity starts and false when the last one stops.
 */
object SessionTracker {
    private var stateSubject = PublishSubject.create<Boolean>()
    private var application: Application? = null
    private var startedActivities = 0
    private var isStarted = false

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Only the step from zero to one reports. Before start the count still moves, so start
            // can emit the right state.
            if (++startedActivities == 1 && isStarted) stateSubject.onNext(true)
        }

        override fun onActivityStopped(activity: Activity) {
            // The guard keeps the count at zero when a stop arrives for an activity started before
            // registration.
            if (startedActivities > 0 && --startedActivities == 0 && isStarted) stateSubject.onNext(false)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Registers the lifecycle callbacks; a new application starts the tracking afresh, with a new
     * stream, so observers of the previous one hear nothing more.
     */
    fun init(application: Application) {
        // The same application again keeps its count and stream. Registering twice would count
        // every event twice.
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(callbacks)
        this.application = application
        stateSubject = PublishSubject.create()
        startedActivities = 0
        isStarted = false
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * A PublishSubject replays nothing, so subscribe before start to hear its first emission.
     */
    fun observeSessionStateChange(): Observable<Boolean> = stateSubject

    /** Begins reporting; repeated calls do nothing. */
    fun start() {
        if (isStarted) return
        isStarted = true
        stateSubject.onNext(startedActivities > 0)
    }
}
