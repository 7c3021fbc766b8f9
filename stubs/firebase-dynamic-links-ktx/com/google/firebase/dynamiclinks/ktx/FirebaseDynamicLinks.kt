// Stand-in for the Firebase Dynamic Links KTX extension, written from how this project's code
// calls it: Firebase.dynamicLinks hands on to the served FirebaseDynamicLinks.getInstance().
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
