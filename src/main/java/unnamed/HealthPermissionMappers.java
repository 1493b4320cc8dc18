package unnamed;

import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.PermissionProto;

import kotlin.jvm.functions.Function1;

/**
 * Function singletons of the Health Connect permission contract: z wraps a permission name in
 * the client's Permission parcelable, A reads the name back out of one.
 */
public final class HealthPermissionMappers {
    public static final Function1 z = name -> new Permission(PermissionProto.Permission.newBuilder().setPermission((String) name).build());
    public static final Function1 A = permission -> ((Permission) permission).getProto().getPermission();
}
