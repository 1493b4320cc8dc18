package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A position in ConstraintLayout's dependency graph (its DependencyNode): it follows its targets
 * at margin and, once resolved to value, tells its dependents. A delegated node leaves the
 * computation to its run.
 */
public class AnchorNode implements NodeListener {
    public final RunBase run;
    public final List targets = new ArrayList();
    public final List dependents = new ArrayList();
    public int value;
    public int margin;
    public boolean ready;
    public boolean resolved;
    public boolean delegated;

    public AnchorNode(RunBase run) {
        this.run = run;
    }

    /** Fixes the position at value and passes the news on. */
    public void resolve(int value) {
        if (resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (Object dependent : dependents) {
            ((NodeListener) dependent).resolve((NodeListener) dependent);
        }
    }

    /** A target was resolved: once all are, this node follows its single target at margin. */
    @Override
    public void resolve(NodeListener changed) {
        for (Object target : targets) {
            if (!((AnchorNode) target).resolved) {
                return;
            }
        }
        ready = true;
        if (delegated) {
            run.resolve(this);
            return;
        }
        if (targets.size() == 1) {
            resolve(((AnchorNode) targets.get(0)).value + margin);
        }
    }

    /** Forgets targets, dependents and the resolved position. */
    public void clear() {
        targets.clear();
        dependents.clear();
        resolved = false;
        value = 0;
        ready = false;
        delegated = false;
    }
}
