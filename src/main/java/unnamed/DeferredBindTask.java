/*
 * Runnable that performs one of three deferred actions chosen by kind. Kind 0 hands a rendered
 * swatch bitmap to BlurConfigActivity: a stale render generation or a closing activity gets the
 * bitmap recycled, a bitmap is cached and put on its card or prompts a rebind request, and a
 * missing bitmap is counted and retried while the swatch is visible. Other kinds call
 * registerCallbackWithRetry on a music bar widget with the attempt count raised by one.
 */
package unnamed;

import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;

public final class DeferredBindTask implements Runnable {
    /**
     * Only the first constructor fixes kind at 0; with the second, 1 targets MusicBar2R and any
     * other value targets MusicBarR.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object callback;
    /**
     * Holds the render generation the swatch was requested under for kind 0, and the callback id
     * for the other kinds.
     */
    public final int token;
    /**
     * Holds the swatch key for kind 0, and the attempt number for the other kinds.
     */
    public final int swatchKey;

    public DeferredBindTask(BlurConfigActivity target, int token, Bitmap payload, int swatchKey, GlassTemplate callback) {
        this.kind = 0;
        this.target = target;
        this.token = token;
        this.payload = payload;
        this.swatchKey = swatchKey;
        this.callback = callback;
    }

    /**
     * target must really be a MusicBar2R when kind is 1 and a MusicBarR otherwise, and callback a
     * WidgetMediaCallback, because run casts to those types.
     */
    public DeferredBindTask(AppWidgetProvider target, MediaController payload, MediaController.Callback callback, int token, int swatchKey, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
        this.token = token;
        this.swatchKey = swatchKey;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BlurConfigActivity act = (BlurConfigActivity) target;
                int expected = token;
                Bitmap result = (Bitmap) payload;
                int key = swatchKey;
                GlassTemplate template = (GlassTemplate) callback;
                // A result is applied only if no newer render has started (the token still equals
                // renderGeneration) and the activity is started and alive; otherwise the else
                // branch recycles the bitmap.
                if (expected == act.renderGeneration && act.started && !act.isFinishing() && !act.isDestroyed()) {
                    // The key leaves pendingSwatches whether or not a bitmap arrived.
                    act.pendingSwatches.remove(key);
                    if (!act.isFinishing() && !act.isDestroyed()) {
                        if (result != null) {
                            // swatchMap holds failure counts, so a success resets this key's
                            // count.
                            act.swatchMap.remove(key);
                            if (act.swatchCache != null) act.swatchCache.put(key, result);
                            // filteredIndices maps adapter positions to swatch keys, so pos is the
                            // card's position, or -1 when the key is filtered out.
                            int pos = act.filteredIndices.indexOf(key);
                            if (act.templateGrid != null && pos >= 0) {
                                // This lookup returns null when no holder is bound at that
                                // position, for example while the card is off screen, and the code
                                // then falls through to the visibility check below.
                                RecyclerView.ViewHolder vh = act.templateGrid.findViewHolderForAdapterPosition(pos);
                                if (vh instanceof GlassTemplateViewHolder) {
                                    ((GlassTemplateViewHolder) vh).previewImage.setImageBitmap(result);
                                    return;
                                }
                            }
                            // The card should be on screen but no holder matched. The miss is
                            // counted and logged, and TaskRunnable2 is posted to the grid for this
                            // key.
                            if (act.templateGrid != null && pos >= 0 && act.isTemplateVisible(key)) {
                                act.unusedCounter++;
                                WidgetHelper.logDebugWithIndex(StringFormatter.prefixed(key, "swatch ", " missed its card ("), act.unusedCounter, " so far) — asking for a rebind", "BlurConfigActivity");
                                act.templateGrid.post(new TaskRunnable2(key, 0, act));
                            }
                        } else {
                            // Retry a failed swatch a limited number of times while it is still visible
                            int retries = act.swatchMap.get(key) == null ? 0 : (Integer) act.swatchMap.get(key);
                            // Trace: the first failure stores 1 and schedules a retry after 150
                            // ms, the second stores 2 and retries, and the third stores 3 and
                            // stops. A swatch therefore gets at most two retries, and only while
                            // isTemplateVisible says it is shown.
                            int nextTry = retries + 1;
                            act.swatchMap.put(key, nextTry);
                            if (nextTry < 3 && act.isTemplateVisible(key)) {
                                act.templateGrid.postDelayed(new UiUpdateRunnable(act, key, template, 1), 150);
                            }
                        }
                    }
                } else if (result != null) {
                    // Nothing on this path keeps the bitmap, so its pixels are released at once.
                    result.recycle();
                }
                return;
            }
            case 1: {
                MusicBar2R bar = (MusicBar2R) target;
                MediaController c = (MediaController) payload;
                WidgetMediaCallback cb = (WidgetMediaCallback) callback;
                int id = token;
                int attempt = swatchKey;
                Handler handler = MusicBar2R.mainHandler;
                // The next attempt number is passed on, so the bar's own retry logic can see how
                // many tries have been made.
                bar.registerCallbackWithRetry(c, cb, id, attempt + 1);
                return;
            }
            default: {
                MusicBarR bar = (MusicBarR) target;
                MediaController c = (MediaController) payload;
                WidgetMediaCallback cb = (WidgetMediaCallback) callback;
                int id = token;
                int attempt = swatchKey;
                Handler handler = MusicBarR.mainHandler;
                bar.registerCallbackWithRetry(c, cb, id, attempt + 1);
            }
        }
    }
}
