package callbacks

import futures.FutureCallback
import recorder.EncoderSession
import recorder.SessionState

/** Marks the session ready when its configuration succeeds, or released when it fails. */
class SessionCallback(val kind: Int, private val session: EncoderSession) : FutureCallback {
    override fun onSuccess(obj: Any?) {
        session.state = SessionState.READY
        session.readyCompleter?.set(obj)
    }

    override fun onFailure(th: Throwable?) {
        session.state = SessionState.RELEASED
        session.readyCompleter?.setException(th!!)
        session.releasedCompleter?.set(null)
    }
}
