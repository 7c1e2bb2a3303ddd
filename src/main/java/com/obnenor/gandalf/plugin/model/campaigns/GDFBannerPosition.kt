/*
 * Maps the library BannerPosition onto a plugin enum whose value carries a fixed integer code.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.BannerPosition

enum class GDFBannerPosition(val value: Int) { Top(0), Bottom(1);
    companion object {
        fun from(position: BannerPosition): GDFBannerPosition {
            // There is no else branch, so a new BannerPosition case must be mapped here before
            // this compiles.
            return when (position) {
                BannerPosition.TOP -> Top
                BannerPosition.BOTTOM -> Bottom
            }
        }
    }
}
