package app.random

/** A RandomSource that draws every value from a java.util.Random. */
public abstract class RandomBase : RandomSource() {
    public abstract val random: java.util.Random

    // the upper bitCount bits of one draw; 0 when bitCount is 0
    public override fun nextBits(bitCount: Int): Int = random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    public override fun nextInt(): Int = random.nextInt()

    public override fun nextInt(until: Int): Int = random.nextInt(until)
}
