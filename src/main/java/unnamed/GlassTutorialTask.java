/*
 * Runs one of three tutorial steps on the given activity, chosen by the int passed at
 * construction. Mode 0 starts the intro animation. Mode 1 covers the screen with a highlight
 * overlay around the sample widget. Any other value shows the double-tap hint text. Mode 1 hands
 * the overlay's touches to a listener that is given the widget and a GestureDetector; the
 * detector's tap listener holds a new task of this class in mode 2, so the hint step is linked
 * from the highlight step.
 */
package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;

public final class GlassTutorialTask implements Runnable {
   public final int runAction;
   public final GlassTutorialActivity activity;

   public GlassTutorialTask(GlassTutorialActivity activity, int async) {
      this.runAction = async;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.runAction) {
      case 0:
         int introDefault = GlassTutorialActivity.DEFAULT_VALUE;
         this.activity.startIntroAnimation();
         break;
      case 1:
         int targetDefault = GlassTutorialActivity.DEFAULT_VALUE;
         final View widget = this.activity.findViewById(R.id.sample_widget);
         // Nothing is shown when the sample widget is absent or the activity is already finishing,
         // so no overlay is attached to a closing screen.
         if (widget != null && !this.activity.isFinishing()) {
            int[] wAtScreen = new int[2];
            // The highlight rectangle uses window coordinates: a widget at (40, 300) measuring 200
            // by 100 gives Rect(40, 300, 240, 400).
            widget.getLocationInWindow(wAtScreen);
            final Rect widgetRect = new Rect(wAtScreen[0], wAtScreen[1], wAtScreen[0] + widget.getWidth(), wAtScreen[1] + widget.getHeight());

            try {
               String customAction = this.activity.getString(R.string.double_tap_blur_title);
               String customMessage = this.activity.getString(R.string.tut_double_tap_target_body);
               TutorialHighlight scrimBlurConfig = new TutorialHighlight(widgetRect, customAction, customMessage);
               // The color fields receive resource ids rather than ARGB values, and the backdrop
               // alpha is 0.92.
               scrimBlurConfig.backdropColor = R.color.backdrop_base;
               scrimBlurConfig.backdropAlpha = 0.92F;
               scrimBlurConfig.titleColor = android.R.color.white;
               scrimBlurConfig.titleSize = 20;
               scrimBlurConfig.bodyColor = android.R.color.white;
               scrimBlurConfig.bodySize = 14;
               scrimBlurConfig.hintColor = android.R.color.white;
               scrimBlurConfig.cancelOnTouch = true;
               scrimBlurConfig.showHint = false;
               scrimBlurConfig.pulsing = true;
               // CaptureOverlay.show returns the overlay view; its touch listener is attached
               // below, once the detector is built.
               View overlay = CaptureOverlay.show(this.activity, scrimBlurConfig, new ActivityStateAction(widget, 0));
               TaskRunner callback = new TaskRunner(14, this.activity, overlay);
               GlassTutorialTask runnable = new GlassTutorialTask(this.activity, 2);
               TapListener listener = new TapListener(runnable, callback);
               GestureDetector detector = new GestureDetector(this.activity, listener);
               // Long presses are turned off, so a held press is not reported to the tap listener
               // as a long press.
               detector.setIsLongpressEnabled(false);
               // The one-element flag, the rect and the location array are allocated once here,
               // and the touch listener receives these same objects for every touch.
               final boolean[] frameFiled = new boolean[]{false};
               final Rect reusableHitRect = new Rect();
               final int[] reusableLoc = new int[2];
               overlay.setOnTouchListener(new TargetTouchListener(widget, reusableLoc, reusableHitRect, frameFiled, detector));
            } catch (Exception ignored) {
            }
         }
         break;
      default:
         int hintDefault = GlassTutorialActivity.DEFAULT_VALUE;
         // Reached for mode 2, which is the mode of the task handed to the tap listener above.
         TextView hint = (TextView)this.activity.findViewById(R.id.tut_hint);
         hint.setText(R.string.tut_double_tap_hint);
      }

   }
}
