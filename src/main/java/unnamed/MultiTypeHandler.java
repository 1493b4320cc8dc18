/*
 * Routes many unrelated callbacks through one class: an int type picks the behaviour and an
 * untyped target holds the object that behaviour works on, so each callback casts target to what
 * its type expects. Constructors either fill target with a fresh container or source by kind, take
 * it as given, or build a stream source from a supplier and address. Callbacks cover pointer
 * gestures over glass renderers, contact search filtering, chip checks, a readiness state for
 * Compose, Lottie network loading with a file cache, fragment activity results and dismissing a
 * view. A type and target that do not match fail with ClassCastException at callback time.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import androidx.collection.MutableScatterSet;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.fragment.app.Fragment;
import androidx.compose.ui.input.pointer.PointerInputScope;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;

import io.opentelemetry.api.common.Attributes;

import java.net.URI;
import java.net.URISyntaxException;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.android.material.chip.ChipGroup;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.network.LottieNetworkFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import kotlin.coroutines.Continuation;

public final class MultiTypeHandler implements ActivityResultCallback<Object>, StringCallback, PointerInputEventHandler,
        ChipGroup.OnCheckedStateChangeListener {

    /**
     * Shared fallback for every default-kind handler whose reflective factory lookup fails.
     */
    public static final SimpleInfoSource FALLBACK_FACTORY = new SimpleInfoSource(1);
    public final int type;
    /**
     * Set by a constructor and cast by each callback; stays null for kind 17.
     */
    public Object target;

    public MultiTypeHandler(int kind) {
        this.type = kind;
        // Kinds 6, 9, 18, 19, 26 and 29 get an empty container, 17 keeps target null, and every
        // other kind builds a composite info source.
        switch (kind) {
            case 6: {
                target = new AtomicReference<>(null);
            }
            break;
            case 9: {
                target = new MutableScatterSet();
                break;
            }

            case 17:
                break;

            case 18: {
                target = new ConcurrentHashMap(16);
            }
            break;

            case 19: {
                target = new ArrayDeque();
            }
            break;

            case 26: {
                // A set backed by a WeakHashMap, so elements drop out once nothing else strongly
                // refers to them.
                target = Collections.newSetFromMap(new WeakHashMap());
            }
            break;

            case 29: {
                target = new HashMap();
            }
            break;

            default: {
                // reading these statics makes sure their classes are initialized
                SchemaRegistry gnuCurrent = SchemaRegistry.DEFAULT;
                MessageInfoSource factory;
                try {
                    // Looks the factory up by class name and calls its static getInstance; a
                    // missing class or method, a failing call or a result of the wrong type all
                    // land in the catch.
                    factory = (MessageInfoSource) Class.forName("androidx.health.platform.client.proto.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance")
                            .invoke(null);
                } catch (Exception e) {
                    factory = FALLBACK_FACTORY;
                }

                CompositeInfoSource composite = new CompositeInfoSource();
                // The built-in source comes first in the array, the looked-up or fallback factory
                // second.
                composite.sources = new MessageInfoSource[]{SimpleInfoSource.DEFAULT, factory};
                Charset charset = StandardCharsets.UTF_8;
                target = composite;
            }
            break;
        }
    }

    public MultiTypeHandler( int kind, Object target) {
        this.type = kind;
        this.target = target;
    }

    /**
     * Type is always 21 whatever kind is; kind only selects the mode, and the source spec's code
     * and ordinal pick what gets built.
     */
    public MultiTypeHandler(int kind, Supplier supplier, KeyedSource streamParams, String address) {
        this.type = 21;
        {
            // Stays NONE when no branch below builds a source.
            Object value = ActionRegistry.NONE;
            final KeyedSourceSpec streamTypeCase = streamParams.source;
            final int streamTypeCaseValue = streamTypeCase.code;

            switch (WidgetUtils.modeIndex(kind)){
                case 0 -> {
                    var imageFetcherFactory = SupplierSource.KEY;

                    // Ordinals 0 to 10 build a SupplierSource; the fall-through into default only
                    // breaks, and higher ordinals leave NONE.
                    switch (streamTypeCase.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            value = new SupplierSource(supplier, streamTypeCase);
                        default:
                            break;
                    }
                }
                case 1 -> {
                    // A spec code of 4 builds nothing and leaves NONE.
                    if(streamTypeCaseValue != 4){
                        Attributes fileAssetId;
                        try {
                            // A malformed address gives empty attributes, but the RemoteSource is
                            // still built.
                            var noAssetsUri = new URI(address);
                            final EndpointAttributesBuilder assetIdsBuilder = new EndpointAttributesBuilder();
                            final String authorityHost = noAssetsUri.getHost();
                            if (authorityHost != null) {
                                assetIdsBuilder.put(EndpointKeys.HOST, authorityHost);
                            }
                            int port = noAssetsUri.getPort();
                            // Without an explicit port the scheme decides: https gives 443, http
                            // gives 80, and any other scheme leaves -1 so no port attribute is
                            // added.
                            if (port == -1) {
                                final String scheme = noAssetsUri.getScheme();
                                if ("https".equals(scheme)) {
                                    port = 443;
                                } else if ("http".equals(scheme)) {
                                    port = 80;
                                }
                            }
                            if (port != -1) {
                                assetIdsBuilder.put(EndpointKeys.PORT, (long) port);
                            }

                            fileAssetId = assetIdsBuilder.build();
                        } catch (final URISyntaxException ignored) {
                            fileAssetId = Attributes.empty();
                        }

                         value = new RemoteSource(supplier, streamTypeCaseValue, streamParams, fileAssetId);
                    }
                }

                default -> {
                    // Mode indices other than 0 and 1 end here; the throw null raises
                    // NullPointerException should the call return, so target is never assigned.
                    KotlinPreconditions.g("Unhandled case: ".concat(MiscUtils.describeMode(kind)));
                    throw null;
                }
            }
            target = value;
        }
    }

    /**
     * Stores the adapter as target, the object loadAnimation casts to, with type 0.
     */
    public MultiTypeHandler(MultiRoleAdapter activity, LottieNetworkFetcher options) {
        this.type = 0;
        target = activity;
    }


    /**
     * Wraps a new CollectionItemInfo as the target of a type 2 handler; the heading flag is always
     * false.
     */
    public static MultiTypeHandler obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected){
        return new MultiTypeHandler(2 , AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan,
                columnIndex, columnSpan,false, selected));
    }



    @Override
    public Object invoke(PointerInputScope scope, Continuation continuation) {
        // Type 16 drives a WallpaperRenderer and any other type a LiquidGlassEffect; both build
        // four callbacks and hand them to awaitEachGesture, which repeats the handler for each
        // gesture in the scope, returning its suspend result.
        switch (type) {
            case 16: {

                WallpaperRenderer r = (WallpaperRenderer) target;

                LiquidGlassAnimator p1 = new LiquidGlassAnimator(r, 0);
                LiquidGlassAnimator p2 = new LiquidGlassAnimator(r, 1);
                RendererTask p3 = new RendererTask(r, 0);
                ScopedRendererTask p4 = new ScopedRendererTask(3, r, scope);

                // The callbacks go in as p1, p4, p3, p2, not in creation order; GestureCallbacks
                // receives them by position.
                GestureCallbacks runnable = new GestureCallbacks(p1, p4, p3, p2, null);

                return ForEachGestureKt.awaitEachGesture(scope, runnable, continuation);
            }
            default: {
                LiquidGlassEffect r = (LiquidGlassEffect) target;

                GlassShaderInvoker p1 = new GlassShaderInvoker(r, 1);
                GlassShaderInvoker p2 = new GlassShaderInvoker(r, 2);
                ActionTask p3 = new ActionTask(10, r);
                EffectTask p4 = new EffectTask(4, r);


                GestureCallbacks runnable = new GestureCallbacks(p1, p4, p3, p2, null);

                return ForEachGestureKt.awaitEachGesture(scope, runnable, continuation);
            }
        }
    }

    @Override
    public void accept(String query) {
        // Type selects both the adapter and the ItemFilter argument. Any type not listed uses
        // the MassageSelectAvtivity branch.
        switch (type){
            case 11 -> {
                // Reads the adapter straight from the activity; types 12, 14 and 15 reach theirs
                // through the load task's host.
                ContactPhotoActivity4 r = (ContactPhotoActivity4) target;
                final ContactAdapter adapter = r.slotAdapter;
                // Each screen passes its own ItemFilter mode number with the same query.
                new ItemFilter(adapter, 0).filter(query);
            }
            case 12 -> {
                ContactsLoadTask r = (ContactsLoadTask) target;
                ContactSelectionActivity2R a = (ContactSelectionActivity2R) r.host;
                final ContactAdapter adapter = a.adapter;
                new ItemFilter(adapter, 4).filter(query);
            }
            case 13 -> {
                ContactSelectionActivity4R r = (ContactSelectionActivity4R) target;
                final ContactAdapter adapter = r.adapter;
                new ItemFilter(adapter, 8).filter(query);
            }
            case 14 -> {
                ContactsLoadTask r = (ContactsLoadTask) target;
                ContactSelectionActivityCallR a = (ContactSelectionActivityCallR) r.host;
                final ContactAdapter adapter = a.adapter;
                new ItemFilter(adapter, 12).filter(query);
            }
            case 15 -> {
                ContactsLoadTask r = (ContactsLoadTask) target;
                ContactSelectionActivityMessageR a = (ContactSelectionActivityMessageR) r.host;
                final ContactAdapter adapter = a.adapter;
                new ItemFilter(adapter, 16).filter(query);
            }
            default -> {
                MassageSelectAvtivity r = (MassageSelectAvtivity) target;
                final ContactAdapter adapter = r.contactAdapter;
                new ItemFilter(adapter, 18).filter(query);
            }
        }
    }

    // Material's ChipGroup.setOnCheckedChangeListener adapter, whose single-selection check reads
    // the group's CheckableGroup: ChipGroup's public isSingleSelection() is that read. R8 had
    // dropped the group argument and, no listener ever being set, the call to it.
    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> arrayList) {
        final ChipGroup c = (ChipGroup) target ;
        // Both arguments are ignored; the check reads the group held in target.
        if(c.isSingleSelection()) {
            c.getCheckedChipId();
            throw null;
        }
    }

    /**
     * Returns a constant true state when TraceProvider reports load state 1; otherwise a mutable
     * state starting false, which the registered ReadyListener receives along with this handler.
     */
    public State whenReady(){
        var cu = TraceProvider.getInstance();
        if(cu.getLoadState() == 1){
            return new BooleanValue(true);
        }
        final MutableState v = ComposeCompositionHelper.mutableStateOf(false);
        cu.registerInitCallback(new ReadyListener(v, this));

        return v;
    }

    public LottieResult loadAnimation(Context context, String url, InputStream inputStream, String fileExtension, String cacheKey) throws IOException {
            MultiRoleAdapter r = (MultiRoleAdapter) target;
            // A null content type is treated as JSON.
            fileExtension = fileExtension == null ? "application/json" : fileExtension;

            FileFormat fileFormat;
            LottieResult result;
            File file;
            // Zip is tested first: a zip content type, or a URL whose part before any query ends
            // in .lottie; e.g. a URL ending anim.lottie?v=2 splits to anim.lottie and parses as
            // zip.
            if (fileExtension.contains("application/zip") || fileExtension.contains("application/x-zip") || fileExtension.contains("application/x-zip-compressed") || url.split("\\?")[0].endsWith(".lottie")) {

                DebugLog.trace();
                fileFormat = FileFormat.ZIP;
                // With a cache key the stream is written to a cache file first and parsed from
                // that file with the URL as key; without one it is parsed directly with no key.
                if (cacheKey != null) {

                    file = r.writeToCache(url, inputStream, fileFormat);
                    result = LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(new FileInputStream(file)), url);

                } else {

                    result = LottieCompositionFactory.fromZipStreamSync(context, new ZipInputStream(inputStream), null);
                }
            } else if (fileExtension.contains("application/gzip") || fileExtension.contains("application/x-gzip") || url.split("\\?")[0].endsWith(".tgs")) {
                    // Gzip content types or a .tgs path take this branch, inflated with
                    // GZIPInputStream before JSON parsing.
                    DebugLog.trace();
                    fileFormat = FileFormat.GZIP;
                    if (cacheKey != null) {
                        file = r.writeToCache(url, inputStream, fileFormat);
                        result = LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(new FileInputStream(file)), url);
                    } else {
                        result = LottieCompositionFactory.fromJsonInputStreamSync(new GZIPInputStream(inputStream), null);
                    }
            } else {
                // Anything else is read as plain JSON.
                DebugLog.trace();
                fileFormat = FileFormat.JSON;
                if (cacheKey != null) {
                    file = r.writeToCache(url, inputStream, fileFormat);
                    result = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(file.getAbsolutePath()), url);
                } else {
                    result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null);
                }
            }

            if(cacheKey != null) {
                // Only a successful parse promotes the cache file: the temporary name's path has
                // .temp removed and the file is renamed to it.
                if (result.getValue() != null) {
                    final String renamedCacheKey = MultiRoleAdapter.buildCacheFileName(url, fileFormat, true);
                    final File cacheFile = new File(r.getNetworkCacheDir(), renamedCacheKey);
                    final File renamedFile = new File(cacheFile.getAbsolutePath().replace(".temp", ""));
                    final boolean renamed = cacheFile.renameTo(renamedFile);
                    renamedFile.toString();
                    DebugLog.trace();
                    // A failed rename only logs; the parsed result is still returned.
                    if (!renamed) {
                        DebugLog.warn("Unable to rename cache file " + cacheFile.getAbsolutePath() + " to " + renamedFile.getAbsolutePath() + ".");
                    }
                }
            }
            // The result is returned whether or not it holds a value.
            return result;
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        androidx.fragment.app.u fragmentmanager = ((androidx.fragment.app.u) this.target);
        // Takes the first pending launch record, so each result consumes one; with none pending
        // the result is only logged.
        LaunchedFragmentRecord pendingfragmentactivityresult = (LaunchedFragmentRecord) fragmentmanager.C.pollFirst();
        if (pendingfragmentactivityresult == null) {
            String s = "No IntentSenders were started for " + this;
            Log.w("FragmentManager", s);
        } else {
            String who = pendingfragmentactivityresult.who;
            int requestCode = pendingfragmentactivityresult.requestCode;
            // Finds the fragment by the record's who; when none is found only a warning is logged.
            final Fragment fragment = fragmentmanager.c_2.c(who);
            if (fragment == null) {
                String message = "Intent Sender result delivered for unknown Fragment " + who;
                Log.w("FragmentManager", message);
            } else {
                // Forwards the saved request code with the result's code and data.
                fragment.onActivityResult(requestCode, result.getResultCode(), result.getData());
            }
        }
    }

    public void hideView(View view) {
            // Only a view still attached to a parent is hidden, but onDismiss(0) runs on target
            // either way.
            if(view.getParent() != null){
                view.setVisibility(View.GONE);
            }
            ((GestureInsetController)target).onDismiss(0);
    }
}
