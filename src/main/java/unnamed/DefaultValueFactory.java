package unnamed;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

/**
 * Returns a value chosen by kind; any kind other than 0 to 7 yields a new ey3(0).
 */
public final class DefaultValueFactory implements Function0 {
    public final int kind;

    public DefaultValueFactory(final int kind) {
        this.kind = kind;
    }

    /**
     * The second argument is ignored; this builds the same factory as the one-argument
     * constructor.
     */
    public DefaultValueFactory(final int kind, final Object o) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return switch (this.kind) {
            case 0 -> {
                // Static read only; the value is not used
                ep4 ignored = jj2.a;
                yield ap1.u;
            }
            // Kind 1 always throws; it is the value used when no owner is provided.
            case 1 -> throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 2 -> {
                final uq4 x = uq4.x;
                String serialName = "kotlin.Unit";
                ye4[] typeParameters = new ye4[0];
                // The name is a non-blank constant, so the blank-name branch is not reached with
                // it.
                boolean notBlank = !kq4.l0(serialName);
                if (notBlank) {
                    boolean isClassKind = x == uq4.u;
                    if (!isClassKind) {
                        w30 builder = new w30(serialName);
                        yield new ze4(serialName, x, builder.b.size(), wk.m0(typeParameters), builder);
                    } else {
                        c.h("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                        yield null;
                    }
                } else {
                    c.h("Blank serial names are prohibited");
                    yield null;
                }
            }
            case 3 -> mk1.o(new ArrayList(0));
            case 4 -> new dx();
            case 5 -> {
                // Reading the static field forces its class to initialise before null is returned.
                ep4 ignored = ca4.a;
                yield null;
            }
            case 6 -> {
                fa0 ignored = od4.a;
                yield null;
            }
            case 7 -> Boolean.TRUE;
            default -> new ey3(0);
        };
    }


}
