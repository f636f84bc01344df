/*
 * Growth sizing converts an element count to bytes, rounds it up to the smallest power of two
 * minus 12 that fits, and converts back to elements. The binary searches look only at the first
 * arrayLength elements, which must be sorted ascending. They return the matching index, or the
 * bitwise complement of the insertion point.
 */
package app.sync;

/**
 * ArrayUtils contains methods to compute array growth sizes and to search sorted arrays.
 */
public final class ArrayUtils {

    public static final int[] EMPTY_INTS = new int[0];

    public static final long[] EMPTY_LONGS = new long[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    ArrayUtils() {
    }

    public static int idealIntArraySize(final int need) {
        // Example: need 6 gives 24 bytes. 2^5-12 = 20 is too small and 2^6-12 = 52 fits, so the
        // result is 52/4 = 13 ints.
        return idealSize(need *4) / 4;
    }

    public static int idealLongArraySize(final int need) {
        return idealSize(need * 8) / 8;
    }

    private static int idealSize(int need) {
        int i = 4;
        while (true) {
            // Once i reaches 32 no candidate is tried, and the requested byte count comes back
            // unchanged.
            if (i >= 32) {
                return need;
            }
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
            i++;
        }
    }

    public static boolean equalObjects(final Object o1, final Object o2) {
        // True when both are the same reference or both null. Otherwise it defers to o1.equals, so
        // a null o1 with a non-null o2 gives false.
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    public static int binarySearchInts(final int[] array, final int arrayLength, final int value) {
        int low = 0;
        int high = arrayLength - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            final int mid = (low + high) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else if (midVal <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // The result is always negative on a miss, so it never collides with a hit. Example:
        // searching 5 in {1,3,7} ends with low = 2 and returns ~2 = -3, and ~(-3) recovers
        // insertion point 2.
        return ~low; // value not found
    }

    public static int binarySearchLongs(final long[] array, final int arrayLength, final long value) {
        int low = 0;
        int high = arrayLength - 1;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final long midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else if (midVal <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low; // value not found
    }

}
