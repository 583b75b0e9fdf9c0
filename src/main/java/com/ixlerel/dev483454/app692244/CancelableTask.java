/*
 * Lets a worker stop early without knowing who asked it to.
 */
package com.ixlerel.dev483454.app692244;

/**
 * A stop request shared between the thread that asks and the worker that polls it.
 */
public interface CancelableTask {
    void cancel();

    boolean isCancelled();
}
