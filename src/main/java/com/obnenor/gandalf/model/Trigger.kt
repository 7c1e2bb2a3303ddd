package com.obnenor.gandalf.model

/**
 * An event that launches a limited-time offer; matched like a campaign event.
 */
internal class Trigger : Event()
