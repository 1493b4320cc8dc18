/*
 * General-purpose runnable that dispatches on kind. Each kind casts target and payload to the
 * types it expects and uses index as a list position, swatch, request code, event, generation,
 * image slot or panel. The kinds scroll a widget list to a found item, render a blur swatch,
 * deliver activity results or intent-sender failures to an ActivityResultRegistry, forward an
 * event, merge widget placements in a wallpaper engine, show a loaded bitmap in one of three photo
 * activities, or start a city search for one of two world-clock screens. A target of the wrong
 * type for its kind fails with ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashSet;

public final class UiUpdateRunnable implements Runnable {
    /**
     * The two constructors take index and payload in opposite orders but set the same fields.
     */
    public UiUpdateRunnable(Object target, int index, Object payload, int kind) { this.kind = kind; this.target = target; this.index = index; this.payload = payload; }
    public UiUpdateRunnable(Object target, Object payload,  int index, int kind) { this.kind = kind; this.target = target; this.payload = payload; this.index = index; }
    public final int kind;
   public final Object target;
        public final int index;
        public final Object payload;

    @Override
    public final void run() {
        // anyImage starts true, and only the slot scans in the photo kinds set it to false.
        boolean anyImage = true; int shifted = 0 << 0;
        switch (this.kind) {
            // Kind 0 scrolls to the position and then shows a Found toast with the matched text.
            case 0: WidgetTabFragment fragment = (WidgetTabFragment)this.target; int position = this.index; String found = (String)this.payload;
                fragment.widgetList.scrollToPosition(position);
                Toast toast = Toast.makeText(fragment.getContext(), "Found: " + found, Toast.LENGTH_SHORT); toast.show(); return;
            // Kind 1 hands the swatch index and template to the activity's asynchronous renderer.
            case 1: BlurConfigActivity blurActivity = (BlurConfigActivity)this.target; int swatchIndex = this.index;
                GlassTemplate template = (GlassTemplate)this.payload;
                blurActivity.renderSwatchAsync(swatchIndex, template);
                return;
            case 2: { ActivityResultRegistry registry = (ActivityResultRegistry)this.target;
                // Kind 2 passes an already computed synchronous result to the registry under its
                // request code.
                int requestCode = this.index; Object value = ((ActivityResultContract.SynchronousResult)this.payload).getValue();
                registry.dispatchResult(requestCode, value);
                return; }
            case 3: { ActivityResultRegistry registry = (ActivityResultRegistry)this.target; int requestCode = this.index;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException)this.payload;
                // Kind 3 reports a failed intent-sender launch as result code 0, with an intent
                // that carries the exception in the send-intent-exception extra.
                registry.dispatchResult(requestCode, 0, (new Intent()).setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)); return; }
            case 4: AssetFileOpener opener = (AssetFileOpener)this.target; int eventIndex = this.index;
                // opener.owner must be a Listener3, or the cast throws.
                Object eventPayload = this.payload; ((Listener3)opener.owner).onEvent(eventIndex, eventPayload); return;
            case 5: GlassWallpaperEngine controller = (GlassWallpaperEngine)this.target; int generation = this.index;
                HashSet widgets = (HashSet)this.payload;
                // Stale callbacks do nothing. Only a generation equal to the controller's current
                // scrollGeneration, with a fling detected, goes on; a callback from generation 3
                // after scrolling has reached 4 is ignored.
                if (generation == controller.scrollGeneration && WidgetPlacementTracker.flingDetected) { controller.settleCountdown();
                    // An empty set only settles the countdown. Otherwise the new widgets are
                    // joined with any existing placements in a fresh set, which replaces
                    // placedWidgets before a frame is requested.
                    if (!widgets.isEmpty()) { HashSet merged = new HashSet(widgets); HashSet placed;
                        // placedWidgets may be null, and then the merged set holds only the new
                        // widgets.
                        placed = controller.placedWidgets; if (placed != null) { merged.addAll(placed); }
                        controller.placedWidgets = merged; controller.requestFrame(); }
                } return;
            case 6: { PhotoLoveActivity activity = (PhotoLoveActivity)this.target; Bitmap bitmap = (Bitmap)this.payload;
                // A null bitmap leaves the slot and the Save button untouched.
                int imageIndex = this.index; ImageView[] images = activity.selectedImages; if (bitmap != null) {
                    images[imageIndex].setImageBitmap(bitmap); PhotoLoveActivity.applyGrayscale(images[imageIndex], activity.blackAndWhite);
                    // Opacity is a percentage, so 75 becomes alpha 0.75. Save is then enabled if
                    // any of the four slots holds an image.
                    images[imageIndex].setAlpha(activity.opacity / 100.0F); int slot = 0;
                    while (true) { if (slot >= 4) { anyImage = false; break; } if (activity.hasImage(slot)) { break; } ++slot; } activity.saveButton.setEnabled(anyImage);
                } return; }
            // Same steps as kind 6 for the other four-slot activity.
            case 7: { PhotoLoveActivityR activity = (PhotoLoveActivityR)this.target; Bitmap bitmap = (Bitmap)this.payload;
                int imageIndex = this.index; ImageView[] images = activity.selectedImages; if (bitmap != null) {
                    images[imageIndex].setImageBitmap(bitmap); PhotoLoveActivityR.applyGrayscale(images[imageIndex], activity.blackAndWhite);
                    images[imageIndex].setAlpha(activity.opacity / 100.0F); int slot = 0;
                    while (true) { if (slot >= 4) { anyImage = false; break; } if (activity.hasImage(slot)) { break; } ++slot; } activity.saveButton.setEnabled(anyImage);
                } return; }
            case 8: { PhotoLoveLargeActivityR activity = (PhotoLoveLargeActivityR)this.target; Bitmap bitmap = (Bitmap)this.payload;
                int imageIndex = this.index; ImageView[] images = activity.selectedImages; if (bitmap != null) {
                    images[imageIndex].setImageBitmap(bitmap); PhotoLoveLargeActivityR.applyGrayscale(images[imageIndex], activity.blackAndWhite);
                    // The large activity has two slots, so the scan stops at 2.
                    images[imageIndex].setAlpha(activity.opacity / 100.0F); int slot = 0;
                    while (true) { if (slot >= 2) { anyImage = false; break; } if (activity.hasImage(slot)) { break; } ++slot; } activity.saveButton.setEnabled(anyImage);
                } return; }
            case 9: { IndexedTextWatcher watcher = (IndexedTextWatcher)this.target; String query = (String)this.payload;
                // Kind 9 reaches the screen through the watcher's owner, which must be a
                // WorldClockConfigActivity4.
                int panel = this.index; WorldClockConfigActivity4 owner = (WorldClockConfigActivity4)watcher.owner;
                ProgressBar progressBar = owner.progressBars[panel]; MaterialCardView card = owner.suggestionsCards[panel];
                ArrayList items = owner.suggestionsItems[panel]; ArrayAdapter adapter = owner.suggestionsAdapters[panel];
                // The spinner and suggestions card show before the
                // request. panel indexes parallel arrays that must all cover it.
                progressBar.setVisibility(View.VISIBLE); card.setVisibility(View.VISIBLE); String url = WeatherProxy.searchUrl(query);
                // The callbacks receive this panel's own list, adapter, spinner and card, so the
                // results land in the panel that asked. Kind 9 passes mode 3 to both callback
                // classes and the default kind passes mode 4.
                StringRequest request = WeatherProxy.stringRequest(owner, Request.Method.GET, url, new CityResultCallback(items, adapter, progressBar, card, 3), new SearchErrorListener(progressBar, 3));
                // The request is only queued here; its response arrives later through the
                // callbacks.
                owner.requestQueue.add(request); return; } default: { IndexedTextWatcher watcher = (IndexedTextWatcher)this.target;
                String query = (String)this.payload; int panel = this.index;
                // The default kind repeats kind 9 for the other screen, whose arrays have
                // different names and whose queue is locationStore.
                WorldClockConfigActivity4R owner = (WorldClockConfigActivity4R)watcher.owner;
                ProgressBar progressBar = owner.progressBars[panel]; MaterialCardView card = owner.suggestionCards[panel];
                ArrayList items = owner.suggestionItems[panel]; ArrayAdapter adapter = owner.adapters[panel];
                progressBar.setVisibility(View.VISIBLE); card.setVisibility(View.VISIBLE); String url = WeatherProxy.searchUrl(query);
                StringRequest request = WeatherProxy.stringRequest(owner, Request.Method.GET, url, new CityResultCallback(items, adapter, progressBar, card, 4), new SearchErrorListener(progressBar, 4));
                owner.locationStore.add(request); return; } } }

}
