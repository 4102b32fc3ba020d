/*
 * Gson targets for backend JSON, so property names, snake_case included, must match the keys.
 */
package com.pririren.cqyd.data

data class ShortCutEntity(val id: Int, val sort: Int, val text: String, val icon_url: String, val target_url: String)

data class NavTabEntity(val name: String, val path: String, val icon: String)

data class UninstallRateEntity(val lo: String, val rate: Int, val at: Int)
