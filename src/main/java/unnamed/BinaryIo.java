package unnamed;

/**
 * Static helpers of the Compose runtime and kotlinx.coroutines that R8 merged into one class;
 * ForwardingLayoutNode extends it only to share it, and the stack-trace frame of a composition
 * takes its source info under this name.
 */
public abstract class BinaryIo {
    /** The rectangle at offset (float bits of x high, y low) with size (width high, height low). */
    public static RectBounds rectOf(long offset, long size) {
        float left = Float.intBitsToFloat((int) (offset >> 32));
        float top = Float.intBitsToFloat((int) (offset & 4294967295L));
        return new RectBounds(left, top, left + Float.intBitsToFloat((int) (size >> 32)), top + Float.intBitsToFloat((int) (size & 4294967295L)));
    }

    /**
     * Cancels a work spec (WorkManager's CancelWorkRunnable.cancel): the spec and, in turn, every
     * spec that depends on it are marked cancelled unless they already succeeded or failed; then
     * the running work of the spec is stopped and every scheduler drops it.
     */
    public static void processWorkId(androidx.work.impl.WorkManagerImpl workManager, String workSpecId) {
        androidx.work.impl.WorkDatabase database = workManager.getWorkDatabase();
        androidx.work.impl.model.WorkSpecDao workSpecDao = database.workSpecDao();
        androidx.work.impl.model.DependencyDao dependencyDao = database.dependencyDao();
        java.util.ArrayDeque<String> idsToProcess = new java.util.ArrayDeque<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            androidx.work.WorkInfo.State state = workSpecDao.getState(id);
            if (state != androidx.work.WorkInfo.State.SUCCEEDED && state != androidx.work.WorkInfo.State.FAILED) {
                workSpecDao.setCancelledState(id);
            }
            idsToProcess.addAll(dependencyDao.getDependentWorkIds(id));
        }
        workManager.getProcessor().stopAndCancelWork(workSpecId, androidx.work.WorkInfo.STOP_REASON_CANCELLED_BY_APP);
        for (androidx.work.impl.Scheduler scheduler : workManager.getSchedulers()) {
            scheduler.cancel(workSpecId);
        }
    }

    private static androidx.compose.runtime.snapshots.SnapshotStateObserver readObserver;

    /**
     * Runs block for node and tells the node (onReadsChanged, on the main thread) when snapshot
     * state that block read changes (Compose ObserverModifierNode.observeReads).
     */
    public static void observeReads(PointerInputNode node, kotlin.jvm.functions.Function0 block) {
        if (readObserver == null) {
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            readObserver = new androidx.compose.runtime.snapshots.SnapshotStateObserver(task -> {
                main.post(() -> ((kotlin.jvm.functions.Function0) task).invoke());
                return kotlin.Unit.INSTANCE;
            });
            readObserver.start();
        }
        readObserver.observeReads(node, observed -> {
            observed.onReadsChanged();
            return kotlin.Unit.INSTANCE;
        }, block);
    }

    // The role of ProfileInstaller's Encoding: little-endian unsigned integers and deflated
    // sections of profile files.

    /** The unsigned little-endian integer of the next numberOfBytes bytes. */
    public static long readUInt(java.io.InputStream stream, int numberOfBytes) throws java.io.IOException {
        byte[] buffer = readBytes(stream, numberOfBytes);
        long value = 0;
        for (int k = 0; k < numberOfBytes; k++) {
            value += ((long) (buffer[k] & 255)) << (k * 8);
        }
        return value;
    }

    /** The next length bytes; fewer left is an error. */
    public static byte[] readBytes(java.io.InputStream stream, int length) throws java.io.IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = stream.read(buffer, offset, length - offset);
            if (read < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            offset += read;
        }
        return buffer;
    }

    /** Inflates the next compressedSize bytes, which must give exactly uncompressedSize bytes. */
    public static byte[] readCompressed(java.io.InputStream stream, int compressedSize, int uncompressedSize) throws java.io.IOException {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        try {
            byte[] result = new byte[uncompressedSize];
            int totalRead = 0;
            int totalInflated = 0;
            byte[] input = new byte[2048];
            while (!inflater.finished() && !inflater.needsDictionary() && totalRead < compressedSize) {
                int read = stream.read(input);
                if (read < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalRead + " bytes. Expected " + compressedSize + " bytes");
                }
                inflater.setInput(input, 0, read);
                try {
                    totalInflated += inflater.inflate(result, totalInflated, uncompressedSize - totalInflated);
                } catch (java.util.zip.DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
                totalRead += read;
            }
            if (totalRead != compressedSize) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalRead);
            }
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
            return result;
        } finally {
            inflater.end();
        }
    }

    /** Writes value as numberOfBytes little-endian bytes. */
    public static void writeUInt(java.io.OutputStream stream, long value, int numberOfBytes) throws java.io.IOException {
        byte[] buffer = new byte[numberOfBytes];
        for (int k = 0; k < numberOfBytes; k++) {
            buffer[k] = (byte) ((value >> (k * 8)) & 255);
        }
        stream.write(buffer);
    }

    public static void writeUInt16(java.io.OutputStream stream, int value) throws java.io.IOException {
        writeUInt(stream, value, 2);
    }

    /** The data deflated at the fastest level. */
    public static byte[] compress(byte[] data) throws java.io.IOException {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_SPEED);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream stream = new java.util.zip.DeflaterOutputStream(out, deflater)) {
            stream.write(data);
        } finally {
            deflater.end();
        }
        return out.toByteArray();
    }

    /** A coroutine scope bound to the composition (Compose's rememberCoroutineScope body). */
    public static kotlinx.coroutines.CoroutineScope newScope(androidx.compose.runtime.Composer composer) {
        return androidx.compose.runtime.EffectsKt.createCompositionCoroutineScope(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, composer);
    }

    /** Runs block while the composition holds it, again when key changes (Compose's LaunchedEffect). */
    public static void runEffect(kotlin.jvm.functions.Function2 block, androidx.compose.runtime.Composer composer, Object key) {
        androidx.compose.runtime.EffectsKt.LaunchedEffect(key, block, composer, 0);
    }

    /** Gives the node value through setter when it differs from last time (Compose's Updater.set). */
    public static void setNodeValue(kotlin.jvm.functions.Function2 setter, androidx.compose.runtime.Composer composer, Object value) {
        ComposeInterop.set(setter, composer, value);
    }

    /** Runs block on the node on every composition (Compose's Updater.reconcile). */
    public static void applyUpdater(androidx.compose.runtime.Composer composer, kotlin.jvm.functions.Function1 block) {
        ComposeInterop.reconcile(composer, block);
    }
}
