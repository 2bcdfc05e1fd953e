// Stand-in for Firebase KTX's Firebase: the receiver of the Kotlin extensions (Firebase.analytics).
package com.google.firebase.ktx

object Firebase
