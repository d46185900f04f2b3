package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: the result or the failure of some work, once it is done.
 */
public class Task<TResult> {

    boolean complete;
    TResult result;
    Exception exception;
}
