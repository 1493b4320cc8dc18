package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * kind 0 builds the permission request intent for a provider package. kind 1 validates the
 * permission set and then delegates to the contract held in arg.
 */
public final class HealthPermissionContract extends s4 {
    public final int kind;
    public final Object arg;

    public HealthPermissionContract(String providerPackageName, int kind) {
        this.kind = kind;
        // From API 34 the delegate is PermissionRequestContract(7). Below that it is a kind-0
        // instance for the same package.
        switch (kind) {
            case 1:
                // Delegate contract chosen by API level
                this.arg = Build.VERSION.SDK_INT >= 34 ? new PermissionRequestContract(7) : new HealthPermissionContract(providerPackageName, 0);
                return;
            default:
                this.arg = providerPackageName;
                return;
        }
    }

    @Override
    public final Intent a(Context context, Object obj) {
        switch (this.kind) {
            case 0: {
                Set set = (Set) obj;
                String providerPackageName = (String) this.arg;
                set.getClass();
                Iterable iterable = (Iterable) set;
                // Each requested permission is mapped through v8.z before going into the string
                // list extra.
                r61 mapped = FlowOps.map(new IntProgression2(0, iterable), v8.z);
                ArrayList arrayList = new ArrayList();
                Iterator it = ((te4) mapped.c).iterator();
                while (it.hasNext()) {
                    arrayList.add(mapped.b.invoke(it.next()));
                }
                DatabaseQueries.log("HealthConnectClient", "Requesting " + set.size() + " permissions.");
                Intent intent = new Intent("androidx.health.ACTION_REQUEST_PERMISSIONS");
                intent.putParcelableArrayListExtra("requested_permissions_string", arrayList);
                // An empty package name leaves the intent implicit, so any app handling
                // ACTION_REQUEST_PERMISSIONS can resolve it.
                if (providerPackageName.length() > 0) {
                    intent.setPackage(providerPackageName);
                }
                return intent;
            }
            default: {
                Set set2 = (Set) obj;
                set2.getClass();
                Iterable iterable = (Iterable) set2;
                boolean isCollection = iterable instanceof Collection;
                Intent intent = null;
                // Each entry is checked with rq4.b0 against the "android.permission.health."
                // prefix. The first entry that fails calls c.h and returns null.
                if (!isCollection || !((Collection) iterable).isEmpty()) {
                    for (String permission : (Iterable<String>) iterable) {
                        if (rq4.b0(permission, "android.permission.health.", false)) {
                            continue;
                        }
                        c.h("Unsupported health connect permission");
                        return intent;
                    }
                }
                // An empty set is never delegated. c.h is called instead, and the result stays
                // null.
                if (!((Collection) set2).isEmpty()) {
                    intent = ((s4) this.arg).a(context, set2);
                } else {
                    c.h("At least one permission is required!");
                }
                return intent;
            }
        }
    }

    @Override
    public r4 b(Context context, Object obj) {
        switch (this.kind) {
            case 0:
                ((Set) obj).getClass();
                return null;
            default:
                return super.b(context, obj);
        }
    }

    @Override
    public final Object c(Intent intent, int i) {
        switch (this.kind) {
            case 0: {
                // Starts from oy0.k, which is kept when the intent or its extra is missing. One
                // grant goes through d62.x. Several grants go into an insertion-ordered
                // LinkedHashSet, which drops duplicates.
                Set set = oy0.k;
                if (intent != null) {
                    ArrayList grantedPermissions = intent.getParcelableArrayListExtra("granted_permissions_string");
                    if (grantedPermissions != null) {
                        r61 mapped = FlowOps.map(new IntProgression2(0, grantedPermissions), v8.A);
                        pe1 transform = mapped.b;
                        Iterator it = ((te4) mapped.c).iterator();
                        if (it.hasNext()) {
                            Object first = transform.invoke(it.next());
                            if (!it.hasNext()) {
                                set = d62.x(first);
                            } else {
                                LinkedHashSet linkedHashSet = new LinkedHashSet();
                                linkedHashSet.add(first);
                                while (it.hasNext()) {
                                    linkedHashSet.add(transform.invoke(it.next()));
                                }
                                set = linkedHashSet;
                            }
                        }
                    }
                }
                DatabaseQueries.log("HealthConnectClient", "Granted " + set.size() + " permissions.");
                return set;
            }
            default: {
                // kind 1 passes through the delegate's result as a Set.
                Object result = ((s4) this.arg).c(intent, i);
                result.getClass();
                return (Set) result;
            }
        }
    }
}
