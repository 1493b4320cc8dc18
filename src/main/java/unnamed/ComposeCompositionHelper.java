package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Static helpers of the Compose runtime and text, and of Glide and Gson, that R8 merged into one
 * class; AbstractBase, AbstractSupportBase and GeneralBase extend it only to share it.
 */
public abstract class ComposeCompositionHelper {

    /** Glide's hex digits (Util.HEX_CHAR_ARRAY), lower case. */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Glide's shared buffer for a SHA-256 digest written as hex (Util.SHA_256_CHARS): two chars a
     * byte, 64 in all; users fill it under its own lock.
     */
    public static final char[] HEX_BUFFER = new char[64];

    /**
     * A text range packed in one long (Compose TextRange): start in the high 32 bits, end in the
     * low 32 bits. Both must be non-negative.
     */
    public static long packRange(int start, int end) {
        if (start < 0 || end < 0) {
            throw new IllegalArgumentException("start and end cannot be negative. [start: " + start + ", end: " + end + ']');
        }
        return ((long) start << 32) | (end & 4294967295L);
    }

    /**
     * Checks that a WorkManager data map serializes within 10240 bytes, writing it as WorkManager
     * does (entry count, then each key and value); a larger one is an error.
     */
    public static void validate(DataMap data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Object e : data.values.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                out.writeUTF((String) entry.getKey());
                out.writeObject(entry.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Error in Data#toByteArray: ", e);
        }
        if (bytes.size() > 10240) {
            throw new IllegalStateException("Data cannot occupy more than 10240 bytes when serialized");
        }
    }

    /** A snapshot state holding value, compared by equality (Compose mutableStateOf). */
    public static MutableState mutableStateOf(Object value) {
        return SnapshotStateKt.mutableStateOf(value, SnapshotStateKt.structuralEqualityPolicy());
    }

    /** Bytes the bitmap's pixels take in memory; a recycled bitmap has none to measure. */
    public static int byteSizeOf(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap + "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " + bitmap.getConfig());
        }
        return bitmap.getAllocationByteCount();
    }

    /**
     * Whether both are valid target dimensions (Glide Util.isValidDimensions): positive, or
     * Integer.MIN_VALUE for the original size.
     */
    public static boolean isValidDimensions(int width, int height) {
        return (width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE);
    }

    /** Fails unless called on the main thread (Glide Util.assertMainThread). */
    public static void assertMainThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    private static final ThreadLocal<Observers> OBSERVERS = ThreadLocal.withInitial(Observers::new);

    /** This thread's observers of derived-state calculations (Compose derivedStateObservers). */
    public static Observers getObservers() {
        return OBSERVERS.get();
    }

    /** A snapshot state holding value (Compose mutableStateOf), as a span's size state. */
    public static MutableState createState(Object value) {
        return mutableStateOf(value);
    }

    /** A state whose value calculation computes from the states it reads (derivedStateOf). */
    public static DerivedStateImpl createDerivedState(ValueSupplier2 calculation) {
        return new DerivedStateImpl(calculation);
    }

    /** Throws NullPointerException naming the first null element ("at index 2"); returns the array. */
    public static Object[] checkElementsNotNull(Object[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }

    /** A state whose value block computes from the states it reads (Compose derivedStateOf). */
    public static ValueHolder2 derived(kotlin.jvm.functions.Function0 block) {
        androidx.compose.runtime.State state = SnapshotStateKt.derivedStateOf(block);
        return state::getValue;
    }
}
