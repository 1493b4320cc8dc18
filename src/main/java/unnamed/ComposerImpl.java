package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;

import kotlin.jvm.functions.Function0;

/**
 * The composer of a composition (Compose ComposerImpl), as the change-list writer sees it: G
 * reads the slot table of the current composition. It is a Compose Composer; the short members
 * are the names under which the app's composables call the Composer's members: J
 * the remembered value and c0 its update, f/e/g/c/h whether an argument changed, M whether to
 * execute, P skip to the group's end, j a composition local's value, l the local map, k/f0/V/p
 * the node calls (shouldExecute with its arguments swapped and changedInt are the same calls
 * under the names another file gives them). T and S are the composite key hash and whether it is
 * inserting, as the app's composables read them; no subclass here sets them.
 */
public abstract class ComposerImpl implements Composer {
    public SlotReaderBase G;

    public long T;

    public boolean S;

    /** rememberedValue. */
    public final Object J() {
        return rememberedValue();
    }

    /** updateRememberedValue. */
    public final void c0(Object value) {
        updateRememberedValue(value);
    }

    /** changed(Object). */
    public final boolean f(Object value) {
        return changed(value);
    }

    /** changed(long). */
    public final boolean e(long value) {
        return changed(value);
    }

    /** changed(boolean). */
    public final boolean g(boolean value) {
        return changed(value);
    }

    /** changed(float). */
    public final boolean c(float value) {
        return changed(value);
    }

    /** changedInstance. */
    public final boolean h(Object value) {
        return changedInstance(value);
    }

    /** shouldExecute, its arguments the other way round. */
    public final boolean M(int changed, boolean parametersChanged) {
        return shouldExecute(parametersChanged, changed);
    }

    /** Same as M: shouldExecute, its arguments the other way round. */
    public final boolean shouldExecute(int changed, boolean parametersChanged) {
        return shouldExecute(parametersChanged, changed);
    }

    /** changed(int). */
    public final boolean changedInt(int value) {
        return changed(value);
    }

    /** skipToGroupEnd. */
    public final void P() {
        skipToGroupEnd();
    }

    /** consume. */
    public final Object j(CompositionLocal local) {
        return consume(local);
    }

    /** getCurrentCompositionLocalMap. */
    public final CompositionLocalMap l() {
        return getCurrentCompositionLocalMap();
    }

    /** createNode. */
    public final void k(Function0 factory) {
        createNode(factory);
    }

    /** useNode. */
    public final void f0() {
        useNode();
    }

    /** startReusableNode. */
    public final void V() {
        startReusableNode();
    }

    /** The end of a group; of a node's group (endNode) when isNode is set. */
    public final void p(boolean isNode) {
        if (isNode) {
            endNode();
        } else {
            endReplaceGroup();
        }
    }
}
