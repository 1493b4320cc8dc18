/*
 * Serves one of two roles, set by the constructor used. The float constructor stores a
 * SpringSimulation in spring, with value as the visibility threshold, and the getValue,
 * getVelocity, getEndVelocity and getDurationNanos methods hand off to Compose's FloatSpringSpec.
 * The list constructor stores the first LottieKeyframe, with value as the last progress seen. k,
 * f, j and p cast spring to LottieKeyframe, and floatSpec casts it to SpringSimulation. Calling a
 * method from the other role therefore throws ClassCastException.
 */
package unnamed;

import androidx.compose.animation.core.FloatSpringSpec;

import java.util.List;

import androidx.compose.animation.core.PreconditionsKt;
import androidx.compose.animation.core.TwoWayConverter;

public final class SpringAnimationSpec implements KeyframesWrapper, FloatAnimationSpec {
   public final Object spring;
   public float value;

   /**
    * b holds the square root of the stiffness, and floatSpec squares it back; for example, a
    * stiffness of 400 is stored as 20 and passed on as 400.
    */
   public SpringAnimationSpec(float dampingRatio, float stiffness, float value) {
      this.value = value;
      SpringSimulation settings = new SpringSimulation();
      settings.a = 1.0F;
      settings.b = Math.sqrt((double)50.0F);
      settings.c = 1.0F;
      // A negative damping ratio throws, while zero is accepted.
      if (dampingRatio < 0.0F) {
         PreconditionsKt.throwIllegalArgumentException("Damping ratio must be non-negative");
      }
      settings.c = dampingRatio;
      double current = settings.b;
      if ((float)(current * current) <= 0.0F) {
         PreconditionsKt.throwIllegalArgumentException("Spring stiffness constant must be positive.");
      }
      settings.b = Math.sqrt((double)stiffness);
      this.spring = settings;
   }

   public SpringAnimationSpec(List keyframes) {
      this.value = -1.0F;
      // Only the first keyframe is kept, and an empty list throws IndexOutOfBoundsException.
      this.spring = (LottieKeyframe)keyframes.get(0);
   }

   @Override
   public VectorizedAnimationSpec a(TwoWayConverter converter) {
      // The converter is ignored, and the vectorized spec wraps this object through a
      // FloatSpecLookup.
      return new VectorizedFloatAnimationSpec(new FloatSpecLookup(7, this));
   }

   @Override
   public LottieKeyframe k() {
      return (LottieKeyframe)this.spring;
   }

   @Override
   public float f() {
      return ((LottieKeyframe)this.spring).a();
   }

   @Override
   public float j() {
      return ((LottieKeyframe)this.spring).b();
   }

   /**
    * Returns true when progress equals the last value stored; otherwise it stores the new value
    * and returns false. For example, h(0.5) then h(0.5) gives false, then true. The starting value
    * of -1 makes the first call false for any other progress.
    */
   @Override
   public boolean h(float progress) {
      if (this.value == progress) {
         return true;
      } else {
         this.value = progress;
         return false;
      }
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public boolean p(float progress) {
      // The progress argument is ignored; the answer depends only on the keyframe's c().
      return !((LottieKeyframe)this.spring).c();
   }

   // The role of Compose's FloatSpringSpec: built from a damping ratio, a stiffness and a
   // visibility threshold (value), it animates one float; Compose's own FloatSpringSpec runs the
   // spring.
   private FloatSpringSpec floatSpec() {
      SpringSimulation settings = (SpringSimulation)this.spring;
      return new FloatSpringSpec(settings.c, (float)(settings.b * settings.b), this.value);
   }

   public float getValueFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
      return floatSpec().getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
   }

   public float getVelocityFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
      return floatSpec().getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
   }

   public float getEndVelocity(float initialValue, float targetValue, float initialVelocity) {
      return floatSpec().getEndVelocity(initialValue, targetValue, initialVelocity);
   }

   public long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
      return floatSpec().getDurationNanos(initialValue, targetValue, initialVelocity);
   }
}
