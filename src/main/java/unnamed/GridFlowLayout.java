/*
 * Virtual layout that, after super.layout, connects its children according to layoutMode. Modes 0,
 * 1 and 3 hand the work to FlowWidgetsList entries in listeners; mode 2 chains one head widget per
 * column horizontally and one per row vertically, then pins every grid cell to the edges of its
 * column and row heads. resolveChildWidth and resolveChildHeight compute a child's size under
 * match-constraint rules and re-measure through measureChild, which fills the shared measurer and
 * asks the helper taken from the parent container. needsLayout is cleared at the end of each
 * layout pass.
 */
package unnamed;

import java.util.ArrayList;

public final class GridFlowLayout extends VirtualLayout {
    public BasicMeasurer helper;
    /**
     * Grid cells, read row-major or column-major depending on layoutDirection.
     */
    public ConstraintLayoutWidget[] gridChildren;
    /**
     * One head widget per row; each cell's J and L edges follow its row's head.
     */
    public ConstraintLayoutWidget[] verticalChildren;
    public ConstraintLayoutWidget[] horizontalChildren;
    public int wrapCount;
    public int[] chainSizes;
    public ArrayList listeners;
    public int layoutMode;
    public int wrapGap;
    public int horizontalGap;
    public int verticalGap;
    /**
     * The value 1 switches grid indexing to column-major.
     */
    public int layoutDirection;
    public float firstHorizontalBiasPercent;
    public float firstVerticalBiasPercent;
    public float horizontalBiasEnd;
    public float verticalBiasEnd;
    public float lastHorizontalBias;
    public float lastVerticalBias;
    public int horizontalAlign;
    public int verticalAlign;
    public int horizontalPadding;
    public int verticalPadding;
    public int topPadding;
    public int bottomPadding;
    public int padding;
    public int firstLeftMargin;
    public int firstTopMargin;
    public int lastRightMargin;
    public int lastBottomMargin;
    public int firstHorizontalMargin;
    public int firstVerticalMargin;
    public int horizontalMargin;
    public int verticalMargin;
    public int gridChildCount;
    public boolean needsLayout;
    public ConstraintLayoutMeasure measurer;

    @Override
    public final void markChildrenDirty() {
        for (int index = 0; index < this.r0; ++index) {
            ConstraintLayoutWidget child = this.q0[index];
            // Null slots are skipped.
            if (child != null)
                child.F = true;
        }

    }

    /**
     * Returns 0 for null. When p0[1] is 3 the result depends on s: 0 gives 0, 2 a fraction z of
     * parentHeight, 1 the current k(), 3 q() times W; e.g. z 0.25 and parentHeight 400 give 100,
     * and q() 120 with W 0.5 gives (int)(60 + 0.5) = 60.
     */
    public final int resolveChildHeight(ConstraintLayoutWidget widget, int parentHeight) {
        if (widget != null) {
            int[] behaviors = widget.p0;
            if (behaviors[1] == 3) {
                int matchDefault = widget.s;
                if (matchDefault == 0)
                    return 0;

                if (matchDefault == 2) {
                    int height = (int)(widget.z * (float)parentHeight);
                    // Re-measures only when the computed value differs from k(), keeping the
                    // horizontal behaviour and q() and passing behaviour 1 with the new value.
                    if (height != widget.k()) {
                        widget.g = true;
                        this.measureChild(behaviors[0], widget.q(), 1, height, widget);
                    }

                    return height;
                }

                if (matchDefault == 1)
                    return widget.k();

                if (matchDefault == 3)
                    return (int)((float)widget.q() * widget.W + 0.5F);
            }

            return widget.k();
        } else
            return 0;
    }

    /**
     * Mirror of resolveChildHeight on p0[0], r and w; e.g. w 0.5 and parentWidth 300 give 150.
     */
    public final int resolveChildWidth(ConstraintLayoutWidget widget, int parentWidth) {
        if (widget != null) {
            int[] behaviors = widget.p0;
            if (behaviors[0] == 3) {
                int matchDefault = widget.r;
                if (matchDefault == 0)
                    return 0;

                if (matchDefault == 2) {
                    int width = (int)(widget.w * (float)parentWidth);
                    // Re-measures only when the value differs from q(), passing behaviour 1 with
                    // the new value and the vertical side unchanged.
                    if (width != widget.q()) {
                        widget.g = true;
                        this.measureChild(1, width, behaviors[1], widget.k(), widget);
                    }

                    return width;
                }

                if (matchDefault == 1)
                    return widget.q();

                if (matchDefault == 3)
                    return (int)((float)widget.k() * widget.W + 0.5F);
            }

            return widget.q();
        } else
            return 0;
    }

    public final void measureChild(int horizontalBehavior, int width, int verticalBehavior, int height, ConstraintLayoutWidget widget) {
        // measurer is a single object reused on every call, so its fields hold only the latest
        // request.
        ConstraintLayoutMeasure measure = this.measurer;

        // Looks the helper up through the parent chain until one is found.
        BasicMeasurer currentHelper;
        while (true) {
            currentHelper = this.helper;
            if (currentHelper != null)
                break;
            ConstraintLayoutWidget parent = T;
            if (parent == null)
                break;
            this.helper = ((ConstraintLayoutWidgetContainer) parent).u0;
        }

        // Packs both behaviours and sizes into the measurer, lets the helper's b fill in its
        // result fields, then copies e, f, h and g back onto the widget.
        measure.a = horizontalBehavior;
        measure.b = verticalBehavior;
        measure.c = width;
        measure.d = height;
        currentHelper.b(widget, measure);
        widget.O(measure.e);
        widget.L(measure.f);
        widget.E = measure.h;
        widget.I(measure.g);
    }

    @Override
    public final void layout(SolverPass system, boolean optimize) {
        ArrayList widgetsList = this.listeners;
        // super.layout runs before any connections are made here.
        super.layout(system, optimize);
        boolean rtl = false;
        ConstraintLayoutWidget parent = this.T;
        // rtl comes from the parent container's v0 and stays false without a parent.
        if (parent != null)
            rtl = ((ConstraintLayoutWidgetContainer) parent).v0;
        switch (this.layoutMode) {
            case 0:
                // Mode 0 uses only the first entry, called with index 0 and as the last one.
                if (!widgetsList.isEmpty())
                    ((FlowWidgetsList) widgetsList.get(0)).b(0, rtl, true);
                break;
            case 1:
            case 3:
                int size = widgetsList.size();

                // Each entry gets its index and whether it is the last; three entries call b with
                // false, false, then true.
                for (int it = 0; it < size; ++it) {
                    FlowWidgetsList listener = (FlowWidgetsList) widgetsList.get(it);
                    boolean isLast = it == size - 1;
                    listener.b(it, rtl, isLast);
                }
                break;
            case 2:
                // Mode 2 does nothing until all three arrays exist.
                if (this.chainSizes == null || this.horizontalChildren == null || this.verticalChildren == null)
                    break;

                for (int i = 0; i < this.gridChildCount; ++i) {
                    // D() is called on each of the first gridChildCount cells before new
                    // connections are added.
                    this.gridChildren[i].D();
                }
                // chainSizes holds the column count and the row count of the grid.
                int columns = this.chainSizes[0];
                int rows = this.chainSizes[1];
                float bias = this.firstHorizontalBiasPercent;
                ConstraintLayoutWidget previous = null;

                for (int column = 0; column < columns; ++column) {
                    int index = column;
                    // Under rtl the columns are visited last to first and the bias is mirrored;
                    // with 3 columns the indices run 2, 1, 0 and a bias of 0.3 becomes 0.7.
                    if (rtl) {
                        index = columns - column - 1;
                        bias = 1.0F - this.firstHorizontalBiasPercent;
                    }

                    ConstraintLayoutWidget child = this.horizontalChildren[index];
                    if (child != null) {
                        FlowConstraintAnchor left = child.I;
                        // Heads whose g0 is 8 are skipped and never become previous, so the chain
                        // links the remaining heads.
                        if (child.g0 != 8) {
                            if (column == 0) {
                                child.f(left, this.I, this.firstLeftMargin);
                                child.i0 = this.firstHorizontalMargin;
                                child.d0 = bias;
                            }

                            if (column == columns - 1)
                                child.f(child.K, this.K, this.lastRightMargin);

                            if (column > 0 && previous != null) {
                                FlowConstraintAnchor previousRight = previous.K;
                                child.f(left, previousRight, this.horizontalMargin);
                                previous.f(previousRight, left, 0);
                            }

                            previous = child;
                        }
                    }
                }

                for (int row = 0; row < rows; ++row) {
                    ConstraintLayoutWidget child = this.verticalChildren[row];
                    if (child != null) {
                        FlowConstraintAnchor top = child.J;
                        if (child.g0 != 8) {
                            // The first visible row head is tied to this widget's J with
                            // firstTopMargin and carries the vertical margin and bias.
                            if (row == 0) {
                                child.f(top, this.J, this.firstTopMargin);
                                child.j0 = this.firstVerticalMargin;
                                child.e0 = this.firstVerticalBiasPercent;
                            }

                            if (row == rows - 1)
                                child.f(child.L, this.L, this.lastBottomMargin);

                            // Rows form the same two-way chain through J and L with
                            // verticalMargin.
                            if (row > 0 && previous != null) {
                                FlowConstraintAnchor previousBottom = previous.L;
                                child.f(top, previousBottom, this.verticalMargin);
                                previous.f(previousBottom, top, 0);
                            }

                            previous = child;
                        }
                    }
                }

                for (int column = 0; column < columns; ++column) {
                    for (int row = 0; row < rows; ++row) {
                        // With 3 columns and 2 rows, the cell at row 1, column 0 is index 3
                        // row-major, or 0 * 2 + 1 = 1 when layoutDirection is 1.
                        int gridIndex = row * columns + column;
                        if (this.layoutDirection == 1)
                            gridIndex = column * rows + row;

                        ConstraintLayoutWidget[] cells = this.gridChildren;
                        // Indices past the end of gridChildren are skipped, so a partly filled
                        // grid is allowed.
                        if (gridIndex < cells.length) {
                            ConstraintLayoutWidget cell = cells[gridIndex];
                            if (cell != null && cell.g0 != 8) {
                                ConstraintLayoutWidget columnWidget = this.horizontalChildren[column];
                                ConstraintLayoutWidget rowWidget = this.verticalChildren[row];
                                // A cell that is itself the head is not tied to its own edges.
                                if (cell != columnWidget) {
                                    cell.f(cell.I, columnWidget.I, 0);
                                    cell.f(cell.K, columnWidget.K, 0);
                                }

                                if (cell != rowWidget) {
                                    cell.f(cell.J, rowWidget.J, 0);
                                    cell.f(cell.L, rowWidget.L, 0);
                                }
                            }
                        }
                    }
                }
                break;
        }

        this.needsLayout = false;
    }
}
