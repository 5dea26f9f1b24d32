/*
 * Hands out view ids from a process-wide atomic counter that starts at 1.
 */
package com.norvarix.android.utility;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);


    public static int generateViewId() {
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            // Ids wrap from 0xFFFFFF back to 1, so they stay positive. If another thread moved the
            // counter first, the compare-and-set fails and the loop retries with the new value.
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }

            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
