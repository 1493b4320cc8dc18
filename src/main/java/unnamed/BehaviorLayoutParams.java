/*
 * Layout parameters for a child of a CoordinatorLayout, carrying anchor, keyline, inset-edge and
 * gravity settings plus an attached behavior object. The XML constructor reads these from styled
 * attributes and turns a behavior class name into a full class name. It then builds the behavior
 * through a constructor cached per thread and name, and attaches it to these params. setBehavior
 * swaps behaviors, detaching the old one before attaching the new. blocksInteraction reports one
 * of two flags chosen by type.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class BehaviorLayoutParams extends ViewGroup.MarginLayoutParams {
    public CoordinatorBehavior behavior;
    public boolean behaviorResolved;
    public final Rect tempRect;
    public View dependentView;
    /**
     * Becomes true when a behavior attribute is present or setBehavior installs a different
     * behavior, and stays true even if that behavior is null.
     */
    public boolean hasBehavior = false;
    public boolean didBlockInteraction;
    public boolean didAffectLayout;
    public View anchorView;
    public int keyline;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    /**
     * Resource id of the anchor view; -1, the default when the attribute is absent, means no
     * anchor.
     */
    public int anchorId = -1;
    public int anchorGravity = 0;
    public int dodgeGravity = 0;
    public int offsetX;
    public int offsetY;

    /**
     * WRAP_CONTENT for both width and height. A keyline of -1 means no keyline.
     */
    public BehaviorLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.keyline = -1;
        this.tempRect = new Rect();
    }

    public BehaviorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.keyline = -1;
        this.tempRect = new Rect();
        // Indexes read from CoordinatorStyleable.LAYOUT below: 0 inset edge, 1 anchor id, 2 dodge
        // inset edges, 3 behavior class, 4 dodge gravity, 5 anchor gravity, 6 keyline.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, CoordinatorStyleable.LAYOUT);
        this.insetEdge = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.dodgeInsetEdges = obtainStyledAttributes.getInteger(2, 0);
        this.keyline = obtainStyledAttributes.getInteger(6, -1);
        this.anchorGravity = obtainStyledAttributes.getInt(5, 0);
        this.dodgeGravity = obtainStyledAttributes.getInt(4, 0);
        this.hasBehavior = obtainStyledAttributes.hasValue(3);
        if (this.hasBehavior) {
            String string = obtainStyledAttributes.getString(3);
            String defaultPackage = CoordinatorLayout.D;
            CoordinatorBehavior coordinatorBehavior = null;
            // An empty class name leaves the behavior null, so nothing is attached after the array
            // is recycled.
            if (!TextUtils.isEmpty(string)) {
                // A leading dot is relative to the app package; a bare name is relative to the widget package
                if (string.startsWith(".")) {
                    string = context.getPackageName() + string;
                } else if (string.indexOf(46) < 0) {
                    String widgetPackage = CoordinatorLayout.D;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        string = widgetPackage + '.' + string;
                    }
                }
                try {
                    // Constructors are cached in a per-thread map keyed by the full class name, so
                    // inflating the same behavior again skips the Class.forName and getConstructor
                    // lookup.
                    ThreadLocal threadLocal = CoordinatorLayout.F;
                    Map map = (Map) threadLocal.get();
                    if (map == null) {
                        map = new HashMap();
                        threadLocal.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // The class is loaded without initialization through the context's class
                        // loader, and the constructor found for the parameter types in
                        // CoordinatorLayout.E is then called with the context and attribute set.
                        constructor = Class.forName(string, false, context.getClassLoader()).getConstructor(CoordinatorLayout.E);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    coordinatorBehavior = (CoordinatorBehavior) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    Failures.fail("Could not inflate Behavior subclass ".concat(string), e);
                    throw null;
                }
            }
            this.behavior = coordinatorBehavior;
        }
        obtainStyledAttributes.recycle();
        // Attaching happens only after the typed array is released; a missing or empty behavior
        // attribute leaves this null and skips the attach.
        CoordinatorBehavior attachedBehavior = this.behavior;
        if (attachedBehavior != null) {
            attachedBehavior.attachToLayoutParams(this);
        }
    }

    /**
     * Copying constructors take only the size and margin fields from the source; behavior, anchor,
     * gravity and the other coordinator fields start at their defaults, with keyline -1.
     */
    public BehaviorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.keyline = -1;
        this.tempRect = new Rect();
    }

    public BehaviorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.keyline = -1;
        this.tempRect = new Rect();
    }

    /**
     * Even when the source is another BehaviorLayoutParams, only its MarginLayoutParams fields are
     * copied, not its behavior or anchor settings.
     */
    public BehaviorLayoutParams(BehaviorLayoutParams behaviorLayoutParams) {
        super((ViewGroup.MarginLayoutParams) behaviorLayoutParams);
        this.keyline = -1;
        this.tempRect = new Rect();
    }

    /**
     * Type 0 returns didBlockInteraction, type 1 returns didAffectLayout, and any other type
     * returns false.
     */
    public final boolean blocksInteraction(int type) {
        if (type != 0) {
            if (type != 1) {
                return false;
            }
            return this.didAffectLayout;
        }
        return this.didBlockInteraction;
    }

    /**
     * Passing the current behavior again changes nothing; otherwise the outgoing behavior is
     * detached before the incoming one is stored and attached, and a null argument just detaches.
     */
    public final void setBehavior(CoordinatorBehavior behavior) {
        CoordinatorBehavior coordinatorBehavior = this.behavior;
        if (coordinatorBehavior != behavior) {
            if (coordinatorBehavior != null) {
                coordinatorBehavior.detachFromLayoutParams();
            }
            this.behavior = behavior;
            this.hasBehavior = true;
            if (behavior != null) {
                behavior.attachToLayoutParams(this);
            }
        }
    }
}
