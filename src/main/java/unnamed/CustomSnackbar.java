/*
 * Snackbar variant built on GestureInsetController. make finds a host ViewGroup up the view tree,
 * inflates the content layout and sets the message text. setAction shows or hides the action
 * button and records whether one exists. refreshTimeout turns the duration into an
 * accessibility-recommended timeout and hands this snackbar's callback to the shared
 * MessageQueueManager while holding its lock. Because hasAction feeds the flags used in
 * refreshTimeout, setAction must run first for the timeout to account for the button.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class CustomSnackbar extends GestureInsetController {
   /**
    * Index 0 and index 1 of this array are read back by position in make.
    */
   public static final int[] SNACKBAR_STYLE_ATTRS = new int[]{R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};
   public boolean hasAction;
   public final AccessibilityManager accessibilityManager;

   public CustomSnackbar(Context context, ViewGroup parent, SnackbarContentLayout content, SnackbarContentLayout contentViewCallback) {
      super(context, parent, content, contentViewCallback);
      // The "accessibility" system service is the AccessibilityManager, which is used later to
      // stretch timeouts.
      this.accessibilityManager = (AccessibilityManager)parent.getContext().getSystemService("accessibility");
   }

   public static CustomSnackbar make(View view, CharSequence text, int duration) {
      // Walk up to a CoordinatorLayout, the content frame, or the outermost FrameLayout
      ViewGroup target = null;
      do {
         if (view instanceof CoordinatorLayout) {
            target = (ViewGroup)view;
            break;
         }

         if (view instanceof FrameLayout) {
            if (view.getId() == android.R.id.content) {
               target = (ViewGroup)view;
               break;
            }

            target = (ViewGroup)view;
         }

         // Climbing stops when the parent is not a View, as at the view root, which ends the loop
         // with whatever target was last recorded.
         if (view != null) {
            ViewParent p = view.getParent();
            if (p instanceof View) {
               view = (View)p;
            } else {
               view = null;
            }
         }
      } while (view != null);

      if (target == null) {
         // No CoordinatorLayout or FrameLayout was found anywhere on the chain, so this reports
         // the problem and returns null; callers must check for null.
         ErrorReporter.report("No suitable parent found from the given view. Please provide a valid view.");
         return null;
      } else {
         Context context = target.getContext();
         LayoutInflater inflater = LayoutInflater.from(context);
         TypedArray a = context.obtainStyledAttributes(SNACKBAR_STYLE_ATTRS);
         // getResourceId returns -1 for attributes the theme leaves unset, and the mtrl layout is
         // inflated only when both attributes are set.
         int backgroundOverlayColorAlphaResourceId = a.getResourceId(0, -1);
         int maxWidthResourceId = a.getResourceId(1, -1);
         a.recycle();
         SnackbarContentLayout content = (SnackbarContentLayout)inflater.inflate(backgroundOverlayColorAlphaResourceId != -1 && maxWidthResourceId != -1 ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, target, false);
         // The inflated layout is passed both as the content view and as the content view
         // callback.
         CustomSnackbar customSnackbar = new CustomSnackbar(context, target, content, content);
         ((SnackbarContentLayout)customSnackbar.snackbarView.getChildAt(0)).getMessageView().setText(text);
         customSnackbar.duration = duration;
         return customSnackbar;
      }
   }

   public final void setAction(String actionText, View.OnClickListener actionListener) {
      Button actionView = ((SnackbarContentLayout)this.snackbarView.getChildAt(0)).getActionView();
      // TextUtils.isEmpty treats null and "" alike; both hide the button, drop its listener and
      // clear hasAction.
      if (!TextUtils.isEmpty(actionText)) {
         this.hasAction = true;
         actionView.setVisibility(View.VISIBLE);
         actionView.setText(actionText);
         actionView.setOnClickListener(new ClickDispatcher(10, this, actionListener));
      } else {
         actionView.setVisibility(View.GONE);
         actionView.setOnClickListener((View.OnClickListener)null);
         this.hasAction = false;
      }
   }

   public final void refreshTimeout() {
      MessageQueueManager manager = MessageQueueManager.getInstance();
      int duration = this.duration;
      // A duration of -2 is passed on unchanged rather than run through the accessibility
      // adjustment.
      int timeout = -2;
      if (duration != -2) {
         int flags;
         if (this.hasAction) {
            flags = 4;
         } else {
            flags = 0;
         }

         // Flags 3 request icon and text content, and 4 adds controls when an action button is
         // shown. The manager may return a longer timeout than duration, e.g. 2750 ms with no
         // action is queried with flags 3.
         timeout = this.accessibilityManager.getRecommendedTimeoutMillis(duration, flags | 3);
      }

      MessagePresenter callback = this.managerCallback;
      synchronized(manager.lock) {
         // If this snackbar is not the one showing, it becomes the next record, updating that
         // record if it is already queued. The current snackbar is then asked to cancel; only if
         // there is none or the cancel fails is the next one shown at once.
         if (!manager.isCurrent(callback)) {
            MessageRecord next = manager.next;
            if (next != null && next.callbackRef.get() == callback) {
               manager.next.duration = timeout;
            } else {
               manager.next = new MessageRecord(timeout, callback);
            }

            MessageRecord current = manager.current;
            if (current != null && manager.cancel(current, 4)) {
               return;
            }

            manager.current = null;
            manager.showNext();
            return;
         }

         MessageRecord current = manager.current;
         current.duration = timeout;
         // Pending messages for the current record are removed before rescheduling, so only one
         // timeout stays queued and it uses the new duration.
         manager.handler.removeCallbacksAndMessages(current);
         manager.scheduleTimeout(manager.current);
      }
   }
}
