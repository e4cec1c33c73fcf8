package com.common.module.model

// The server's ad data, read and written with Gson.
data class AdDataResponse(
    val changeStatus: ChangeStatus? = null,
) {
    data class ChangeStatus(
        val appLogo: String? = null,
        val description: String? = null,
        val buttonText: String? = null,
        val playStoreUrl: String? = null,
    )
}
