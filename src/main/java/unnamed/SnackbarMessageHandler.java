/*
 * Handler callback with two roles chosen by type. Type 0 shows or hides a snackbar-like view from
 * messages 0 and 1, which carry a GestureInsetController in obj. Any other type resets the
 * ValueProvider in obj on message 1. Showing attaches the view on first use and finishes at once
 * or after layout. Hiding animates with a fade or slide unless accessibility rules or visibility
 * force an immediate hide. handleMessage returns true only for the message codes it handles.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.BaseTransientBottomBar$Behavior;

import java.util.List;

public final class SnackbarMessageHandler implements Handler.Callback {
    public final int type;

    public SnackbarMessageHandler(int type) {
        this.type = type;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        int type = this.type;
        boolean z = true;
        switch (type) {
            case 0:
                // For type 0, message 0 is the show path in the else branch below and message 1 is
                // hide. Any other code returns false.
                if (message.what != 0) {
                    if (message.what != 1) {
                        z = false;
                        break;
                    }
                    GestureInsetController hidingController = (GestureInsetController) message.obj;
                    // arg1 is passed through to the animator listener, which receives it when the
                    // hide animation ends.
                    int event = message.arg1;
                    AnimationModeView hidingView = hidingController.view;
                    AccessibilityManager accessibilityManager = hidingController.accessibilityManager;
                    // Animate the hide only when no accessibility service is enabled
                    animate:
                    {
                        if (accessibilityManager != null) {
                            // Type 1 is spoken feedback. A null list is treated like a non-empty
                            // one, so it also blocks animation. A null manager allows it.
                            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(1);
                            if (enabledServices == null || !enabledServices.isEmpty()) {
                                break animate;
                            }
                        }
                        // Only a VISIBLE view is animated; any other visibility hides
                        // immediately.
                        if (hidingView.getVisibility() == View.VISIBLE) {
                            // Animation mode 1 fades alpha from 1 to 0. Every other mode slides.
                            if (hidingView.getAnimationMode() == 1) {
                                ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
                                animator.setInterpolator(hidingController.fadeInterpolator);
                                animator.addUpdateListener(new SnackbarUpdateListener(hidingController, 0));
                                animator.setDuration(hidingController.fadeDuration);
                                animator.addListener(new SnackbarAnimatorListener(hidingController, event, 0));
                                animator.start();
                                return z;
                            }
                            ValueAnimator animator = new ValueAnimator();
                            View animatedView = hidingController.view;
                            int viewHeight = animatedView.getHeight();
                            ViewGroup.LayoutParams hidingLayoutParams = animatedView.getLayoutParams();
                            // The slide distance includes the bottom margin when there is one.
                            // Example: height 48 and bottomMargin 16 animate from 0 to 64.
                            animator.setIntValues(0,
                                    hidingLayoutParams instanceof ViewGroup.MarginLayoutParams
                                    ? viewHeight + ((ViewGroup.MarginLayoutParams) hidingLayoutParams).bottomMargin
                                    : viewHeight);
                            animator.setInterpolator(hidingController.slideInterpolator);
                            animator.setDuration(hidingController.slideDuration);
                            animator.addListener(new SnackbarAnimatorListener(hidingController, event, 2));
                            animator.addUpdateListener(new SnackbarUpdateListener(hidingController, 3));
                            animator.start();
                            return z;
                        }
                    }
                    // Reached when accessibility blocks animation or the view is not VISIBLE.
                    hidingController.hideImmediately();
                    break;
                } else {
                    GestureInsetController gestureInsetController = (GestureInsetController) message.obj;
                    AnimationModeView animationModeView = gestureInsetController.view;
                    // Attachment happens only once. A view that already has a parent skips
                    // straight to the layout check.
                    if (animationModeView.getParent() == null) {
                        ViewGroup.LayoutParams layoutParams = animationModeView.getLayoutParams();
                        // With behavior-aware layout params, the view gets a new behavior that
                        // forwards to the controller's target and is anchored to the bottom.
                        if (layoutParams instanceof BehaviorLayoutParams) {
                            BehaviorLayoutParams behaviorLayoutParams = (BehaviorLayoutParams) layoutParams;
                            BaseTransientBottomBar$Behavior baseTransientBottomBar$Behavior = new BaseTransientBottomBar$Behavior();
                            DispatchHolder dispatchHolder = baseTransientBottomBar$Behavior.i;
                            dispatchHolder.getClass();
                            dispatchHolder.delegate = gestureInsetController.target;
                            baseTransientBottomBar$Behavior.b = new MultiTypeHandler(7, gestureInsetController);
                            behaviorLayoutParams.setBehavior(baseTransientBottomBar$Behavior);
                            behaviorLayoutParams.anchorGravityValue = Gravity.BOTTOM;
                        }
                        ViewGroup viewGroup = gestureInsetController.parent;
                        // Layout is suppressed only for the duration of addView.
                        animationModeView.suppressLayout = true;
                        viewGroup.addView(animationModeView);
                        animationModeView.suppressLayout = false;
                        gestureInsetController.prepareShow();
                        // The view starts INVISIBLE after prepareShow, so nothing shows before
                        // finishShow.
                        animationModeView.setVisibility(View.INVISIBLE);
                    }
                    // If the view has not been laid out yet, pendingLayout marks the show to be
                    // finished once layout happens.
                    if (animationModeView.isLaidOut()) {
                        gestureInsetController.finishShow();
                        break;
                    } else {
                        gestureInsetController.pendingLayout = true;
                        break;
                    }
                }
            default:
                // Every non-zero type uses this branch. Only message 1 is handled.
                if (message.what != 1) {
                    z = false;
                    break;
                } else {
                    ((ValueProvider) message.obj).reset();
                    break;
                }
        }
        return z;
    }
}
