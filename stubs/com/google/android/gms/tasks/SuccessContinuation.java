package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' SuccessContinuation: the work to start with a task's result.
 */
public interface SuccessContinuation<TResult, TContinuationResult> {

    Task<TContinuationResult> then(TResult result) throws Exception;
}
