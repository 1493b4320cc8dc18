package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import androidx.collection.MutableScatterSet;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;

/**
 * One handler class whose behaviour is chosen by type. The object in target must match what each
 * method casts it to.
 */
public final class MultiTypeHandler implements StringCallback, PointerInputEventHandler {

    public static final SimpleInfoSource FALLBACK_FACTORY = new SimpleInfoSource(1);
    public final int type;
    public Object target;

    public MultiTypeHandler(int kind) {
        this.type = kind;
        // Types 6, 9, 18, 19, 26 and 29 get an empty container. Type 17 leaves target null, and
        // every other type gets the composite built below.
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
                // Any failure to look up or call getInstance, including a missing class, falls
                // back to FALLBACK_FACTORY.
                try {
                    factory = (MessageInfoSource) Class.forName("androidx.health.platform.client.proto.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance")
                            .invoke(null);
                } catch (Exception e) {
                    factory = FALLBACK_FACTORY;
                }

                CompositeInfoSource composite = new CompositeInfoSource();
                // SimpleInfoSource.DEFAULT is always listed first and the looked-up factory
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


    public static MultiTypeHandler obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected){
        // The heading flag is always false.
        return new MultiTypeHandler(2 , AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan,
                columnIndex, columnSpan,false, selected));
    }



    @Override
    public Object invoke(PointerInputScope scope, Continuation continuation) {
        // The glass controls' gestures (type 16: a glass thumb, any other: a glass effect).
        return new GlassGestureHandler(type, target).invoke(scope, continuation);
    }

    @Override
    public void accept(String query) {
        // Type selects both the adapter and the ItemFilter argument. Any type not listed uses
        // the MassageSelectAvtivity branch.
        switch (type){
            case 11 -> {
                ContactPhotoActivity4 r = (ContactPhotoActivity4) target;
                final ContactAdapter adapter = r.slotAdapter;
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

    public State whenReady(){
        var cu = TraceProvider.getInstance();
        // State 1 returns an already-true value. Otherwise a holder that starts false is handed to
        // a ReadyListener together with this handler.
        if(cu.getLoadState() == 1){
            return new BooleanValue(true);
        }
        final MutableState v = ComposeCompositionHelper.mutableStateOf(false);
        cu.registerInitCallback(new ReadyListener(v, this));

        return v;
    }
}
