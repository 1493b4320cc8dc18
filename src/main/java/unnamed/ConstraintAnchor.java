/*
 * Anchor on one side of a ConstraintWidget, linked to a target anchor with a margin plus a
 * separate margin used when the target's widget is gone. Connecting also records this anchor in
 * the target's dependents set, so links can be walked in both directions. addDependents and
 * hasResolvedDependents go from a target to the anchors that point at it. Types are matched
 * through WidgetUtils.ordinal, and a resolved value and a solver variable can be attached for the
 * layout solver.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ConstraintAnchor {
	public final int type;
	public final ConstraintWidget owner;
	public ConstraintAnchor target;
	public HashSet dependents = null;
	public int margin = 0;
	public int goneMargin = Integer.MIN_VALUE;
	public boolean hasValue;
	public int value;
	public SolverVariable solverVariable;
	
	public ConstraintAnchor(ConstraintWidget owner, int type) {
		this.owner = owner;
		this.type = type;
	}
	
	/**
	 * Plain connect with no gone margin and the validity check applied; its boolean result is
	 * dropped.
	 */
	public final void connect(ConstraintAnchor anchor, int margin) {
		connectAnchor(anchor, margin, Integer.MIN_VALUE, false);
	}
	
	public final boolean connectAnchor(ConstraintAnchor anchor, int margin, int i, boolean forceConnection) {
		// A null anchor disconnects this one and still reports success.
		if(anchor == null) { reset(); return true; }
		// forceConnection skips the type check; otherwise an incompatible anchor leaves the state
		// unchanged and the method returns false.
		if(!forceConnection && !isValidConnection(anchor)) return false;
		target = anchor;
		// The target's dependents set is created lazily on the first link.
		if(target.dependents == null) target.dependents = new HashSet();
		HashSet hashset = target.dependents;
		if(hashset != null) hashset.add(this);
		this.margin = margin;
		goneMargin = i;
		return true;
	}
	
	/**
	 * Passes each dependent's owner widget to ConstraintUtils.findDependents for the given
	 * orientation.
	 */
	public final void addDependents(int orientation, LinearSystem system, ArrayList linearsystemset) {
		HashSet hashset = dependents;
		if(hashset != null) {
			for(ConstraintAnchor dependent : (HashSet<ConstraintAnchor>)hashset) {
				ConstraintUtils.findDependents(dependent.owner, orientation, linearsystemset, system);
			}
		}
	}
	
	/**
	 * Yields 0 until setValue is called, whatever value holds.
	 */
	public final int getValue() {
		return hasValue ? value : 0;
	}
	
	public final int getMargin() {
		// 8 marks a widget whose visibility is GONE
		if(owner.visibility == 8) return 0;
		// Integer.MIN_VALUE marks no gone margin. For example, with margin 16 and goneMargin 4, a
		// gone target returns 4 and a visible target returns 16.
		if(goneMargin != Integer.MIN_VALUE) {
			ConstraintAnchor targetAnchor = target;
			if(targetAnchor != null && targetAnchor.owner.visibility == 8) return goneMargin;
		}
		return margin;
	}
	
	/**
	 * Maps the type ordinal to another anchor of the same owner: 1 to right, 2 to bottom, 3 to
	 * left, 4 to top. Ordinals 0 and 5 to 8 return null.
	 */
	public final ConstraintAnchor getOwnerAnchor() {
		int type = this.type;
		switch(WidgetUtils.ordinal(type)) {
			case 0:
			case 5:
			case 6:
			case 7:
			case 8:
				return null;
			case 1:
				return owner.rightAnchor;
			case 2:
				return owner.bottomAnchor;
			case 3:
				return owner.leftAnchor;
			case 4:
				return owner.topAnchor;
			default:
				throw new AssertionError(WidgetHelpers.getAnchorName(type));
		}
	}
	
	public final boolean hasResolvedDependents() {
		HashSet hashset = dependents;
		if(hashset == null) return false;
		for(ConstraintAnchor dependent : (HashSet<ConstraintAnchor>)hashset) {
			if(dependent.getOwnerAnchor().isConnected()) return true;
		}
		return false;
	}
	
	public final boolean isConnected() {
		return target != null;
	}
	
	public final boolean isValidConnection(ConstraintAnchor anchor) {
		if(anchor != null) {
			ConstraintWidget widget = anchor.owner;
			int i = anchor.type;
			int j = type;
			// Anchors of the same type always connect, except type 6, which needs a baseline on
			// both widgets.
			if(i == j) return !(j == 6 && (!widget.hasBaseline || !owner.hasBaseline));
			int index = WidgetUtils.ordinal(j);
			switch(index) {
				case 0:
				case 7:
				case 8:
					return false;
				case 5:
					if(i == 2 || i == 4) return false;
					return true;
				case 6:
					if(i == 6 || i == 8 || i == 9) return false;
					return true;
				case 1:
				case 3:
					boolean isHorizontalSide = i == 2 || i == 4;
					// A Guideline target also accepts the one extra type checked below, in
					// addition to the usual pair.
					if(widget instanceof Guideline) {
						if(!isHorizontalSide) {
							if(i == 8) return true;
							return false;
						}
						return true;
					}
					return isHorizontalSide;
				case 2:
				case 4:
					boolean isVerticalSide = i == 3 || i == 5;
					if(widget instanceof Guideline) {
						if(!isVerticalSide) {
							if(i == 9) return true;
							return false;
						}
						return true;
					}
					return isVerticalSide;
				default:
					throw new AssertionError(WidgetHelpers.getAnchorName(type));
			}
		}
		return false;
	}
	
	/**
	 * Unlinks from the target's dependents, dropping that set once it is empty, then restores the
	 * link, margins and value to their defaults.
	 */
	public final void reset() {
		ConstraintAnchor anchor = target;
		HashSet hashset;
		if(anchor != null) {
			hashset = anchor.dependents;
			if(hashset != null) {
				hashset.remove(this);
				if(target.dependents.size() == 0) target.dependents = null;
			}
		}
		dependents = null;
		target = null;
		margin = 0;
		goneMargin = Integer.MIN_VALUE;
		hasValue = false;
		value = 0;
	}
	
	/**
	 * Resets and reuses the existing solver variable, creating one only on first use.
	 */
	public final void ensureSolverVariable() {
		SolverVariable solvervariable = solverVariable;
		if(solvervariable == null) solverVariable = new SolverVariable(1);
		else solvervariable.reset();
	}
	
	public final void setValue(int value) {
		hasValue = true;
		this.value = value;
	}
	
	@Override
	public final String toString() {
		return owner.debugName + ":" + WidgetHelpers.getAnchorName(type);
	}
}
