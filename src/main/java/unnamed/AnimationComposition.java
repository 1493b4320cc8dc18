/*
 * Holds an animation's loaded data: layers, precompositions, image assets, fonts, characters,
 * markers, frame range, frame rate and bounds, plus warnings collected while loading. The duration
 * is worked out from the frame range and rate. Image assets are resized when the display density
 * differs from the one they were last sized for. Entries of the layers list can be found by name,
 * and toString joins the description of each model layer.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.collection.LongSparseArray;

import com.airbnb.lottie.utils.Logger;
import com.airbnb.lottie.utils.Utils;

public final class AnimationComposition {
    public final PerformanceTracker performanceTracker = new PerformanceTracker();
    /**
     * Every warning is logged, but the set keeps each distinct message only once.
     */
    public final HashSet warningSet = new HashSet();
    public int counter = 0;
    public ArrayList layers;
    /** The layer models of each precomposition, by its id. */
    public HashMap precomps;
    public HashMap imageAssets;
    public HashMap fontMap;
    public HashMap characters;
    public CompatSparseArray markers;
    public float startFrame;
    public float endFrame;
    public float frameRate;
    public Rect bounds;
    public ArrayList modelLayers;
    public LongSparseArray options;
    public float scale;

    public final void addWarning(String warning) {
        Logger.warning(warning);
        this.warningSet.add(warning);
    }

    /**
     * Milliseconds: frame span divided by frame rate, times 1000, truncated by the long cast. For
     * example, frames 0 to 90 at 30 fps give 3 s, so 3000.0.
     */
    public final float getDuration() {
        return ((float) ((long) ((((endFrame - startFrame) / frameRate) * 1000.0f) / 1.0f))) * 1.0f;
    }

    /**
     * Each asset is replaced by a copy sized by scale / dpScale, and its bitmap is rescaled if one
     * is loaded; scale 2 with dpScale 3 turns 300x300 into 200x200. Storing dpScale afterwards
     * means a later call at the same density returns the map unchanged.
     */
    public final Map getScaledImages() {
        float dpScale = Utils.dpScale();
        if (dpScale != scale) {
            for (Map.Entry entry : (Set<Map.Entry>) this.imageAssets.entrySet()) {
                HashMap hashMap = this.imageAssets;
                String key = (String) entry.getKey();
                ImageAsset imageAsset = (ImageAsset) entry.getValue();
                float factor = this.scale / dpScale;
                int width = (int) (imageAsset.width * factor);
                int height = (int) (imageAsset.height * factor);

                ImageAsset imageAsset2 = new ImageAsset(width, height, imageAsset.id, imageAsset.fileName, imageAsset.dirName);

                Bitmap bitmap2 = imageAsset.bitmap;
                if (bitmap2 != null) {
                    imageAsset2.bitmap = Bitmap.createScaledBitmap(bitmap2, width, height, true);
                }
                hashMap.put(key, imageAsset2);
            }
        }
        this.scale = dpScale;
        return this.imageAssets;
    }

    /**
     * Names match regardless of case, and a stored name with one trailing carriage return also
     * matches. The first match in list order wins; null means nothing matched.
     */
    public final NamedFloatRange findLayer(String name) {
        int size = this.layers.size();
        for (int i = 0; i < size; i++) {
            NamedFloatRange rp = (NamedFloatRange) this.layers.get(i);
            String layerName = rp.name;
            if (layerName.equalsIgnoreCase(name)) {
                return rp;
            }
            if (layerName.endsWith("\r") && layerName.substring(0, layerName.length() - 1).equalsIgnoreCase(name)) {
                return rp;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        ArrayList arrayList = this.modelLayers;
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            Object layer = arrayList.get(i);
            i++;
            sb.append(((LayerModel) layer).describe("\t"));
        }
        return sb.toString();
    }
}
