/*
 * Gson reply model whose result field maps to a CampaignsContext.
 */
package com.obnenor.gandalf.network.model

import com.obnenor.gandalf.model.CampaignsContext
import com.google.gson.annotations.SerializedName

class ContextResponse {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var context: CampaignsContext = CampaignsContext()
}
