package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * One-argument lambdas that R8 merged into one class, told apart by kind; kind 10 is a regex
 * match's group list mapping a group index to its group (MatchGroupList.getGroup, null for a group
 * that did not take part).
 */
public final class ResumeCallback implements Function1 {
    public final int kind;
    public final Object owner;

    public ResumeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object index) {
        return ((MatchGroupList) this.owner).getGroup(((Number) index).intValue());
    }
}
