/*
 * Asks for health permissions through an activity result, with two behaviours picked by kind. With
 * kind 0, arg holds a provider package name, and the contract builds the
 * ACTION_REQUEST_PERMISSIONS intent itself and reads the granted names back from the result
 * intent. With kind 1, arg holds a delegate: a PermissionRequestContract on API 34 and later, or
 * else a kind-0 instance of this class. Kind 1 checks that the input is non-empty and that each
 * name carries the health prefix, then forwards createIntent and parseResult to that delegate.
 * Each branch casts arg to the type its kind stored there.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.health.platform.client.impl.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class HealthPermissionContract extends ActivityResultContract {
    public final int kind;
    public final Object arg;

    public HealthPermissionContract(String providerPackageName, int kind) {
        this.kind = kind;
        switch (kind) {
            // The kind-0 fallback gets the same package name, so the intent it builds can still be
            // pinned to that provider.
            case 1:
                // Delegate contract chosen by API level
                this.arg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new PermissionRequestContract(7) : new HealthPermissionContract(providerPackageName, 0);
                return;
            // For kind 0 the package name is kept as arg; createIntent reads it back from there.
            default:
                this.arg = providerPackageName;
                return;
        }
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        switch (this.kind) {
            case 0: {
                Set permissions = (Set) input;
                String providerPackageName = (String) this.arg;
                // getClass() dereferences the input, so a null set throws NullPointerException
                // before any intent is built.
                permissions.getClass();
                Iterable iterable = (Iterable) permissions;
                // Each requested entry goes through HealthPermissionMappers.z, and the results are
                // collected in iteration order into permissionNames.
                Sequence mapped = SequencesKt.map(CollectionsKt.asSequence(iterable), HealthPermissionMappers.z);
                ArrayList permissionNames = new ArrayList();
                Iterator it = mapped.iterator();
                while (it.hasNext()) {
                    permissionNames.add(it.next());
                }
                Logger.debug("HealthConnectClient", "Requesting " + permissions.size() + " permissions.");
                Intent intent = new Intent("androidx.health.ACTION_REQUEST_PERMISSIONS");
                intent.putParcelableArrayListExtra("requested_permissions_string", permissionNames);
                // An empty package name leaves the intent without a package, so the system chooses
                // which app handles the action.
                if (providerPackageName.length() > 0) {
                    intent.setPackage(providerPackageName);
                }
                return intent;
            }
            default: {
                Set permissions = (Set) input;
                permissions.getClass();
                Iterable iterable = (Iterable) permissions;
                // A plain Iterable always goes through the prefix loop, while an empty Collection
                // skips it and is caught by the isEmpty check below.
                boolean isCollection = iterable instanceof Collection;
                Intent intent = null;
                // Each entry is checked with startsWith against the "android.permission.health."
                // prefix. The first entry that fails fails the call (Preconditions.fail).
                if (!isCollection || !((Collection) iterable).isEmpty()) {
                    for (String permission : (Iterable<String>) iterable) {
                        if (StringsKt.startsWith(permission, "android.permission.health.", false)) {
                            continue;
                        }
                        Preconditions.fail("Unsupported health connect permission");
                        // The still-null intent is returned right after the first failing entry,
                        // so later entries are not checked.
                        return intent;
                    }
                }
                // An empty set is never delegated. Preconditions.fail is called instead, and the result stays
                // null.
                if (!((Collection) permissions).isEmpty()) {
                    // Only a non-empty set whose names all passed the prefix check reaches the
                    // delegate.
                    intent = ((ActivityResultContract) this.arg).createIntent(context, permissions);
                } else {
                    Preconditions.fail("At least one permission is required!");
                }
                return intent;
            }
        }
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        // Kind 0 only null-checks the input and returns null, so no result is produced without
        // launching the intent; other kinds use the base class behaviour.
        switch (this.kind) {
            case 0:
                ((Set) input).getClass();
                return null;
            default:
                return super.getSynchronousResult(context, input);
        }
    }

    @Override
    public final Object parseResult(int i, Intent intent) {
        switch (this.kind) {
            case 0: {
                // Starts from the empty set, which is kept when the intent or its extra is missing. One
                // grant becomes a one-element set. Several grants go into an insertion-ordered
                // LinkedHashSet, which drops duplicates.
                Set set = EmptySet.INSTANCE;
                if (intent != null) {
                    ArrayList grantedPermissions = intent.getParcelableArrayListExtra("granted_permissions_string");
                    if (grantedPermissions != null) {
                        // Each granted entry goes through HealthPermissionMappers.A before being
                        // added to the result set.
                        Sequence mapped = SequencesKt.map(CollectionsKt.asSequence(grantedPermissions), HealthPermissionMappers.A);
                        Iterator it = mapped.iterator();
                        if (it.hasNext()) {
                            Object first = it.next();
                            if (!it.hasNext()) {
                                set = SetsKt.setOf(first);
                            } else {
                                LinkedHashSet linkedHashSet = new LinkedHashSet();
                                linkedHashSet.add(first);
                                while (it.hasNext()) {
                                    linkedHashSet.add(it.next());
                                }
                                set = linkedHashSet;
                            }
                        }
                    }
                }
                Logger.debug("HealthConnectClient", "Granted " + set.size() + " permissions.");
                return set;
            }
            default: {
                // The delegate parses the result; getClass() rejects a null result with
                // NullPointerException before the cast to Set.
                Object result = ((ActivityResultContract) this.arg).parseResult(i, intent);
                result.getClass();
                return (Set) result;
            }
        }
    }
}
