/*
 * Counts up in one process-wide atomic counter, so the first code is 1001 and no two callers get
 * the same code, even across threads.
 */
package com.ixlerel.dev483454.app692244;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new request code for each PendingIntent, so none replaces another's extras.
 */
public class RequestCodeGenerator {
    private static final AtomicInteger counter = new AtomicInteger(1000);

    public static int next() {
        return counter.incrementAndGet();
    }
}
