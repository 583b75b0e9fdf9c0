/*
 * A one-way flag: once cancel is called, isCancelled stays true, and volatile lets a thread that
 * polls it see the change.
 */
package com.ixlerel.dev483454.app692244;

public class CancelSignal implements CancelableTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
