/*
 * Bundles twelve optional settings values, each nullable and defaulting to null. The no-argument
 * constructor calls the mask constructor with every bit set. The mask constructor replaces each
 * argument whose bit is set with null before storing the fields.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfigPatch {
    public final String label;
    public final String subtitle;
    public final String hint;
    public final Boolean active;
    public final String id;
    public final PatchStatus status;
    public final String name;
    public final Boolean enabled;
    public final Integer count;
    public final Integer order;
    public final String tag;
    public final String extra;

    public ConfigPatch() {
        // 4095 is 2^12 − 1, so all twelve bits are set and every field ends up null whatever the
        // other arguments are.
        this((String) null, (PatchStatus) null, (String) null, (Boolean) null, (Integer) null, (String) null, (String) null, (String) null, (Boolean) null, (Integer) null, (String) null, (String) null, 4095, (DefaultConstructorMarker) null);
    }

    /**
     * Stores each argument exactly as given, with no validation or copying.
     */
    public ConfigPatch(String id, PatchStatus status, String name, Boolean enabled, Integer count, String label, String subtitle, String hint, Boolean active, Integer order, String tag, String extra) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.enabled = enabled;
        this.count = count;
        this.label = label;
        this.subtitle = subtitle;
        this.hint = hint;
        this.active = active;
        this.order = order;
        this.tag = tag;
        this.extra = extra;

    }

    /**
     * Mask bits follow the parameter order: 1 for id, 2 for status, up to 2048 for extra. A set
     * bit replaces the matching argument with null. For example, mask 5 (1 | 4) nulls id and name
     * and keeps the other ten arguments.
     */
    public ConfigPatch(String id, PatchStatus status, String name, Boolean enabled, Integer count, String label, String subtitle, String hint, Boolean active, Integer order, String tag, String extra, int mask, DefaultConstructorMarker marker) {
        if ((mask & 1) != 0) {
            id = null;
        }

        if ((mask & 2) != 0) {
            status = null;
        }

        if ((mask & 4) != 0) {
            name = null;
        }

        if ((mask & 8) != 0) {
            enabled = null;
        }

        if ((mask & 16) != 0) {
            count = null;
        }

        if ((mask & 32) != 0) {
            label = null;
        }

        if ((mask & 64) != 0) {
            subtitle = null;
        }

        if ((mask & 128) != 0) {
            hint = null;
        }

        if ((mask & 256) != 0) {
            active = null;
        }

        if ((mask & 512) != 0) {
            order = null;
        }

        if ((mask & 1024) != 0) {
            tag = null;
        }

        if ((mask & 2048) != 0) {
            extra = null;
        }

        // Assignment happens only after all twelve mask checks, so each field gets either the
        // caller's value or null.
        this.id = id;
        this.status = status;
        this.name = name;
        this.enabled = enabled;
        this.count = count;
        this.label = label;
        this.subtitle = subtitle;
        this.hint = hint;
        this.active = active;
        this.order = order;
        this.tag = tag;
        this.extra = extra;
    }
}
