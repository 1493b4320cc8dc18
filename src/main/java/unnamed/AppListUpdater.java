package unnamed;

import android.util.LongSparseArray;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationResponse;

import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.text.AnnotatedString;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Argument checks of AndroidX (androidx.core's Preconditions).
 */
public final class AppListUpdater {
    private AppListUpdater() {
    }

    /** The value itself; null is an error with the given message. */
    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    // The role of ProfileInstaller's ProfileVersion: the versions of profile and metadata files.

    /** Android S and up (V015_S): a sectioned profile. */
    public static final byte[] VERSION_SECTIONED = {48, 49, 53, 0};
    /** Android P (V010_P): one compressed body, all headers before all data. */
    public static final byte[] VERSION_COMPRESSED = {48, 49, 48, 0};
    /** Android O MR1 (V009_O_MR1): one compressed body, header and data of each dex together. */
    public static final byte[] VERSION_COMPRESSED_INTERLEAVED = {48, 48, 57, 0};
    /** Android O (V005_O): hot methods written as pairs. */
    public static final byte[] VERSION_METHOD_PAIRS = {48, 48, 53, 0};
    /** Android N (V001_N): method and class indices. */
    public static final byte[] VERSION_METHOD_KEYS = {48, 48, 49, 0};
    /** The first metadata version (METADATA_V001_N). */
    public static final byte[] METADATA_V1 = {48, 48, 49, 0};
    /** The second metadata version (METADATA_V002). */
    public static final byte[] METADATA_V2 = {48, 48, 50, 0};

    // The role of Compose's AndroidContentCaptureManager.ViewTranslationHelperMethods.doTranslation
    // (DispatchRunnable2 case 0 runs it on the main thread): each translated text ("android:text")
    // that the system gives back for a virtual view goes to the SetTextSubstitution action of the
    // semantics node with that id, in the node's own (unmerged) config. Responses without a text,
    // ids with no node and nodes without the action are skipped.
    public static void apply(AppListResult manager, LongSparseArray response) {
        int size = response.size();
        for (int i = 0; i < size; i++) {
            long key = response.keyAt(i);
            ViewTranslationResponse translation = (ViewTranslationResponse) response.get(key);
            if (translation == null) {
                continue;
            }
            TranslationResponseValue value = translation.getValue("android:text");
            if (value == null || value.getText() == null) {
                continue;
            }
            CharSequence text = value.getText();
            SemanticsNode2 node = (SemanticsNode2) manager.currentNodes().get((int) key);
            if (node == null) {
                continue;
            }
            AccessibilityAction action = (AccessibilityAction) node.config.properties.get(SemanticsKeys.setTextSubstitution);
            Function1 substitute = action != null ? (Function1) action.getAction() : null;
            if (substitute != null) {
                substitute.invoke(new AnnotatedString(text.toString(), CollectionsKt.emptyList()));
            }
        }
    }
}
