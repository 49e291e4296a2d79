/*
 * Steps an int from start toward end by step, end included, and stops only when the value equals
 * end.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    public final int end;
    public final int step;
    public boolean hasMore;
    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        // Empty when the step points away from end: start 5, end 1, step 1 yields nothing.
        this.hasMore = step > 0 ? start <= end : start >= end;
        this.next = this.hasMore ? start : this.end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // At end, clears hasMore instead of adding step, so 1 to 3 by 1 returns 1, 2 and 3, and
        // the next call throws.
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = value + this.step;
        }
        return value;
    }
}
