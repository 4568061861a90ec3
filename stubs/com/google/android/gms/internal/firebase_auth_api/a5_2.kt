// Stand-in for the callback that a picture capture reports to.
package com.google.android.gms.internal.firebase_auth_api

import java.io.File

interface a5_2 {
    fun onSaved(file: File)
    fun onError(exception: Exception)
}
