package app.random

import java.util.Random

public class ThreadLocalRandomSource: RandomBase() {
   public override val random: java.util.Random
      get() {
         return localRandom.get()
      }

   /**
    * Each thread lazily gets its own Random, so no generator state is shared.
    */
   private val localRandom: ThreadLocalRandomSource.RandomThreadLocal = RandomThreadLocal()

   public class RandomThreadLocal : ThreadLocal<Random>() {
      protected override fun initialValue(): Random {
         return Random()
      }
   }
}
