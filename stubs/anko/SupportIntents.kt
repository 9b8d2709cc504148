// Stand-in for Anko's support-library helpers (not served by any registry): only the
// Fragment.startActivity<T>() that the app calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment

inline fun <reified T : Activity> Fragment.startActivity() = startActivity(Intent(activity, T::class.java))
