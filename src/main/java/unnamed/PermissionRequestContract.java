package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Activity-result contracts by kind; each kind hands its work to the matching AndroidX contract.
 * Each area adds its own kinds.
 */
public final class PermissionRequestContract extends ActivityResultContract<Object, Object> {
    public final int kind;
    private final ActivityResultContract<Object, ?> delegate;

    @SuppressWarnings("unchecked")
    public PermissionRequestContract(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                // Permission names in, a map of name to granted out: the weather configuration
                // screen's fine and coarse location.
                delegate = (ActivityResultContract<Object, ?>) (ActivityResultContract<?, ?>) new ActivityResultContracts.RequestMultiplePermissions();
                break;
            case 3:
                // A permission name in, whether it was granted out: the world-clock screens'
                // location permission.
                delegate = (ActivityResultContract<Object, ?>) (ActivityResultContract<?, ?>) new ActivityResultContracts.RequestPermission();
                break;
            case 4:
                // An Intent in, an ActivityResult out: the settings screen's returns from system
                // settings, the photo screens' image pickers.
                delegate = (ActivityResultContract<Object, ?>) (ActivityResultContract<?, ?>) new ActivityResultContracts.StartActivityForResult();
                break;
            case 5:
                // An IntentSenderRequest in, an ActivityResult out: the in-app update flow.
                delegate = (ActivityResultContract<Object, ?>) (ActivityResultContract<?, ?>) new ActivityResultContracts.StartIntentSenderForResult();
                break;
            case 7:
                // A set of Health Connect permission names in, the set of granted ones out: Health
                // Connect's permission request from API 34, which the platform handles.
                delegate = (ActivityResultContract<Object, ?>) (ActivityResultContract<?, ?>) new ActivityResultContracts.RequestMultiplePermissions();
                break;
            default:
                throw new IllegalArgumentException("PermissionRequestContract kind " + kind + " has no contract");
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        if (kind == 7) {
            return delegate.createIntent(context, ((Set<?>) input).toArray(new String[0]));
        }
        return delegate.createIntent(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        if (kind == 7) {
            Set<Object> granted = new LinkedHashSet<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) delegate.parseResult(resultCode, intent)).entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    granted.add(entry.getKey());
                }
            }
            return granted;
        }
        return delegate.parseResult(resultCode, intent);
    }
}
