/*
 * Maps each destination kind, Application or Link, to a fixed integer value.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFDestinationType(val value: Int) {
    Application(0),
    Link(1)
}
