/*
 * Checks that IntRangeIterator and RangeBase step inclusively in either direction, and that both
 * random sources stay within half-open ranges and cover them.
 */
package app.range

import app.random.RandomSource
import app.random.ThreadLocalRandomSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class RangeAndRandomTest {
    @Test fun iteratorStepsInclusively() {
        assertEquals(listOf(0, 2, 4, 6), IntRangeIterator(0, 6, 2).asSequence().toList())
        assertEquals(listOf(5, 3, 1), IntRangeIterator(5, 1, -2).asSequence().toList())
        // A positive step from 3 toward 1 yields nothing.
        assertEquals(emptyList<Int>(), IntRangeIterator(3, 1, 1).asSequence().toList())
    }

    @Test fun progressionStepsInclusively() {
        // 8 is not hit: after 7 the next step would pass it, so the sequence ends at 7.
        assertEquals(listOf(1, 4, 7), object : RangeBase(1, 8, 3) {}.toList())
    }

    @Test fun nextIntStaysInRangeAndCoversIt() {
        for (source in listOf(ThreadLocalRandomSource(), RandomSource.instance)) {
            for ((from, until) in listOf(10 to 18, 0 to 70)) {
                // 5000 draws over at most 70 values should hit every one. The set comparison also
                // fails on any value outside [from, until).
                assertEquals((from until until).toSet(), List(5000) { source.nextInt(from, until) }.toSet())
            }
        }
        // An empty range, with from equal to until, must be rejected.
        assertThrows(IllegalArgumentException::class.java) { RandomSource.instance.nextInt(5, 5) }
    }
}
