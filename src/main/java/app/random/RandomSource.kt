package app.random

import java.io.Serializable

public abstract class RandomSource {
    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    public abstract fun nextInt(until: Int): Int

    public open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)
        val range = until - from
        // Int.MIN_VALUE here means a span of exactly 2^31 that overflowed; it is still a power of
        // two.
        if (range > 0 || range == Int.MIN_VALUE) {
            // from=10, until=18: range 8 is a power of two, so 3 bits suffice.
            if (range and -range == range) {
                val bitCount = fastLog2(range)
                return from + nextBits(bitCount)
            } else {
                while (true) {
                    // ushr 1 keeps n non-negative.
                    val n = nextInt() ushr 1
                    val rnd = n % range
                    // reject values from the incomplete last block so the result stays uniform
                    if (n - rnd + (range - 1) >= 0) {
                        return from + rnd
                    }
                }
            }
        } else {
            // The span overflowed Int, so redraw full Ints until one falls in range.
            while (true) {
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    public companion object Default : RandomSource(), Serializable {
        private val defaultInstance: RandomSource = ThreadLocalRandomSource()

        /** The shared default source; calls on it go to the default instance. */
        public val instance: RandomSource get() = this

        public override fun nextBits(bitCount: Int): Int = defaultInstance.nextBits(bitCount)

        public override fun nextInt(): Int = defaultInstance.nextInt()

        public override fun nextInt(until: Int): Int = defaultInstance.nextInt(until)

        public override fun nextInt(from: Int, until: Int): Int = defaultInstance.nextInt(from, until)
    }
}

internal fun checkRangeBounds(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

// floor(log2(value)) for a positive value
internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
