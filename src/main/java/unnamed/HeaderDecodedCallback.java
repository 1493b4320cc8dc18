/*
 * Adapts the platform ImageDecoder header listener by passing the decoder, image info and source
 * unchanged to SettingsModePreviews.scaleToFit.
 */
package unnamed;

import android.graphics.ImageDecoder;

import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;

public final class HeaderDecodedCallback implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder di, ImageDecoder.ImageInfo ii, ImageDecoder.Source ds) {
        SettingsModePreviews.scaleToFit(di, ii, ds);
    }
}
