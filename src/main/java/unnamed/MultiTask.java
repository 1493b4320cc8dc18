/*
 * Runs one of twelve deferred actions chosen by kind, each casting first and second to the types
 * its branch needs and returning Unit unless it says otherwise. The actions are: dropping a
 * broadcast or network listener and unregistering the shared receiver or callback when the last
 * one goes; running a work database transaction for an id and rescheduling; finding a value in a
 * composition's slot table; resolving a config argument; forwarding HTTP/2 stream and settings
 * events; mapping alternative JSON names; building a rounded shape; pairing two suppliers'
 * results; running a callback when a counter is zero; and visiting each element of a ScatterSet.
 */
package unnamed;

import kotlin.collections.EmptyList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.SerializationException;

import android.net.ConnectivityManager;

import androidx.collection.ScatterSet;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Stream;
import okhttp3.internal.http2.Settings;
import okhttp3.internal.platform.Platform;

public final class MultiTask implements ValueSupplier2 {
    /**
     * Fixed per instance; every value above 10 takes the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        GroupLocation location = null;
        switch (kind) {
            case 0: {
                ProcessorSpec processorSpec = (ProcessorSpec) this.first;
                ChangeListener listener = (ChangeListener) this.second;
                ProcessorInput processorInput = processorSpec.input;
                synchronized (processorInput.lock) {
                    // The receiver is unregistered only when this call actually removed the
                    // listener and left the collection empty, so an absent listener never triggers
                    // it. The lock covers both the removal and the unregister, so the check and
                    // the unregister see the same state.
                    if (processorInput.listeners.remove(listener) && processorInput.listeners.isEmpty()) {
                        androidx.work.Logger.get().debug(BroadcastLog.TAG, processorInput.getClass().getSimpleName().concat(": unregistering receiver"));
                        processorInput.context.unregisterReceiver(processorInput.receiver);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                WorkManagerImpl workManagerRepository = (WorkManagerImpl) this.first;
                UUID uuid = (UUID) this.second;
                WorkDatabase database = workManagerRepository.getWorkDatabase();
                database.getClass();
                DispatchRunnable2 enqueueRunnable = new DispatchRunnable2(14, workManagerRepository, uuid);
                // The runnable built from the repository and the id runs inside one database
                // transaction, and pending work is rescheduled only after that transaction
                // returns.
                database.runInTransaction(enqueueRunnable);
                WorkSchedulers.reschedulePendingWork(workManagerRepository.getConfiguration(), workManagerRepository.getWorkDatabase(), workManagerRepository.getSchedulers());
                return Unit.INSTANCE;
            }
            case 2: {
                CompositionHandle composition = (CompositionHandle) this.first;
                Object target = this.second;
                ComposerState composer = composition.composer;
                GroupTable table = composer.slotTable;
                // Scans groups in order, checking each group's node and then each of its slots. It
                // stops at the first value that equals target by identity or is a KeyWrapper whose
                // key is target. A node match records a null slot, and a slot match records its
                // index.
                GroupReader reader = table.openReader();
                int group = 0;
                try {
                    int next;
                    groups:
                    for (; group < table.groupCount; group = next) {
                        nodeCheck:
                        {
                            if (reader.isNode(group)) {
                                Object node = reader.nodeAt(group);
                                if (node != target) {
                                    KeyWrapper wrapper;
                                    if (node instanceof KeyWrapper) {
                                        wrapper = (KeyWrapper) node;
                                    } else {
                                        wrapper = null;
                                    }
                                    if ((wrapper != null ? wrapper.key : null) != target) {
                                        break nodeCheck;
                                    }
                                }
                                location = new GroupLocation(group, null);
                                break;
                            }
                        }
                        int[] groupData = reader.groups;
                        int dataStart = GroupLayout.dataAnchor(groupData, group);
                        next = group + 1;
                        // A group's slots run from its data anchor up to the fifth int of the next
                        // group's five-int record, or to the end of the slot array for the last
                        // group; for example, anchors 12 and 15 give slotCount 3.
                        int slotCount = (next < reader.groupsSize ? groupData[next * 5 + 4] : reader.slotsSize) - dataStart;
                        int slot = 0;
                        while (slot < slotCount) {
                            Object value = reader.slotAt(group, slot);
                            if (value != target) {
                                KeyWrapper wrapper;
                                if (value instanceof KeyWrapper) {
                                    wrapper = (KeyWrapper) value;
                                } else {
                                    wrapper = null;
                                }
                                if ((wrapper != null ? wrapper.key : null) != target) {
                                    slot++;
                                    continue;
                                }
                            }
                            location = new GroupLocation(group, slot);
                            break groups;
                        }
                    }
                } finally {
                    // The finally block closes the reader even if a lookup throws, before a second
                    // reader is opened for collecting nodes.
                    reader.close();
                }
                List result;
                if (location != null) {
                    int locationGroup = location.group;
                    Integer locationSlot = location.slot;
                    GroupReader nodeReader = table.openReader();
                    ArrayList nodes;
                    try {
                        nodes = CommonUtils.collectNodes(nodeReader, locationGroup, locationSlot);
                    } finally {
                        nodeReader.close();
                    }
                    // When a match is found, the result is the nodes collected from that group and
                    // slot followed by the composer's current entries; otherwise it is an empty
                    // list. Either way the result is returned with the composer's owner.
                    result = CollectionsKt.plus(nodes, composer.currentEntries());
                } else {
                    result = EmptyList.INSTANCE;
                }
                return new GroupLookupResult(result, composer.owner);
            }
            case 3:
                ((FlowCollector3) this.first).value = ConfigArg.resolve((InputHandle) this.second, EmptyResolver.INSTANCE);
                return Unit.INSTANCE;
            case 4: {
                Http2Connection http2Connection = (Http2Connection) this.first;
                return onStream(http2Connection, (Http2Stream) this.second);
            }
            case 5:
                return onSettings((Http2Connection) this.first, (FlowCollector3) this.second);
            case 6: {
                Descriptor descriptor = (Descriptor) this.first;
                JsonSettings settings = (JsonSettings) this.second;
                Map<String, Integer> nameIndices = new LinkedHashMap<>();
                // Validation runs before any name is collected, so if it fails, nothing is built.
                NameValidator.validate(settings, descriptor);
                int elementCount = descriptor.getFieldCount();
                for (int index = 0; index < elementCount; index++) {
                    Iterable annotations = descriptor.getValuesAt(index);
                    ArrayList arrayList = new ArrayList();
                    for (Object annotation : annotations) {
                        if (annotation instanceof AlternativeNames) {
                            arrayList.add(annotation);
                        }
                    }
                    // An element's alternative names count only when exactly one AlternativeNames
                    // annotation is present; with none or several, the element contributes
                    // nothing.
                    AlternativeNames alternativeNames = (AlternativeNames) (arrayList.size() == 1 ? arrayList.get(0) : null);
                    String[] names;
                    if (alternativeNames != null && (names = alternativeNames.names()) != null) {
                        for (String name : names) {
                            String kindLabel = Intrinsics.areEqual(descriptor.getSchema(), StructureKinds.ENUM_KIND) ? "enum value" : "property";
                            // A name that is already mapped, whether from an earlier element or
                            // repeated on this one, throws a SerializationException naming both
                            // elements. For example, names a and b on element 0 and b on element 2
                            // fail on b, naming element 2 and then element 0.
                            if (nameIndices.containsKey(name)) {
                                throw new SerializationException("The suggested name '" + name + "' for " + kindLabel + ' ' + descriptor.getNameAt(index) + " is already one of the names for " + kindLabel + ' ' + descriptor.getNameAt(((Number) MapsKt.getValue(nameIndices, name)).intValue()) + " in " + descriptor);
                            }
                            nameIndices.put(name, Integer.valueOf(index));
                        }
                    }
                }
                // When no alternative names exist, the shared PlacementAlignment.EMPTY is returned
                // in place of the empty map.
                return nameIndices.isEmpty() ? PlacementAlignment.EMPTY : nameIndices;
            }
            case 7: {
                ValueHolder2 radiusState = (ValueHolder2) this.first;
                BlurConfig blurConfig = (BlurConfig) this.second;
                float radius = ((Number) radiusState.getValue()).floatValue();
                // The negated test also rejects NaN. A value that is zero, negative or NaN falls
                // back to the config's cornerRadius, and then to 23; for example, state 0 and
                // config 8 give 8.
                if (!(radius > 0.0f)) {
                    radius = blurConfig.cornerRadius;
                    if (!(radius > 0.0f)) {
                        radius = 23.0f;
                    }
                }
                // One corner size is shared by all four corners, so every corner gets the same
                // radius.
                FixedCornerSize corner = new FixedCornerSize(radius);
                return new RoundedShape(corner, corner, corner, corner);
            }
            case 8: {
                ValueSupplier2 firstSupplier = ((ValueSupplier2) this.first);
                ValueSupplier2 secondSupplier = ((ValueSupplier2) this.second);
                // The first supplier runs before the second, and the pair keeps that order.
                Object objInvoke = firstSupplier.invoke();
                Object objInvoke2 = secondSupplier.invoke();
                return new Pair2(objInvoke, objInvoke2);
            }
            case 9: {
                MatchHolder matchHolder = (MatchHolder) this.first;
                UnitInvoker invoker = (UnitInvoker) this.second;
                // The invoker runs only if the counter reads zero at this moment.
                if (matchHolder.counter.get() == 0) {
                    invoker.invoke();
                }
                return Unit.INSTANCE;
            }
            case 10: {
                ScatterSet slots = (ScatterSet) this.first;
                Object[] elements = slots.elements;
                long[] metadata = slots.metadata;
                ElementVisitor visitor = (ElementVisitor) this.second;
                // lastIndex is two below the metadata length, so the last metadata word is never
                // scanned, and an array shorter than two visits nothing.
                int lastIndex = metadata.length - 2;
                if (lastIndex >= 0) {
                    int index = 0;
                    while (true) {
                        long word = metadata[index];
                        // Each metadata byte below 0x80 marks an occupied slot
                        if ((((~word) << 7) & word & 0x8080808080808080L) != -9187201950435737472L) {
                            // count is 8 for each word before lastIndex and 7 at lastIndex. Below
                            // lastIndex the difference is negative, its complement is nonnegative
                            // and the shift gives 0. At lastIndex the complement of 0 is -1, and
                            // the shift gives 1.
                            int count = 8 - ((~(index - lastIndex)) >>> 31);
                            for (int j = 0; j < count; j++) {
                                // Each byte of the word maps to one slot, lowest byte first, so
                                // byte j of word index is elements[index * 8 + j].
                                if ((word & 255) < 128) {
                                    visitor.visit(elements[(index << 3) + j]);
                                }
                                word >>= 8;
                            }
                            // Only the word at lastIndex is partial, so the loop ends after it.
                            if (count != 8) {
                                break;
                            }
                        }
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                NetworkRequestListener listener = (NetworkRequestListener) this.first;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.second;
                // Under the shared lock: the listener is removed, the map is checked, the callback
                // is unregistered, and the cached capabilities, network and registered flag are
                // cleared together.
                synchronized (SharedNetworkCallback.LOCK) {
                    Map listeners = SharedNetworkCallback.listeners;
                    listeners.remove(listener);
                    if (listeners.isEmpty()) {
                        androidx.work.Logger.get().debug(NetworkLog.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(SharedNetworkCallback.INSTANCE);
                        SharedNetworkCallback.currentCapabilities = null;
                        SharedNetworkCallback.currentNetwork = null;
                        SharedNetworkCallback.isRegistered = false;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Hands a stream the peer opened to the connection's listener (OkHttp's onStream task of
     * Http2Connection.ReaderRunnable); a listener that fails closes the stream as a protocol error.
     */
    private static Object onStream(Http2Connection connection, Http2Stream stream) {
        try {
            connection.getListener$okhttp().onStream(stream);
        } catch (IOException e) {
            Platform.Companion.get().log("Http2Connection.Listener failure for " + connection.getConnectionName$okhttp(), Platform.INFO, e);
            try {
                stream.close(ErrorCode.PROTOCOL_ERROR, e);
            } catch (IOException ignored) {
                // The stream is gone already.
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Tells the connection's listener of the peer's new settings (OkHttp's onSettings task of
     * ReaderRunnable.applyAndAckSettings); settings holds them in its value.
     */
    private static Object onSettings(Http2Connection connection, FlowCollector3 settings) {
        connection.getListener$okhttp().onSettings(connection, (Settings) settings.value);
        return Unit.INSTANCE;
    }
}
