/*
 * Contract extending ICampaign with an LtoContext and an offer name.
 */
package com.obnenor.gandalf.model

interface LtoCampaign : ICampaign {
    val ltoContext: LtoContext
    val offerName: String
}
