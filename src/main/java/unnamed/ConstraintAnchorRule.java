/*
 * Run for a guide widget in the constraint layout's dependency graph. addAnchors links the run's
 * start node to the parent's start or end node on the guide's axis, and makes the widget's own
 * start and end nodes depend on that node. Once the node is ready, resolve places it as a fraction
 * of its first target's value. updateDimensionValue then copies the resolved value to the widget's
 * x or y. Orientation 1 uses horizontal runs and x; any other value uses vertical runs and y.
 */
package unnamed;

public final class ConstraintAnchorRule extends RunBase {
    public ConstraintAnchorRule(LayoutWidget layoutWidget) {
        super(layoutWidget);
    }

    @Override
    public final void resolve(NodeListener listener) {
        AnchorNode node = this.start;
        // Acts only when the node is ready and not yet resolved, so later calls leave an already
        // resolved node unchanged.
        if (node.ready && !node.resolved) {
            AnchorNode target = (AnchorNode) node.targets.get(0);
            GuideWidget guide = (GuideWidget) this.widget;
            // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. target value 333
            // with relativePercent 0.5 gives 166.5 + 0.5 = 167.
            node.resolve((int) ((target.value * guide.relativePercent) + 0.5f));
        }
    }

    @Override
    public final void addAnchors() {
        LayoutWidget layoutWidget = this.widget;
        GuideWidget guide = (GuideWidget) layoutWidget;
        int begin = guide.relativeBegin;
        int end = guide.relativeEnd;
        int orientation = guide.orientation;
        AnchorNode node = this.start;
        // A value of -1 marks begin or end as unset; when both are set, begin takes precedence and
        // end is ignored.
        if (orientation == 1) {
            if (begin != -1) {
                node.targets.add(layoutWidget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependents.add(node);
                node.margin = begin;
            } else if (end != -1) {
                node.targets.add(layoutWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(node);
                // The margin is negated so that the node sits end pixels before the parent's end.
                node.margin = -end;
            } else {
                // With neither offset set, the node is flagged delegated and gets no margin; its
                // first target becomes the parent end, which resolve reads for the percent
                // computation.
                node.delegated = true;
                node.targets.add(layoutWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(node);
            }
            addDependency(this.widget.horizontalRun.start);
            addDependency(this.widget.horizontalRun.end);
        } else {
            if (begin != -1) {
                node.targets.add(layoutWidget.parent.verticalRun.start);
                this.widget.parent.verticalRun.start.dependents.add(node);
                node.margin = begin;
            } else if (end != -1) {
                node.targets.add(layoutWidget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependents.add(node);
                node.margin = -end;
            } else {
                node.delegated = true;
                node.targets.add(layoutWidget.parent.verticalRun.end);
                this.widget.parent.verticalRun.end.dependents.add(node);
            }
            addDependency(this.widget.verticalRun.start);
            addDependency(this.widget.verticalRun.end);
        }
    }

    /**
     * Links both ways: the given node becomes a dependent of this run's start node, and the start
     * node becomes one of its targets.
     */
    public final void addDependency(AnchorNode dependency) {
        AnchorNode node = this.start;
        node.dependents.add(dependency);
        dependency.targets.add(node);
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void resolveTarget() {
        // Clears the start node's state so it can be resolved again in a later pass.
        this.start.clear();
    }

    @Override
    public final void updateDimensionValue() {
        // Orientation is read again here rather than stored, so it must not change between
        // addAnchors and this call.
        LayoutWidget layoutWidget = this.widget;
        int orientation = ((GuideWidget) layoutWidget).orientation;
        AnchorNode node = this.start;
        if (orientation == 1) {
            layoutWidget.x = node.value;
        } else {
            layoutWidget.y = node.value;
        }
    }
}
