/*
 * Lets subclasses build a Kotlin IntProgression from first, last and step.
 */
package app.range;

import kotlin.ranges.IntProgression;

public abstract class RangeBase extends IntProgression {
    protected RangeBase(int first, int last, int step) { super(first, last, step); }
}
