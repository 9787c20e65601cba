// Stand-in for Firebase Messaging's intent-handling service (obfuscated name i): it keeps the action of each
// intent it handles.
package com.google.firebase.messaging

import android.content.Intent

open class i {
    val handledActions = ArrayList<String?>()

    open fun handleIntent(intent: Intent?) {
        handledActions.add(intent!!.action)
    }
}
