/*
 * Stand-in for com.huawei.hmf.tasks.OnSuccessListener of Huawei's HMF tasks library, which the
 * registry does not serve: the success callback of a task, given the task's result. Written from
 * what the app's files call on it (EmptySuccessListener implements it), not from the library.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
