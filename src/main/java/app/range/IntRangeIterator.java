/*
 * Iterates ints from start toward end by step, returning end itself as the last value.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * 类说明：Iterator
 */
public final class IntRangeIterator extends IntIterator {
    private final int step;
    private final int end;
    // 是否还有
    private boolean hasMore;
    // 游标
    private int cursor;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        if (step > 0 ? start <= end : start >= end) {
            hasMore = true;
        } else {
            hasMore = false;
        }
        // An empty range parks the cursor on end with hasMore false, so nextInt throws
        // NoSuchElementException.
        this.cursor = hasMore ? start : end;
    }

    @Override
    public int nextInt() {
        int res = cursor;
        // Reaching end is what clears hasMore: start 1, end 5, step 2 yields 1, 3, 5, then stops.
        if (res == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
        } else {
            cursor += step;
        }
        return res;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }
}
