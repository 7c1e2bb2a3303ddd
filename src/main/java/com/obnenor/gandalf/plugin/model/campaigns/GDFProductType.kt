/*
 * Maps the Consumable and NonConsumable product kinds to fixed integer values.
 */
package com.obnenor.gandalf.plugin.model.campaigns

enum class GDFProductType(val value: Int) {
    Consumable(0),
    NonConsumable(1)
}
