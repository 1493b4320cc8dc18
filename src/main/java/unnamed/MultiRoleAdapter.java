package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.autofill.AutofillManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.impl.WorkDatabase;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;
import com.renroza.liquidglass.widgets.helper.Category;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * One object serves many interfaces. type selects the role, and delegate holds the object that
 * role casts to. Calling a method of another role fails with ClassCastException at the cast.
 */
public final class MultiRoleAdapter implements MenuCallback, Updater, StringCallback, vv2, HeaderReader, InsetsApplyListener, q4, DrawTransformer {
    public final int type;
    public Object delegate;

    /**
     * Only types 14, 16, 23 and 25 build their own delegate; other types leave it null.
     */
    public MultiRoleAdapter(int type) {
        this.type = type;
        switch (type) {
            case 14 -> this.delegate = new LoaderCache(1);
            case 16 -> this.delegate = new SortedNodeSet(ArrayUtils.COMPARATOR);
            case 23 -> {
                TrackedObjectSet mutableScatterSet = new TrackedObjectSet();
                this.delegate = mutableScatterSet;
                // The store may be entered only once. Entering while clearing is already set
                // reports a double install. Otherwise it is emptied and marked as clearing.
                if (!mutableScatterSet.pendingClear) {
                    if (mutableScatterSet.clearing) {
                        CompositionChecks.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                    }
                    mutableScatterSet.clearAll();
                    mutableScatterSet.clearing = true;
                }
            }
            case 25 -> this.delegate = new TimedCache(500L);
        }
    }

    public MultiRoleAdapter(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    public MultiRoleAdapter(Handler handler) {
        this.type = 19;
        this.delegate = new HandlerExecutor(handler, 1);
    }

    public MultiRoleAdapter(EditText editText) {
        this.type = 17;
        this.delegate = new ChoreographerHolder(editText, 25);
    }

    public MultiRoleAdapter(WorkDatabase workDatabase) {
        this.type = 22;
        // Rejects a null database with NullPointerException before storing it.
        workDatabase.getClass();
        this.delegate = workDatabase;
    }

    public MultiRoleAdapter(CodedInputReader codedInputReader) {
        this.type = 28;
        new ArrayList();
        this.delegate = codedInputReader;
    }

    public static String buildCacheFileName(String str, FileFormat fileFormat, boolean z) {
        String str2 = fileFormat.extension;
        if (z) {
            // The temp marker goes before the extension, so a temp file never matches the names
            // findCachedFile looks for.
            str2 = ".temp".concat(str2);
        }
        // Non-word characters are stripped, so keys that differ only in such characters share one
        // file name.
        String replaceAll = str.replaceAll("\\W+", "");
        // The 13-character prefix plus at most 242 characters keeps every name within 255
        // characters. With a 5-character extension and the temp flag, the limit is 242 - 10 = 232.
        int length = 242 - str2.length();
        if (replaceAll.length() > length) {
            try {
                // A name over the limit becomes 32 hex digits of its MD5 digest. If MD5 is
                // unavailable, the name is cut to the limit instead.
                byte[] digest = MessageDigest.getInstance("MD5").digest(replaceAll.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                replaceAll = sb.toString();
            } catch (NoSuchAlgorithmException unused) {
                replaceAll = replaceAll.substring(0, length);
            }
        }
        return WidgetHelpers.concatThreeStrings("lottie_cache_", replaceAll, str2);
    }

    @Override
    public final Object createSnapshot() {
        SnapshotSource source = (SnapshotSource) this.delegate;
        return new DrawSnapshot((SnapshotOwner) source.owner, (Dispatcher2) source.drawContext);
    }

    public final void addNode(LayoutNodeHolder layoutNodeHolder) {
        // Nodes must be attached both to enter and to leave the set.
        if (!layoutNodeHolder.isAttached()) {
            LayoutChecks.fail("DepthSortedSet.add called on an unattached node");
        }
        ((SortedNodeSet) this.delegate).add(layoutNodeHolder);
    }

    public final boolean areContentsTheSame(int i, int i2) {
        ListDiffCallback diffCallback = (ListDiffCallback) this.delegate;
        Object obj = diffCallback.oldItems.get(i);
        Object obj2 = diffCallback.newItems.get(i2);
        if (obj != null && obj2 != null) {
            Object itemCallback = diffCallback.differ.config.itemCallback;
            Category category = (Category) obj;
            Category category2 = (Category) obj2;
            // Both null counts as the same. Otherwise contents match only when name and image are
            // equal, and a single null throws AssertionError.
            if (!category.getCategoryName().equals(category2.getCategoryName()) || !category.getCategoryImage().equals(category2.getCategoryImage())) {
                return false;
            }
        } else if (obj != null || obj2 != null) {
            throw new AssertionError();
        }
        return true;
    }

    public final boolean areItemsTheSame(int i, int i2) {
        ListDiffCallback diffCallback = (ListDiffCallback) this.delegate;
        Object obj = diffCallback.oldItems.get(i);
        Object obj2 = diffCallback.newItems.get(i2);
        if (obj != null && obj2 != null) {
            Object itemCallback = diffCallback.differ.config.itemCallback;
            Category category = (Category) obj;
            Category category2 = (Category) obj2;
            // Items match by category id. Both null counts as the same, and exactly one null does
            // not.
            if (category.getCategoryId() != category2.getCategoryId()) {
                return false;
            }
        } else if (obj != null || obj2 != null) {
            return false;
        }
        return true;
    }

    public final long getSize() {
        return ((CodedInputReader) this.delegate).getSize();
    }

    public final ReadSegment getItem(long j) {
        // The long index is narrowed to int by the cast.
        return ((CodedInputReader) this.delegate).getItem((int) j);
    }

    @Override
    public final int getUInt16() {
        // the first byte read is the high byte
        return (getUInt8() << 8) | getUInt8();
    }

    @Override
    public final short getUInt8() {
        try {
            // Yields 0 to 255. End of stream throws EndOfStreamException, and IOExceptions escape
            // unchecked through sneakyThrow.
            int read = ((java.io.InputStream) this.delegate).read();
            if (read != -1) {
                return (short) read;
            }
            throw new EndOfStreamException();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void h(Object obj) {
        p4 activityResult = (p4) obj;
        androidx.fragment.app.u fragmentManager = (androidx.fragment.app.u) this.delegate;
        // Takes and removes the last launch record, then routes the result to the fragment it
        // names, along with its request code.
        LaunchedFragmentRecord record = (LaunchedFragmentRecord) fragmentManager.C.pollLast();
        if (record == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String str = record.who;
        int i = record.requestCode;
        androidx.fragment.app.m fragment = fragmentManager.c_2.c(str);
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + str);
        } else {
            fragment.onActivityResult(i, activityResult.k, activityResult.l);
        }
    }

    @Override
    public final boolean onItemClicked(MenuModel menu, MenuItem menuItem) {
        MenuItemListener listener = ((ActionMenuView) this.delegate).K;
        if (listener != null) {
            Toolbar toolbar = (Toolbar) ((MultiRoleDelegate) listener).target;
            boolean handled;
            // toolbar.Q gets the item first. The click handler, which forwards to the window
            // callback with feature id 0, runs only if Q declines.
            if (toolbar.Q.a(menuItem)) {
                handled = true;
            } else {
                MenuItemClickHandler clickHandler = toolbar.S;
                handled = clickHandler != null ? ((ToolbarBar) ((MenuClickAdapter) clickHandler).owner).windowCallback.onMenuItemSelected(0, menuItem) : false;
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries JSON, then ZIP, then GZIP, and returns the first that exists; null when none does.
     */
    public final File findCachedFile(String str) {
        File file = new File(getNetworkCacheDir(), buildCacheFileName(str, FileFormat.JSON, false));
        if (file.exists()) {
            return file;
        }
        File file2 = new File(getNetworkCacheDir(), buildCacheFileName(str, FileFormat.ZIP, false));
        if (file2.exists()) {
            return file2;
        }
        File file3 = new File(getNetworkCacheDir(), buildCacheFileName(str, FileFormat.GZIP, false));
        if (file3.exists()) {
            return file3;
        }
        return null;
    }

    public final void validateItems(int i, int i2) {
        ListDiffCallback diffCallback = (ListDiffCallback) this.delegate;
        Object obj = diffCallback.oldItems.get(i);
        Object obj2 = diffCallback.newItems.get(i2);
        // Both items must be non-null; otherwise this throws AssertionError.
        if (obj == null || obj2 == null) {
            throw new AssertionError();
        }
        Object itemCallback = diffCallback.differ.config.itemCallback;
    }

    public final void resizeBounds(float f, float f2, float f3, float f4) {
        Dispatcher2 dispatcher2 = (Dispatcher2) this.delegate;
        DrawSink drawSink = dispatcher2.getDrawSink();
        // sizes pack the width into the high and the height into the low 32 bits
        float width = Float.intBitsToFloat((int) (dispatcher2.getSize() >> 32)) - (f3 + f);
        float height = Float.intBitsToFloat((int) (dispatcher2.getSize() & 0xffffffffL)) - (f4 + f2);
        long packedWidth = Float.floatToRawIntBits(width);
        long packedSize = (Float.floatToRawIntBits(height) & 0xffffffffL) | (packedWidth << 32);
        // The >= tests also reject NaN.
        if (!(Float.intBitsToFloat((int) (packedSize >> 32)) >= 0.0f) || !(Float.intBitsToFloat((int) (packedSize & 0xffffffffL)) >= 0.0f)) {
            GeometryChecks.fail("Width and height must be greater than or equal to zero");
        }
        dispatcher2.setSize(packedSize);
        drawSink.translate(f, f2);
    }

    @Override
    public final InsetsHolder onApplyWindowInsets(View view, InsetsHolder insetsHolder) {
        switch (this.type) {
            case 2: {
                int d = insetsHolder.getTop();
                DecorDelegate decorDelegate = (DecorDelegate) this.delegate;
                Context context = decorDelegate.context;
                int d2 = insetsHolder.getTop();
                View view2 = decorDelegate.marginView;
                boolean showStatusGuard;
                if (view2 == null || !(view2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    showStatusGuard = false;
                } else {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) decorDelegate.marginView.getLayoutParams();
                    boolean isShown = decorDelegate.marginView.isShown();
                    boolean layoutChanged = true;
                    if (isShown) {
                        if (decorDelegate.tempRect == null) {
                            decorDelegate.tempRect = new Rect();
                            decorDelegate.outRect = new Rect();
                        }
                        Rect rect = decorDelegate.tempRect;
                        Rect rect2 = decorDelegate.outRect;
                        rect.set(insetsHolder.getLeft(), insetsHolder.getTop(), insetsHolder.getRight(), insetsHolder.getBottom());
                        ReflectionTools.applyWindowInsets(decorDelegate.decorGroup, rect, rect2);
                        int i = rect.top;
                        int i2 = rect.left;
                        int i3 = rect.right;
                        ViewGroup viewGroup = decorDelegate.decorGroup;
                        WeakHashMap weakHashMap = ViewCompatState.viewMap;
                        InsetsHolder rootInsets = RootInsetsHelper.getRootInsets(viewGroup);
                        int b = rootInsets == null ? 0 : rootInsets.getLeft();
                        int c = rootInsets == null ? 0 : rootInsets.getRight();
                        boolean marginsChanged;
                        if (marginLayoutParams.topMargin != i || marginLayoutParams.leftMargin != i2 || marginLayoutParams.rightMargin != i3) {
                            marginLayoutParams.topMargin = i;
                            marginLayoutParams.leftMargin = i2;
                            marginLayoutParams.rightMargin = i3;
                            marginsChanged = true;
                        } else {
                            marginsChanged = false;
                        }
                        // A guard view is created only once the top inset is positive. After that
                        // it is resized to follow the top margin and the root's side insets.
                        if (i <= 0 || decorDelegate.statusGuard != null) {
                            View view3 = decorDelegate.statusGuard;
                            if (view3 != null) {
                                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                                if (marginLayoutParams2.height != marginLayoutParams.topMargin || marginLayoutParams2.leftMargin != b || marginLayoutParams2.rightMargin != c) {
                                    marginLayoutParams2.height = marginLayoutParams.topMargin;
                                    marginLayoutParams2.leftMargin = b;
                                    marginLayoutParams2.rightMargin = c;
                                    decorDelegate.statusGuard.setLayoutParams(marginLayoutParams2);
                                }
                            }
                        } else {
                            decorDelegate.statusGuard = new View(context);
                            decorDelegate.statusGuard.setVisibility(8);
                            // Full width (-1 is MATCH_PARENT), as tall as the top margin, with
                            // gravity 51 (TOP | LEFT); it starts GONE.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                            layoutParams.leftMargin = b;
                            layoutParams.rightMargin = c;
                            decorDelegate.decorGroup.addView(decorDelegate.statusGuard, -1, layoutParams);
                        }
                        View view4 = decorDelegate.statusGuard;
                        showStatusGuard = view4 != null;
                        if (showStatusGuard && view4.getVisibility() != 0) {
                            View view5 = decorDelegate.statusGuard;
                            // Bit 0x2000 is the light-status-bar flag, and it selects the light
                            // guard color.
                            view5.setBackgroundColor((view5.getWindowSystemUiVisibility() & 0x2000) != 0 ? context.getColor(R.color.abc_decor_view_status_guard_light) : context.getColor(R.color.abc_decor_view_status_guard));
                        }
                        // Outside overlay mode, a visible guard covers the status area, so the top
                        // inset is consumed.
                        if (!decorDelegate.overlay && showStatusGuard) {
                            d2 = 0;
                        }
                        layoutChanged = marginsChanged;
                    } else if (marginLayoutParams.topMargin != 0) {
                        marginLayoutParams.topMargin = 0;
                        showStatusGuard = false;
                    } else {
                        showStatusGuard = false;
                        layoutChanged = false;
                    }
                    if (layoutChanged) {
                        decorDelegate.marginView.setLayoutParams(marginLayoutParams);
                    }
                }
                View view6 = decorDelegate.statusGuard;
                if (view6 != null) {
                    view6.setVisibility(showStatusGuard ? 0 : 8);
                }
                // Insets are rebuilt with the new top only when it changed, using the builder for
                // the running SDK level.
                if (d != d2) {
                    int b2 = insetsHolder.getLeft();
                    int c2 = insetsHolder.getRight();
                    LogHandler2 builder;
                    if (Build.VERSION.SDK_INT >= 36) {
                        builder = new DefaultPlaceholder(insetsHolder);
                    } else if (Build.VERSION.SDK_INT >= 35) {
                        builder = new InsetsBuilder35(insetsHolder);
                    } else if (Build.VERSION.SDK_INT >= 34) {
                        builder = new InsetsBuilder34(insetsHolder);
                    } else {
                        builder = new InsetsBuilderBase(insetsHolder);
                    }

                    builder.setInsets(InsetsBounds.of(b2, d2, c2, insetsHolder.getBottom()));
                    insetsHolder = builder.build();
                }
                WeakHashMap weakHashMap2 = ViewCompatState.viewMap;
                WindowInsets f = insetsHolder.toWindowInsets();
                if (f != null) {
                    WindowInsets onApplyWindowInsets = view.onApplyWindowInsets(f);
                    // Returns the view's result only when the view altered the insets; otherwise
                    // returns the possibly rebuilt holder.
                    if (!onApplyWindowInsets.equals(f)) {
                        return InsetsHolder.fromWindowInsets(view, onApplyWindowInsets);
                    }
                }
                return insetsHolder;
            }
            default: {
                // This role records the bottom, left and right insets and passes the insets
                // through unchanged.
                GestureInsetController gestureInsetController = (GestureInsetController) this.delegate;
                gestureInsetController.bottomInset = insetsHolder.getBottom();
                gestureInsetController.leftInset = insetsHolder.getLeft();
                gestureInsetController.rightInset = insetsHolder.getRight();
                gestureInsetController.update();
                return insetsHolder;
            }
        }
    }

    @Override
    public final void accept(String str) {
        switch (this.type) {
            // Types 10, 12 and the default reach the adapter through the load task's activity;
            // type 11 holds the activity itself.
            case 10:
                new ItemFilter(((ContactSelectionActivity2) ((ContactsLoadTask) this.delegate).host).adapter, 3).filter(str);
                return;
            case 11:
                new ItemFilter(((ContactSelectionActivity4) this.delegate).adapter, 7).filter(str);
                return;
            case 12:
                new ItemFilter(((ContactSelectionActivityCall) ((ContactsLoadTask) this.delegate).host).adapter, 11).filter(str);
                return;
            default:
                new ItemFilter(((ContactSelectionActivityMessage) ((ContactsLoadTask) this.delegate).host).adapter, 15).filter(str);
                return;
        }
    }

    @Override
    public final uv2 o(ChannelHolder channelHolder) {
        int i = 4 >> 1;
        return new LoaderAdapter(1, (LoaderCache) this.delegate);
    }

    public final void notifyVisibility(View view, int i, boolean z) {
        AutofillManager autofillManager = (AutofillManager) this.delegate;
        if (z) {
            autofillManager.notifyViewVisibilityChanged(view, i, true);
        } else {
            autofillManager.notifyViewVisibilityChanged(view, i, false);
        }
    }

    @Override
    public final void onMenuClosed(MenuModel menu) {
        MenuCallback menuCallback = ((ActionMenuView) this.delegate).F;
        // Does nothing when no callback is set.
        if (menuCallback != null) {
            menuCallback.onMenuClosed(menu);
        }
    }

    public final File getNetworkCacheDir() {
        Context context = ((CacheDirProvider) this.delegate).context;
        File file = new File(context.getCacheDir(), "lottie_network_cache");
        // A plain file at this path is deleted so the directory can be made. The results of delete
        // and mkdirs are not checked, and the path is returned either way.
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @Override
    public final int read(byte[] buffer, int i) throws IOException {
        int i2 = 0;
        int i3 = 0;
        while (i2 < i) {
            i3 = ((java.io.InputStream) this.delegate).read(buffer, i2, i - i2);
            if (i3 == -1) {
                break;
            }
            i2 += i3;
        }
        if (i2 != 0 || i3 != -1) {
            return i2;
        }
        throw new EndOfStreamException();
    }

    public final void deliverResponse(QueuedRequest request, Outcome outcome, PostedResultTask postedResultTask) {
        // The item is marked delivered and tagged before the task is posted, so the tag always
        // precedes delivery on the handler.
        request.markDelivered();
        request.addMarker("post-response");
        ((HandlerExecutor) this.delegate).execute(new DeliveryTask(0, request, outcome, postedResultTask));
    }

    /**
     * A negative count skips nothing. When skip makes no progress, one byte is read to tell a
     * stall from end of stream. Returns the count actually skipped: asking for 10 with 4 bytes
     * left returns 4.
     */
    @Override
    public final long skip(long j) throws IOException {
        java.io.InputStream inputStream = (java.io.InputStream) this.delegate;
        if (j < 0) {
            return 0L;
        }
        long j2 = j;
        while (j2 > 0) {
            long skip = inputStream.skip(j2);
            if (skip <= 0) {
                if (inputStream.read() == -1) {
                    break;
                } else {
                    skip = 1;
                }
            }
            j2 -= skip;
        }
        return j - j2;
    }

    public final void setCapacity(int i) {
        ((CodedInputReader) this.delegate).setCapacity(i);
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 16:
                return ((SortedNodeSet) this.delegate).toString();
            default:
                return super.toString();
        }
    }

    public final boolean removeNode(LayoutNodeHolder layoutNodeHolder) {
        if (!layoutNodeHolder.isAttached()) {
            LayoutChecks.fail("DepthSortedSet.remove called on an unattached node");
        }
        return ((SortedNodeSet) this.delegate).remove(layoutNodeHolder);
    }

    public final void applyTransform(float f, float f2, long j) {
        DrawSink drawSink = ((Dispatcher2) this.delegate).getDrawSink();
        // scales about the point packed into j (x high, y low 32 bits)
        int pivotXBits = (int) (j >> 32);
        float pivotX = Float.intBitsToFloat(pivotXBits);
        int pivotYBits = (int) (j & 0xffffffffL);
        drawSink.translate(pivotX, Float.intBitsToFloat(pivotYBits));
        drawSink.scale(f, f2);
        drawSink.translate(-Float.intBitsToFloat(pivotXBits), -Float.intBitsToFloat(pivotYBits));
    }

    public final void translate(float f, float f2) {
        ((Dispatcher2) this.delegate).getDrawSink().translate(f, f2);
    }

    /**
     * Writes under the temp name, which findCachedFile never returns. The caller's stream is
     * always closed, even when writing fails.
     */
    public final File writeToCache(String str, java.io.InputStream inputStream, FileFormat fileFormat) throws IOException {
        String buildCacheFileName = buildCacheFileName(str, fileFormat, true);
        File file = new File(getNetworkCacheDir(), buildCacheFileName);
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
        throw (T) thrown;
    }
}
