/*
 * Success listener for HMF tasks that ignores every result it receives.
 */
package unnamed;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class EmptySuccessListener implements OnSuccessListener {
    @Override // com.huawei.hmf.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
    }
}
