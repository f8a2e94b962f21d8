/*
 * Stores the 1-based event ids, shifts an id to 0-based and copies leading ids.
 */
package chat;

public abstract class EventIds {
    public final static int[] ids = {1, 2, 3, 4, 5, 6};

    /** Id of garderiaWidgetReady. */
    public final static int LOAD = 1;

    /** Id of garderiaWidgetClosed. */
    public final static int CLOSE = 6;

    public static int toZeroBased(int i) {
        if (i == 0) {
            // throw null raises a NullPointerException for id 0.
            throw null;
        }
        return i - 1;
    }

    public static int[] copyIds(int size) {
        int[] res = new int[size];
        // Sizes above six make arraycopy throw.
        System.arraycopy(ids, 0, res, 0, size);
        return res;
    }
}
