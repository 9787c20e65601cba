// Stand-ins for Flutter's key embedder: KeyboardMap.KeyPair and KeyEmbedderResponder, whose a() synthesizes the
// key-up event of a pressed pair. Synthesized events are kept in place of being sent to the engine.
package io.flutter.embedding.android

import android.view.KeyEvent

class KeyboardMap {
    class KeyPair(val physicalKey: Long, val logicalKey: Long)
}

class KeyEmbedderResponder {
    class Synthesized(val isDown: Boolean, val physicalKey: Long, val logicalKey: Long, val timeStamp: Long)

    val synthesized = ArrayList<Synthesized>()

    companion object {
        @JvmStatic
        fun a(responder: KeyEmbedderResponder?, keyPair: KeyboardMap.KeyPair?, event: KeyEvent?) {
            responder!!.synthesized.add(Synthesized(false, keyPair!!.physicalKey, keyPair.logicalKey, event!!.eventTime))
        }
    }
}
