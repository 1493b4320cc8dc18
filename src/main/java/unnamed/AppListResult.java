package unnamed;

import android.os.SystemClock;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import androidx.collection.IntObjectMap;
import androidx.collection.MutableIntObjectMap;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

/**
 * A compose view's content capture (Compose's AndroidContentCaptureManager), as its change checker
 * (TaskRunnable case 2) runs it: the semantics nodes of the last snapshot (previousNodeIds by
 * semantics id, previousRoot) are compared with the view's current ones; nodes that left or came
 * are queued in pendingEvents, stamped with eventTimestamp, and eventChannel is signalled;
 * notifyChanges tells the session. It is enabled while a capture session is set.
 */
public class AppListResult {
    public final OwnerRef view;
    public ContentCaptureSession session;
    public MutableIntObjectMap previousNodeIds = new MutableIntObjectMap();
    public SemanticsNode2 previousRoot;
    public final ArrayList pendingEvents = new ArrayList();
    public long eventTimestamp = SystemClock.uptimeMillis();
    public final Channel eventChannel = ChannelKt.Channel(-1, BufferOverflow.SUSPEND, null);
    public boolean checkingForChanges;

    public AppListResult(OwnerRef view) {
        this.view = view;
    }

    public final boolean isEnabled() {
        return session != null;
    }

    /** The view's semantics nodes now, by semantics id. */
    public final IntObjectMap currentNodes() {
        MutableIntObjectMap nodes = new MutableIntObjectMap();
        collect(view.getSemanticsOwner().getRootNode(), nodes);
        return nodes;
    }

    private static void collect(SemanticsNode2 node, MutableIntObjectMap nodes) {
        nodes.set(node.semanticsId, node);
        List children = SemanticsNode2.getChildren(4, node);
        for (int i = 0; i < children.size(); i++) {
            collect((SemanticsNode2) children.get(i), nodes);
        }
    }

    /**
     * Queues an appear event for every node under node that the last snapshot (whose root was
     * previousRoot) did not have.
     */
    public final void sendAppearEvents(SemanticsNode2 node, SemanticsNode2 previousRoot) {
        if (previousRoot == null || !previousNodeIds.containsKey(node.semanticsId)) {
            pendingEvents.add(new ContentCaptureEvent(node.semanticsId, eventTimestamp, ContentCaptureEventType.VIEW_APPEAR, null));
        }
        List children = SemanticsNode2.getChildren(4, node);
        for (int i = 0; i < children.size(); i++) {
            sendAppearEvents((SemanticsNode2) children.get(i), previousRoot);
        }
    }

    /** Takes nodes as the new snapshot to compare the next check with. */
    public final void updateSnapshot(IntObjectMap nodes) {
        MutableIntObjectMap copy = new MutableIntObjectMap();
        copy.putAll(nodes);
        previousNodeIds = copy;
        previousRoot = view.getSemanticsOwner().getRootNode();
        eventTimestamp = SystemClock.uptimeMillis();
    }

    /** Tells the session of the queued events, in order, and empties the queue. */
    public final void notifyChanges() {
        ContentCaptureSession session = this.session;
        AutofillId hostId = view.getAutofillId();
        if (session == null || hostId == null) {
            return;
        }
        for (int i = 0; i < pendingEvents.size(); i++) {
            ContentCaptureEvent event = (ContentCaptureEvent) pendingEvents.get(i);
            if (event.type == ContentCaptureEventType.VIEW_DISAPPEAR) {
                session.notifyViewsDisappeared(hostId, new long[] {event.id});
            } else {
                ViewStructure structure = event.structure != null ? event.structure : session.newVirtualViewStructure(hostId, event.id);
                session.notifyViewAppeared(structure);
            }
        }
        pendingEvents.clear();
    }
}
