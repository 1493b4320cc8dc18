/*
 * Shows or hides a clear-text end icon by animating this.d. Scale and alpha grow in together on
 * show, and alpha fades out on hide. q() builds both animations and must run before anything calls
 * setIconShown. l() stores the EditText that shouldShowIcon reads. shouldShowIcon needs focus on
 * the field or on this.d, plus text or a non-null b.z. a() and o() both route into setIconShown,
 * each under the opposite b.z condition.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.animation.AnimationUtils;

public final class ClearTextEndIconDelegate extends EndIconDelegate {

  public final int animationDurationMedium;
  public final int animationDurationShort;
  public final FocusChangeHandler focusChangeListener;
  public final ViewClickDispatcher clickListener;
  public final TimeInterpolator linearInterpolator;
  public final TimeInterpolator emphasizedInterpolator;

  /**
   * animatorSet and fadeOutAnimator are created in q() and are null until then, so setIconShown
   * depends on q() having run first.
   */
  public AnimatorSet animatorSet;

  public ValueAnimator fadeOutAnimator;

  public EditText editText;

  public ClearTextEndIconDelegate(EndCompoundLayout endCompoundLayout) {
    super(endCompoundLayout);
    this.clickListener = new ViewClickDispatcher(7, this);
    this.focusChangeListener = new FocusChangeHandler(3, this);
    // Both durations are passed to setDuration in milliseconds. The short one drives both fades
    // and the medium one drives the scale-up.
    this.animationDurationShort =
        MotionAndQueryHelpers.E(
            R.attr.motionDurationShort3,
            endCompoundLayout.getContext(),
            100);
    this.animationDurationMedium =
        MotionAndQueryHelpers.E(
            R.attr.motionDurationShort3,
            endCompoundLayout.getContext(),
            150);
    this.linearInterpolator =
        MotionAndQueryHelpers.F(
            endCompoundLayout.getContext(),
            R.attr.motionEasingLinearInterpolator,
            AnimationUtils.LINEAR_INTERPOLATOR);
    this.emphasizedInterpolator =
        MotionAndQueryHelpers.F(
            endCompoundLayout.getContext(),
            R.attr.motionEasingEmphasizedInterpolator,
            AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
  }

  public final void setIconShown(boolean shown) {
    // When the icon is already in the requested state, jump straight to the end of the animation.
    boolean currentShown = b.d() == shown;

    // A show request while the show animation is already running is ignored, so repeated calls do
    // not restart it.
    if (shown && !animatorSet.isRunning()) {
      fadeOutAnimator.cancel();
      animatorSet.start();

      if (currentShown) {
        animatorSet.end();
      }
    } else if (!shown) {
      // The show animation is cancelled before the fade-out starts, so the two never write alpha
      // at the same time.
      animatorSet.cancel();
      fadeOutAnimator.start();

      if (currentShown) {
        fadeOutAnimator.end();
      }
    }
  }

  @Override
  public void a() {
    // a() acts only when b.z is null, while o() acts only when it is non-null.
    if (this.b.z != null) {
      return;
    }

    boolean shouldShowIcon = this.shouldShowIcon();
    this.setIconShown(shouldShowIcon);
  }

  @Override
  public int c() {
    return R.string.clear_text_end_icon_content_description;
  }

  @Override
  public int d() {
    return R.drawable.mtrl_ic_cancel;
  }

  @Override
  public View.OnFocusChangeListener e() {
    return this.focusChangeListener;
  }

  @Override
  public View.OnClickListener f() {
    return this.clickListener;
  }

  @Override
  public View.OnFocusChangeListener g() {
    return this.focusChangeListener;
  }

  @Override
  public void l(EditText editText) {
    this.editText = editText;
    // editText must be stored before shouldShowIcon runs, because that method returns false while
    // the field is null.
    this.a.setEndIconVisible(this.shouldShowIcon());
  }

  @Override
  public void o(boolean z) {

    if (this.b.z == null) {
      return;
    }

    this.setIconShown(z);
  }

  @Override
  public void q() {

    // The show animation scales this.d from 0.8 to 1 over the medium duration, while alpha runs
    // from 0 to 1 over the short one.
    ValueAnimator scaleUpAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);

    scaleUpAnimator.setInterpolator(this.emphasizedInterpolator);

    scaleUpAnimator.setDuration(this.animationDurationMedium);

    scaleUpAnimator.addUpdateListener(
        valueAnimator -> {
          float scale = (float) valueAnimator.getAnimatedValue();

          this.d.setScaleX(scale);

          this.d.setScaleY(scale);
        });

    ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1.0f);

    fadeInAnimator.setInterpolator(this.linearInterpolator);

    fadeInAnimator.setDuration(this.animationDurationShort);

    fadeInAnimator.addUpdateListener(
        valueAnimator -> {
          float alpha = (float) valueAnimator.getAnimatedValue();

          this.d.setAlpha(alpha);
        });

    this.animatorSet = new AnimatorSet();

    this.animatorSet.playTogether(scaleUpAnimator, fadeInAnimator);

    this.animatorSet.addListener(
        new AnimatorStateListener(this, 0));

    ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);

    fadeOutAnimator.setInterpolator(this.linearInterpolator);

    fadeOutAnimator.setDuration(this.animationDurationShort);

    fadeOutAnimator.addUpdateListener(
        valueAnimator -> {
          float alpha = (float) valueAnimator.getAnimatedValue();

          this.d.setAlpha(alpha);
        });

    this.fadeOutAnimator = fadeOutAnimator;

    this.fadeOutAnimator.addListener(new AnimatorStateListener(this, 1));
  }

  @Override
  public void r() {

    EditText editText = this.editText;
    if (editText != null) {
      // Posting defers the TaskRunnable to the EditText's message queue. Nothing is posted until
      // l() has set editText.
      editText.post(new TaskRunnable(8, this));
    }
  }

  public final boolean shouldShowIcon() {

    EditText editText = this.editText;

    if (editText == null) {
      return false;
    }

    // Focus on either the text field or on this.d counts.
    boolean hasFocus = editText.hasFocus() || this.d.hasFocus();

    boolean hasText = this.editText.getText().length() > 0;

    boolean hasIcon = this.b.z != null;

    // Example: the field is focused, the text is empty and b.z is null, so true && (false ||
    // false) = false. The icon stays hidden until text is typed.
    return hasFocus && (hasText || hasIcon);
  }
}
