/*
 * Bridges focus changes in a node tree to Android autofill for one host view. When focus moves,
 * the node losing focus is reported to the AutofillManager as exited at once. The node gaining
 * focus is instead put into the shared request queue as an enter callback. Both steps act only on
 * nodes whose semantics configuration holds an autofill action or autofill content key. Each step
 * identifies the node by its semantics id, which is used as the virtual child id of the host view.
 * Construction marks the view important for autofill and needs it to already have an autofill id.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import androidx.collection.MutableScatterMap;

public final class AutofillVisibilityListener extends BaseAutofillHandler implements VisibilityListener {
    public final MultiRoleAdapter host;
    public final AutofillNotifier session;
    public final OwnerRef view;
    public final AutofillRequestQueue notifier;
    public final String tag;
    public final AutofillId autofillId;
    public final ChangeTracker tracker;
    public boolean attached;

    public AutofillVisibilityListener(MultiRoleAdapter hostWrapper, AutofillNotifier sessionWrapper, OwnerRef view, AutofillRequestQueue notifier, String autofillType) {
        this.host = hostWrapper;
        this.session = sessionWrapper;
        this.view = view;
        this.notifier = notifier;
        this.tag = autofillType;

        new Rect();
        // The view is offered to the autofill service.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        // The id is read after the importance flag is set. A null id makes construction throw, so
        // the listener can't exist without one.
        AutofillId autofillId = view.getAutofillId();
        if (autofillId == null) {
            throw WidgetUtils.illegalState("Required value was null.");
        }
        this.autofillId = autofillId;

        this.tracker = new ChangeTracker();
    }

    @Override
    public final void onVisibilityChanged(FocusNode previous, FocusNode current) {
        // A null previous or current node, a node with no layout node, and a node without
        // semantics are all passed over without error.
        LayoutNodeHolder node;
        SemanticsNode2 semantics;
        MutableScatterMap config;
        // The node losing focus leaves autofill
        if (previous != null) {
            node = LocationStoreProvider.layoutNodeOf(previous);
            if (node != null) {
                semantics = node.semantics();
                if (semantics != null) {
                    config = semantics.config.properties;
                    if (config.contains(SemanticsKeys.AUTOFILL_ACTION) || config.contains(SemanticsKeys.AUTOFILL_CONTENT)) {
                        // The semantics id doubles as the autofill virtual id, so exit and enter
                        // calls for the same node use the same number.
                        int virtualId = node.semanticsId;
                        ((AutofillManager) this.host.delegate).notifyViewExited(this.view, virtualId);
                    }
                }
            }
        }
        // The node gaining focus is queued to enter autofill
        if (current != null) {
            node = LocationStoreProvider.layoutNodeOf(current);
            if (node != null) {
                semantics = node.semantics();
                if (semantics != null) {
                    config = semantics.config.properties;
                    if (config.contains(SemanticsKeys.AUTOFILL_ACTION) || config.contains(SemanticsKeys.AUTOFILL_CONTENT)) {
                        int virtualId = node.semanticsId;
                        // The enter is only queued here. The callback captures this listener and
                        // the id, so it can later report the enter against the same view.
                        this.notifier.requests.put(virtualId, new AutofillEnterCallback(this, virtualId));
                    }
                }
            }
        }
    }
}
