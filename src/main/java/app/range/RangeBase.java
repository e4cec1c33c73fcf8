package app.range;

/**
 * Declares no members beyond those it takes from Progression.
 */
public abstract class RangeBase extends Progression {
}
