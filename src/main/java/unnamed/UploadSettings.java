package unnamed;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.backends.BackendResponse;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * datatransport's CCT backend (CctTransportBackend): before an event is stored it is decorated
 * with what the backend reports of the device; it sends batches over HTTP with the read timeout
 * (ObfuscatedHolder.sendUploadRequest), which is not done from here: send answers that the
 * backend can't take the batch now.
 */
public final class UploadSettings implements TransportBackend {
    public final Context context;
    public final int readTimeout;
    public final CctConfig config = new CctConfig(new JsonEncoderSettings(0, false, true, false));

    public UploadSettings(Context context, int readTimeout) {
        this.context = context;
        this.readTimeout = readTimeout;
    }

    /** The event with the device's metadata added (SDK level, model, hardware, locale, time zone...). */
    public EventInternal prepare(EventInternal event) {
        int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        return event.toBuilder()
                .addMetadata("sdk-version", Build.VERSION.SDK_INT)
                .addMetadata("model", Build.MODEL)
                .addMetadata("hardware", Build.HARDWARE)
                .addMetadata("device", Build.DEVICE)
                .addMetadata("product", Build.PRODUCT)
                .addMetadata("os-uild", Build.ID)
                .addMetadata("manufacturer", Build.MANUFACTURER)
                .addMetadata("fingerprint", Build.FINGERPRINT)
                .addMetadata("tz-offset", (long) offsetSeconds)
                .addMetadata("locale", Locale.getDefault().getLanguage())
                .addMetadata("country", Locale.getDefault().getCountry())
                .build();
    }

    @Override
    public BackendResponse send(TransportContext context, List events) {
        return BackendResponse.transientError();
    }
}
