package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Static helpers shared by unrelated callers. The name widgets with an app launcher use it to
 * build and bind their tap intent.
 */
public final class CoroutineBuilder {

    private CoroutineBuilder() {
    }

    /**
     * The tap intent of a name widget: the launch intent of the chosen app when appPackage names
     * an app that can be launched, otherwise the widget's personalize screen (activityClass) for
     * appWidgetId, where an app can be chosen.
     */
    public static Intent buildLaunchIntent(int appWidgetId, Context context, Class<?> activityClass, String appPackage) {
        if (appPackage != null && !appPackage.isEmpty()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return launch;
            }
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Binds intent to a tap on viewId. The widget id is the request code, so each widget keeps its
     * own PendingIntent, and FLAG_UPDATE_CURRENT puts the latest extras in it.
     */
    public static void bindClickIntent(RemoteViews views, Context context, int appWidgetId, Intent intent, int viewId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /** Sets an icon's content description (a text field's end or error icon). */
    public static void applyDescription(com.google.android.material.internal.CheckableImageButton icon, CharSequence description) {
        icon.setContentDescription(description);
    }

    /** The value of a theme attribute in the view's theme; a missing attribute is an error. */
    public static android.util.TypedValue resolveAttribute(int attr, android.view.View view) {
        return com.google.android.material.resources.MaterialAttributes.resolveTypedValueOrThrow(view, attr);
    }

    // Play services' safe-parcel format: each field is an int header (field id in the low 16 bits,
    // size in the high 16 bits, or 0xFFFF there and the size in a second int), then its data.
    // The app's safe-parcelable classes write their fields with the helpers below.

    /**
     * Opens a field of unknown size: a header with a size placeholder. Returns where the data
     * starts, to be handed to finishObjectHeader once the data is written.
     */
    public static int beginObjectHeader(android.os.Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the size of the field opened at start into its placeholder. */
    public static void finishObjectHeader(android.os.Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Same as beginObjectHeader. */
    public static int beginObject(android.os.Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    /** Same as finishObjectHeader. */
    public static void finishObject(android.os.Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    /** Same as beginObjectHeader. */
    public static int beginHeader(android.os.Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    /** Same as finishObjectHeader. */
    public static void finishHeader(android.os.Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    /** The header of a field of known size: one int when the size fits in 16 bits, else two. */
    public static void writeHeader(android.os.Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** A parcelable field; a null value writes nothing. */
    public static void writeParcelable(android.os.Parcel parcel, int id, android.os.Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    /** A binder field; a null binder writes nothing. */
    public static void writeIBinder(android.os.Parcel parcel, int id, android.os.IBinder binder) {
        if (binder == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeStrongBinder(binder);
        finishObjectHeader(parcel, start);
    }

    /** A string field; a null string writes nothing. */
    public static void writeString(android.os.Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /** The outermost coordinates of the layout tree that coordinates belong to. */
    public static PointerEvent rootOf(PointerEvent coordinates) {
        LayoutNodeHolder node = coordinates.getLayoutNode();
        while (node.getParent() != null) {
            node = node.getParent();
        }
        return node.nodeChain.outerCoordinator;
    }

    /** The bounds of coordinates in the window of the view that hosts them. */
    public static RectBounds windowBoundsOf(PointerEvent coordinates, boolean clip) {
        RectBounds inRoot = rootOf(coordinates).localBoundingBoxOf(coordinates, clip);
        OwnerRef owner = LayoutNodeUtils.requireOwner(coordinates.getLayoutNode());
        int[] location = new int[2];
        owner.getLocationInWindow(location);
        return new RectBounds(inRoot.left + location[0], inRoot.top + location[1], inRoot.right + location[0], inRoot.bottom + location[1]);
    }

    /** Firebase Messaging's own preferences ("com.google.firebase.messaging"). */
    public static android.content.SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** A list field (Parcel.writeList); a null list writes nothing. */
    public static void writeList(android.os.Parcel parcel, int id, java.util.List list) {
        if (list == null) {
            return;
        }
        int start = beginObjectHeader(parcel, id);
        parcel.writeList(list);
        finishObjectHeader(parcel, start);
    }

    /**
     * Runs calculation with readObserver told of each state object it reads (Compose
     * Snapshot.observe, over the app's copy of the snapshot system).
     */
    public static Object run(kotlin.jvm.functions.Function1 readObserver, ValueSupplier2 calculation) {
        return Sync.observe(readObserver, calculation);
    }

    /**
     * Launches block in scope (kotlinx.coroutines' launch with its default arguments): bit 1 of
     * defaults leaves the context empty, bit 2 starts the coroutine in the DEFAULT mode.
     */
    public static kotlinx.coroutines.Job startJob(kotlinx.coroutines.CoroutineScope scope, kotlin.coroutines.CoroutineContext context,
            kotlinx.coroutines.CoroutineStart start, kotlin.jvm.functions.Function2 block, int defaults) {
        kotlin.coroutines.CoroutineContext launchContext = (defaults & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context;
        kotlinx.coroutines.CoroutineStart mode = (defaults & 2) != 0 ? kotlinx.coroutines.CoroutineStart.DEFAULT : start;
        return kotlinx.coroutines.BuildersKt.launch(scope, launchContext, mode, block);
    }

    /**
     * Launches block in scope (kotlinx.coroutines' launch with its default arguments): bit 1 of
     * defaults leaves the context empty, bit 2 starts the coroutine in the DEFAULT mode.
     */
    public static kotlinx.coroutines.Job launch(kotlinx.coroutines.CoroutineScope scope, kotlin.coroutines.CoroutineContext context,
            CoroutineStartMode start, kotlin.jvm.functions.Function2 block, int defaults) {
        kotlin.coroutines.CoroutineContext launchContext = (defaults & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context;
        kotlinx.coroutines.CoroutineStart mode = (defaults & 2) != 0
                ? kotlinx.coroutines.CoroutineStart.DEFAULT : kotlinx.coroutines.CoroutineStart.valueOf(start.name());
        return kotlinx.coroutines.BuildersKt.launch(scope, launchContext, mode, block);
    }

    /** A deferred value with no parent job, completed by hand (CompletableDeferred()). */
    public static kotlinx.coroutines.JobSupport newDeferred() {
        return (kotlinx.coroutines.JobSupport) kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
    }

    /** Runs block on the calling thread until it completes, with context (runBlocking). */
    public static Object runBlocking(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block) throws InterruptedException {
        return kotlinx.coroutines.BuildersKt.runBlocking(context, block);
    }
}
