/*
 * Maps the Custom and Creative screen kinds to the integer values 0 and 1.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class ScreenType(val value: Int) {
    Custom(0),
    Creative(1)
}
