/*
 * Login inputs: an email and password, or a Google token.
 */
package com.torsarix.totem.sdk.api.oauth

data class Credential(val username: String, val password: String)

data class GoogleLogin(val googleToken: String)
