/*
 * Static wrappers that each forward a single platform call. They cover the animator duration
 * scale, keyguard listeners, an accessibility service's cache, RuntimeShader uniforms, package
 * lookup, the photo picker limit, BoringLayout text measurement, back dispatch and background
 * launch options. The methods hold no state and never call each other. Callers chain them, such as
 * building a shader with createRuntimeShader and then setting its uniforms, or measuring text with
 * isBoringText and passing the returned metrics to createBoringLayout.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RuntimeShader;
import android.provider.MediaStore;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public abstract class AndroidApiCompat {

    // --- ValueAnimator ---

    public static boolean registerDurationScaleListener(ValueAnimator.DurationScaleChangeListener listener) {
        // Returns the platform's registration result; pass the same listener instance to
        // unregisterDurationScaleListener to remove it.
        return ValueAnimator.registerDurationScaleChangeListener(listener);
    }

    public static float getDurationScale() {
        return ValueAnimator.getDurationScale();
    }

    public static boolean unregisterDurationScaleListener(ValueAnimator.DurationScaleChangeListener listener) {
        return ValueAnimator.unregisterDurationScaleChangeListener(listener);
    }
    // --- KeyguardManager ---

    public static void removeKeyguardListener(KeyguardManager km, KeyguardManager.KeyguardLockedStateListener listener) {
        km.removeKeyguardLockedStateListener(listener);
    }

    public static void disableServiceCache(GlassAccessibilityService service) {
        // Turns off the service's accessibility node cache, so node queries are not answered from
        // cached copies.
        service.setCacheEnabled(false);
    }
    // --- RuntimeShader ---

    public static RuntimeShader createRuntimeShader(String agsl) {
        // The AGSL source must declare each uniform the setters below write (angle, size, radius,
        // color, falloff); the platform rejects setting a uniform the source lacks.
        return new RuntimeShader(agsl);
    }

    public static void setShaderAngle(RuntimeShader shader, float angle) {
        shader.setFloatUniform("angle", angle);
    }

    public static void setShaderAngleDefault(RuntimeShader shader) {
        // PI/4 is about 0.7854 radians, i.e. 45 degrees.
        shader.setFloatUniform("angle", (float) (Math.PI / 4.0d));
    }

    public static void setShaderSize(RuntimeShader shader, float w, float h) {
        // Two floats go into the one size uniform, so the shader must declare it with two
        // components.
        shader.setFloatUniform("size", w, h);
    }

    public static void setShaderRadius(RuntimeShader shader, float radius) {
        shader.setFloatUniform("radius", radius);
    }

    public static void setShaderColorUniform(RuntimeShader shader, int color) {
        shader.setColorUniform("color", color);
    }

    public static void setShaderColor(RuntimeShader shader, int color) {
        shader.setColorUniform("color", color);
    }

    public static void setShaderFalloff(RuntimeShader shader, float falloff) {
        shader.setFloatUniform("falloff", falloff);
    }

    public static void setShaderFalloffDefault(RuntimeShader shader) {
        shader.setFloatUniform("falloff", 1.0f);
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, PackageManager.PackageInfoFlags flags) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the PackageManager finds no package by that name.
        return pm.getPackageInfo(packageName, flags);
    }

    public static PackageManager.PackageInfoFlags createPackageInfoFlags() {
        // Wraps a fixed flag bitmask in the PackageInfoFlags type that getPackageInfo above takes.
        return PackageManager.PackageInfoFlags.of(4096L);
    }

    public static int getPickImagesMaxLimit() {
        return MediaStore.getPickImagesMaxLimit();
    }

    // --- BoringLayout ---

    public static BoringLayout.Metrics isBoringText(CharSequence text, TextPaint paint, TextDirectionHeuristic dir) {
        // Fallback line spacing is on and no metrics are reused, so a new Metrics comes back, or
        // null when the text is not a single boring line.
        return BoringLayout.isBoring(text, paint, dir, true, null);
    }

    /**
     * Spacing multiplier 1.0, no extra spacing and fallback line spacing on, matching the true
     * used in isBoringText so its metrics fit this layout.
     */
    public static BoringLayout createBoringLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align, BoringLayout.Metrics boring, boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        return new BoringLayout(text, paint, width, align, 1.0f, 0.0f, boring, includePad, ellipsize, ellipsizedWidth, true);
    }


    public static boolean isFallbackLineSpacingEnabled(BoringLayout layout) {
        return layout.isFallbackLineSpacingEnabled();
    }

    public static AccessibilityNodeInfo.AccessibilityAction getShowTextSuggestionsAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS;
    }

    // --- OnBackInvokedCallback ---

    public static OnBackInvokedCallback toBackCallback(Object callback) {
        // Unchecked cast: any other object type throws ClassCastException.
        return (OnBackInvokedCallback) callback;
    }

    public static OnBackInvokedDispatcher getHostBackDispatcher(Activity host) {
        return host.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedDispatcher getActivityBackDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedDispatcher toBackDispatcher(Object dispatcher) {
        return (OnBackInvokedDispatcher) dispatcher;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback adapter) {
        // Overlay priority makes this callback receive back events before callbacks registered at
        // default priority.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, adapter);
    }

    // --- ActivityOptions setPendingIntentBackgroundActivityLaunchAllowed ---

    public static void setBackgroundLaunchAllowed(ActivityOptions options, boolean allow) {
        options.setPendingIntentBackgroundActivityLaunchAllowed(allow);
    }
}
