/*
 * Checks two flow collectors. One stores a downstream exception in a shared Ref and then rethrows
 * it. The other drops values while a predicate holds and then passes every later value.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CollectorTest {
    @Test
    fun downstreamFailureIsRecordedAndRethrown() = runBlocking {
        val seen = ArrayList<Int>()
        val failure = IllegalStateException("full")
        val errorRef = Ref.ObjectRef<Throwable?>()
        // The action throws on 2, so only 1 is seen, and the same exception lands in errorRef and
        // escapes collect.
        val collector = ExceptionRecordingCollector<Int>({ if (it > 1) throw failure else seen.add(it) }, errorRef)
        val thrown = runCatching { flowOf(1, 2, 3).collect(collector) }.exceptionOrNull()
        assertSame(failure, thrown)
        assertSame(failure, errorRef.element)
        assertEquals(listOf(1), seen)
    }

    @Test
    fun valuesAreDroppedWhileThePredicateHolds() = runBlocking {
        val seen = ArrayList<Int>()
        val done = Ref.BooleanRef()
        // Values 1 and 2 are below 3 and are dropped. From 5 on every value passes, even the later
        // 1, and done is set.
        flowOf(1, 2, 5, 1, 7).collect(TakeWhileCollector(done, { seen.add(it) }, { it < 3 }))
        assertEquals(listOf(5, 1, 7), seen)
        assertEquals(true, done.element)
    }
}
