/*
 * Stand-in for com.huawei.hmf.tasks.OnFailureListener of Huawei's HMF tasks library, which the
 * registry does not serve: the failure callback of a task, given the exception it failed with.
 * Written from what the app's files call on it (NoOpFailureListener implements it), not from the
 * library.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
