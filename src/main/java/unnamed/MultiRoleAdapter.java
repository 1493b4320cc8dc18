/*
 * Bundles many unrelated roles behind one class: the int type picks a role and delegate holds the
 * object that role works on. Each method casts delegate to the kind it expects, so a method only
 * works on an instance built for its role. The byte-stream methods read a delegate InputStream.
 * The cache methods build names for, find and write files in a network cache directory under the
 * app cache. The draw methods change a Dispatcher2's packed size and call its draw sink, and the
 * others forward activity results, search queries, insets and node-set changes.
 */
package unnamed;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.widget.EditText;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import androidx.work.impl.WorkDatabase;

import com.bumptech.glide.load.model.ModelCache;

import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MultiRoleAdapter implements ActivityResultCallback<Object>, StringCallback, GlideModelLoaderFactory, HeaderReader, InsetsApplyListener, DrawTransformer, SnapshotCreator {
    /**
     * Read by accept, toString and onApplyWindowInsets; each single-argument typed constructor
     * fixes it to one code.
     */
    public final int type;
    /**
     * Role object whose class depends on type; a method meant for another role fails with
     * ClassCastException on it.
     */
    public Object delegate;

    /**
     * Creates the delegate only for types 14, 16, 23 and 25; any other type leaves delegate null.
     */
    public MultiRoleAdapter(int type) {
        this.type = type;
        switch (type) {
            case 14 -> this.delegate = new LoaderCache(1);
            case 16 -> this.delegate = new SortedNodeSet(ArrayUtils.COMPARATOR);
            case 23 -> {
                TrackedObjectSet mutableScatterSet = new TrackedObjectSet();
                this.delegate = mutableScatterSet;
                // The set is cleared and marked as clearing only when no clear is pending, and
                // finding it already clearing is reported first.
                if (!mutableScatterSet.pendingClear) {
                    if (mutableScatterSet.clearing) {
                        ErrorReporter.report("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                    }
                    mutableScatterSet.clearAll();
                    mutableScatterSet.clearing = true;
                }
            }
            case 25 -> this.delegate = new ModelCache(500L);
        }
    }

    public MultiRoleAdapter(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    public MultiRoleAdapter(Handler handler) {
        this.type = 19;
        this.delegate = new HandlerExecutor(handler);
    }

    public MultiRoleAdapter(EditText editText) {
        this.type = 17;
        this.delegate = new ChoreographerHolder(editText, 25);
    }

    public MultiRoleAdapter(WorkDatabase workDatabase) {
        this.type = 22;
        // getClass() throws NullPointerException on a null database, so null is never stored.
        workDatabase.getClass();
        this.delegate = workDatabase;
    }

    public MultiRoleAdapter(CodedInputReader codedInputReader) {
        this.type = 28;
        new ArrayList();
        this.delegate = codedInputReader;
    }

    public static String buildCacheFileName(String key, FileFormat fileFormat, boolean temp) {
        String extension = fileFormat.extension;
        if (temp) {
            // The temp marker goes before the extension, so a temp file never matches the names
            // of finished cache files.
            extension = ".temp".concat(extension);
        }
        String name = key.replaceAll("\\W+", "");
        // With a 5-character extension the cleaned key may be up to 237 characters; anything
        // longer is replaced below.
        int maxLength = 242 - extension.length();
        if (name.length() > maxLength) {
            try {
                // Over-long names become the MD5 digest written as 32 lowercase hex characters,
                // with %02x keeping each byte's leading zero; getBytes uses the platform default
                // charset.
                byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                name = sb.toString();
            } catch (NoSuchAlgorithmException unused) {
                // Without MD5 the name is cut to maxLength, so long keys sharing that prefix map
                // to the same file.
                name = name.substring(0, maxLength);
            }
        }
        // Result is the cache prefix, then the cleaned or hashed key, then the extension, with the
        // temp marker when requested.
        return WidgetHelpers.concatThreeStrings("lottie_cache_", name, extension);
    }

    @Override
    public final void accept(String query) {
        // Types 10, 12 and the default reach the activity through a ContactsLoadTask's host, type
        // 11 holds the activity directly; each filters that activity's adapter with an ItemFilter
        // built with a different mode number.
        switch (this.type) {
            case 10:
                new ItemFilter(((ContactSelectionActivity2) ((ContactsLoadTask) this.delegate).host).adapter, 3).filter(query);
                return;
            case 11:
                new ItemFilter(((ContactSelectionActivity4) this.delegate).adapter, 7).filter(query);
                return;
            case 12:
                new ItemFilter(((ContactSelectionActivityCall) ((ContactsLoadTask) this.delegate).host).adapter, 11).filter(query);
                return;
            default:
                new ItemFilter(((ContactSelectionActivityMessage) ((ContactsLoadTask) this.delegate).host).adapter, 15).filter(query);
                return;
        }
    }

    /**
     * Forwards a virtual child's visibility change to the AutofillManager delegate.
     */
    public final void notifyVisibility(View view, int virtualId, boolean visible) {
        AutofillManager autofillManager = (AutofillManager) this.delegate;
        if (visible) {
            autofillManager.notifyViewVisibilityChanged(view, virtualId, true);
        } else {
            autofillManager.notifyViewVisibilityChanged(view, virtualId, false);
        }
    }

    /**
     * The new size is the current one minus the horizontal and vertical margins: a 100 by 50 size
     * with left and right 10 and top and bottom 5 becomes 80 by 40.
     */
    public final void resizeBounds(float left, float top, float right, float bottom) {
        Dispatcher2 dispatcher2 = (Dispatcher2) this.delegate;
        DrawSink drawSink = dispatcher2.getDrawSink();
        // sizes pack the width into the high and the height into the low 32 bits
        float width = Float.intBitsToFloat((int) (dispatcher2.getSize() >> 32)) - (right + left);
        float height = Float.intBitsToFloat((int) (dispatcher2.getSize() & 0xffffffffL)) - (bottom + top);
        long packedWidth = Float.floatToRawIntBits(width);
        long packedSize = (Float.floatToRawIntBits(height) & 0xffffffffL) | (packedWidth << 32);
        // The negated >= tests also reject NaN, so margins larger than the size or NaN inputs
        // reach the failure report before setSize.
        if (!(Float.intBitsToFloat((int) (packedSize >> 32)) >= 0.0f) || !(Float.intBitsToFloat((int) (packedSize & 0xffffffffL)) >= 0.0f)) {
            ArgumentChecks.fail("Width and height must be greater than or equal to zero");
        }
        dispatcher2.setSize(packedSize);
        // Then passes left and top to the sink's moveTo, the same call translate makes.
        drawSink.moveTo(left, top);
    }

    /**
     * The three sink calls must keep this order: the pivot shift, lineTo with the scale factors,
     * then the negated shift; with pivot (50, 20) they get (50, 20), (scaleX, scaleY) and (-50,
     * -20).
     */
    public final void applyTransform(float scaleX, float scaleY, long pivot) {
        DrawSink drawSink = ((Dispatcher2) this.delegate).getDrawSink();
        // scales about the point packed into pivot (x high, y low 32 bits)
        int pivotXBits = (int) (pivot >> 32);
        float pivotX = Float.intBitsToFloat(pivotXBits);
        int pivotYBits = (int) (pivot & 0xffffffffL);
        drawSink.moveTo(pivotX, Float.intBitsToFloat(pivotYBits));
        drawSink.lineTo(scaleX, scaleY);
        drawSink.moveTo(-Float.intBitsToFloat(pivotXBits), -Float.intBitsToFloat(pivotYBits));
    }

    public final void translate(float dx, float dy) {
        ((Dispatcher2) this.delegate).getDrawSink().moveTo(dx, dy);
    }

    @Override
    public final Object createSnapshot() {
        // Each call builds a new DrawSnapshot from the owner and draw context of the
        // SnapshotSource delegate.
        SnapshotSource source = (SnapshotSource) this.delegate;
        return new DrawSnapshot((SnapshotOwner) source.owner, (Dispatcher2) source.drawContext);
    }

    public final void addNode(LayoutNodeHolder layoutNodeHolder) {
        // Attachment is checked before both add and remove, which forward to the SortedNodeSet
        // created for type 16; removeNode returns that set's result.
        if (!layoutNodeHolder.isAttached()) {
            ErrorReporter.report("DepthSortedSet.add called on an unattached node");
        }
        ((SortedNodeSet) this.delegate).add(layoutNodeHolder);
    }

    public final boolean removeNode(LayoutNodeHolder layoutNodeHolder) {
        if (!layoutNodeHolder.isAttached()) {
            ErrorReporter.report("DepthSortedSet.remove called on an unattached node");
        }
        return ((SortedNodeSet) this.delegate).remove(layoutNodeHolder);
    }

    public final void setCapacity(int i) {
        ((CodedInputReader) this.delegate).setCapacity(i);
    }

    @Override
    public final String toString() {
        // Only type 16 prints its node set; every other role uses Object's default text.
        switch (this.type) {
            case 16:
                return ((SortedNodeSet) this.delegate).toString();
            default:
                return super.toString();
        }
    }

    public final long getSize() {
        return ((CodedInputReader) this.delegate).getSize();
    }

    public final okio.ByteString getItem(long j) {
        // The cast keeps only the low 32 bits of the index.
        return ((CodedInputReader) this.delegate).getItem((int) j);
    }

    /**
     * Java evaluates the left operand first, so bytes 0x12 then 0x34 yield 0x1234; end of stream
     * on either byte throws through getUInt8.
     */
    @Override
    public final int getUInt16() {
        // the first byte read is the high byte
        return (getUInt8() << 8) | getUInt8();
    }

    @Override
    public final short getUInt8() {
        try {
            // read returns 0 to 255 for a byte and -1 at end of stream, which becomes
            // EndOfStreamException.
            int read = ((java.io.InputStream) this.delegate).read();
            if (read != -1) {
                return (short) read;
            }
            throw new EndOfStreamException();
        } catch (Throwable throwable) {
            // Any throwable, including a checked IOException from read, is rethrown unchanged
            // through sneakyThrow, so this method needs no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        // The record taken by pollLast ties the result back to the fragment that launched it by
        // its who key and request code; with no record the result is logged and dropped.
        ActivityResult activityResult = (ActivityResult) result;
        androidx.fragment.app.u fragmentManager = (androidx.fragment.app.u) this.delegate;
        LaunchedFragmentRecord record = (LaunchedFragmentRecord) fragmentManager.C.pollLast();
        if (record == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String who = record.who;
        int requestCode = record.requestCode;
        Fragment fragment = fragmentManager.c_2.c(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
        } else {
            fragment.onActivityResult(requestCode, activityResult.getResultCode(), activityResult.getData());
        }
    }

    /**
     * Looks for a finished file in JSON, ZIP, then GZIP order and returns the first that exists,
     * or null; names use temp false, so files left under temp names by writeToCache are not found.
     */
    public final File findCachedFile(String key) {
        File jsonFile = new File(getNetworkCacheDir(), buildCacheFileName(key, FileFormat.JSON, false));
        if (jsonFile.exists()) {
            return jsonFile;
        }
        File zipFile = new File(getNetworkCacheDir(), buildCacheFileName(key, FileFormat.ZIP, false));
        if (zipFile.exists()) {
            return zipFile;
        }
        File gzipFile = new File(getNetworkCacheDir(), buildCacheFileName(key, FileFormat.GZIP, false));
        if (gzipFile.exists()) {
            return gzipFile;
        }
        return null;
    }

    @Override
    public final GlideModelLoader o(ChannelHolder channelHolder) {
        int i = 4 >> 1;
        // Each call wraps the LoaderCache delegate from the type 14 constructor in a new
        // LoaderAdapter; the channel holder is not used.
        return new LoaderAdapter(1, (LoaderCache) this.delegate);
    }

    public final File getNetworkCacheDir() {
        // Re-checked on every call: a plain file in the directory's place is deleted, and the
        // directory is created when absent.
        Context context = ((CacheDirProvider) this.delegate).context;
        File file = new File(context.getCacheDir(), "lottie_network_cache");
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @Override
    public final int read(byte[] buffer, int length) throws IOException {
        // Fills up to length bytes and returns fewer only at end of stream: asking for 4 from a
        // stream holding 3 returns 3, while an empty stream throws, and length 0 returns 0 without
        // reading.
        int total = 0;
        int count = 0;
        while (total < length) {
            count = ((java.io.InputStream) this.delegate).read(buffer, total, length - total);
            if (count == -1) {
                break;
            }
            total += count;
        }
        if (total != 0 || count != -1) {
            return total;
        }
        throw new EndOfStreamException();
    }

    @Override
    public final long skip(long count) throws IOException {
        java.io.InputStream inputStream = (java.io.InputStream) this.delegate;
        // A negative count skips nothing and returns 0.
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            long skip = inputStream.skip(remaining);
            // skip may return 0 before the end, so one byte is read to tell end of stream from a
            // stall; a successful read counts as one skipped byte.
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                } else {
                    skip = 1;
                }
            }
            remaining -= skip;
        }
        // Returns the bytes actually skipped, which is less than count only when the stream ended.
        return count - remaining;
    }

    public final File writeToCache(String key, java.io.InputStream inputStream, FileFormat fileFormat) throws IOException {
        // Copies the stream to the temp-named file in 1 KB chunks and returns that file; the inner
        // finally closes the output and the outer one closes the input, even when copying throws.
        String fileName = buildCacheFileName(key, fileFormat, true);
        File file = new File(getNetworkCacheDir(), fileName);
        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                return file;
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable passes without a throws clause; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    @Override
    public final InsetsHolder onApplyWindowInsets(View view, InsetsHolder insetsHolder) {
        switch (this.type) {
            default: {
                GestureInsetController gestureInsetController = (GestureInsetController) this.delegate;
                // Only the bottom, left and right insets are copied, not the top; update runs
                // after all three are set, and the same insets are returned unchanged.
                gestureInsetController.bottomInset = insetsHolder.getBottom();
                gestureInsetController.leftInset = insetsHolder.getLeft();
                gestureInsetController.rightInset = insetsHolder.getRight();
                gestureInsetController.update();
                return insetsHolder;
            }
        }
    }
}
