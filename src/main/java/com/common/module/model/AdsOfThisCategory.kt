/*
 * Holds one app's logo and name, both nullable, defaulting to null.
 */
package com.common.module.model

data class AdsOfThisCategory(
    val appLogo: String? = null,
    val appName: String? = null,
)
