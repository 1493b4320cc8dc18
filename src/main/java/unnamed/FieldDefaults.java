package unnamed;

import androidx.health.platform.client.proto.Internal;

/**
 * Enum verifiers of generated message fields: DEFAULT_KIND accepts the numbers of
 * {@link ItemProto}'s kind enum, which {@link CategoryHelper#forNumber(int)} maps.
 */
public final class FieldDefaults {
    public static final Internal.EnumVerifier DEFAULT_KIND = number -> CategoryHelper.forNumber(number) == number;
}
