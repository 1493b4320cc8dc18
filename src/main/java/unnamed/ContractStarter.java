package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Activity-result contract of the two-field world-clock screens. Kind 3, the only kind they use,
 * asks for one runtime permission: a permission name in, whether it was granted out.
 */
public final class ContractStarter extends ActivityResultContract<Object, Object> {

    public final int kind;
    private final ActivityResultContracts.RequestPermission delegate = new ActivityResultContracts.RequestPermission();

    public ContractStarter(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return delegate.createIntent(context, (String) input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return delegate.parseResult(resultCode, intent);
    }
}
