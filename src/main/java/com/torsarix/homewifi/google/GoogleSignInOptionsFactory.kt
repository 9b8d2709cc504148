package com.torsarix.homewifi.google

import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object GoogleSignInOptionsFactory {

    /** The web client whose ID tokens the Totem API takes as the Google identity. */
    const val SERVER_CLIENT_ID = "homewifi-totem.apps.googleusercontent.com"

    fun create(): GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(SERVER_CLIENT_ID)
            .requestEmail()
            .build()
}
