/*
 * Maps the splash screen kinds No, Popup and Loader to the integers 0 to 2.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFSplashscreenType(val value: Int) {
    No(0),
    Popup(1),
    Loader(2)
}
