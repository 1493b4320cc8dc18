/*
 * Process-wide drawable loader that resolves resource ids through a per-Context cache, a few
 * composed drawables and the platform, then tints the result. getDrawableInternal first checks
 * once that vector drawables load. It then tries loadDrawable, which reuses cached ConstantStates
 * or, when a delegate is set, builds layered and rating-bar drawables; otherwise it falls back to
 * Context.getDrawable. tintDrawable then applies a tint list from getTintList, or per-layer and
 * theme-based color filters chosen by resource id. The per-Context caches are WeakHashMaps guarded
 * by the instance lock, while the shared filter cache uses the class lock.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import androidx.appcompat.widget.DrawableUtils;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.renroza.liquidglass.widgets.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ResourceDrawableManager {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    public static ResourceDrawableManager instance;
    public static final AppCompatColorFilterCache COLOR_FILTER_CACHE = new AppCompatColorFilterCache(6);

    /**
     * Maps each Context to an array from packed resource key to a weak reference to a
     * ConstantState. Weak keys let a Context be collected, and weak values let states that are no
     * longer used go.
     */
    public final WeakHashMap drawableCache = new WeakHashMap(0);
    /**
     * Set once the vector probe passes, and reset when it fails, so a later call probes again and
     * throws again.
     */
    public boolean vectorSupportChecked;
    /**
     * Created lazily; per Context, it maps resource ids to tint lists that came from the delegate.
     */
    public WeakHashMap tintListCache;
    /**
     * Scratch TypedValue reused across loadDrawable calls and allocated on the first one.
     */
    public TypedValue tmpTypedValue;

    /**
     * Hooks that enable composed drawables, tint lists and filters chosen by id. With no delegate,
     * only cached or platform drawables come back and no tint or filter is applied.
     */
    public AppCompatResourceManagerHooks delegate;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls receive
     * the same object.
     */
    public static ResourceDrawableManager getInstance() {
        ResourceDrawableManager resourceDrawableManager;
        synchronized (ResourceDrawableManager.class) {
            if (instance == null) {
                instance = new ResourceDrawableManager();
            }
            resourceDrawableManager = instance;
        }
        return resourceDrawableManager;
    }

    /**
     * Filters are cached by color and mode in a six-slot AppCompatColorFilterCache. The key for color 0 is
     * mode.hashCode() + 961.
     */
    public static PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        PorterDuffColorFilter porterDuffColorFilter;
        synchronized (ResourceDrawableManager.class) {
            AppCompatColorFilterCache cache = COLOR_FILTER_CACHE;
            cache.getClass();
            // For color 1 the key is mode.hashCode() + 992.
            int hashCode = mode.hashCode() + ((color + 31) * 31);
            porterDuffColorFilter = (PorterDuffColorFilter) cache.j(hashCode);
            if (porterDuffColorFilter == null) {
                porterDuffColorFilter = new PorterDuffColorFilter(color, mode);
                // On a miss, the new filter is stored under the key so later calls with the same
                // color and mode reuse it.
                PorterDuffColorFilter previous = (PorterDuffColorFilter) cache.q(hashCode, porterDuffColorFilter);
            }
        }
        return porterDuffColorFilter;
    }

    /**
     * Returns a fresh Drawable from a cached ConstantState for this Context, or builds one of the
     * composed drawables. Any other id returns null, and the caller then falls back to the
     * platform. A built drawable is cached only if it exposes a ConstantState.
     */
    public final Drawable loadDrawable(int resId, Context context) {
        if (this.tmpTypedValue == null) {
            this.tmpTypedValue = new TypedValue();
        }
        TypedValue typedValue = this.tmpTypedValue;
        // Passing true resolves references, so the key identifies the final resource rather than
        // an alias.
        context.getResources().getValue(resId, typedValue, true);
        // cache key: asset cookie in the high bits, resource data in the low bits
        long key = ((long) typedValue.assetCookie << 32) | typedValue.data;
        Drawable drawable = null;
        synchronized (this) {
            WeakReference weakReference;
            CollectionLongSparseArray cacheForContext = (CollectionLongSparseArray) this.drawableCache.get(context);
            if (cacheForContext != null) {
                weakReference = (WeakReference) cacheForContext.b(key);
                if (weakReference != null) {
                    // A cleared reference means the state was collected, so its key is removed and
                    // the drawable is built again below.
                    Drawable.ConstantState constantState = (Drawable.ConstantState) weakReference.get();
                    if (constantState != null) {
                        // newDrawable gives each caller a separate Drawable that shares the cached
                        // state.
                        drawable = constantState.newDrawable(context.getResources());
                    } else {
                        cacheForContext.g(key);
                    }
                }
            }
        }

        Drawable drawableForDensity = drawable;
        if (drawable != null) {
            return drawable;
        } else {
            Drawable drawable2 = null;
            if (this.delegate != null) {
                // Stacks two layers, each fetched through getDrawable and so itself cached and
                // tinted.
                if (resId == R.drawable.abc_cab_background_top_material) {
                    drawable2 = new LayerDrawable(new Drawable[]{getDrawable(R.drawable.abc_cab_background_internal_bg, context), getDrawable(R.drawable.abc_cab_background_top_mtrl_alpha, context)});
                } else if (resId == R.drawable.abc_ratingbar_material) {
                    // The delegate builds each rating bar variant from a star size dimension: big,
                    // medium and small.
                    drawable2 = AppCompatResourceManagerHooks.f(this, context, R.dimen.abc_star_big);
                } else if (resId == R.drawable.abc_ratingbar_indicator_material) {
                    drawable2 = AppCompatResourceManagerHooks.f(this, context, R.dimen.abc_star_medium);
                } else if (resId == R.drawable.abc_ratingbar_small_material) {
                    drawable2 = AppCompatResourceManagerHooks.f(this, context, R.dimen.abc_star_small);
                }
            }

            drawableForDensity = drawable2;

            if (drawableForDensity != null) {
                // Copies onto the drawable the set of configuration changes that invalidate this
                // resource.
                drawableForDensity.setChangingConfigurations(typedValue.changingConfigurations);

                // The cache may have changed since the lookup, so the per-Context array is
                // fetched, or created, again under the lock.
                synchronized (this) {
                    Drawable.ConstantState constantState = drawableForDensity.getConstantState();
                    if (constantState != null) {
                        CollectionLongSparseArray cacheForContext = (CollectionLongSparseArray) this.drawableCache.get(context);
                        if (cacheForContext == null) {
                            cacheForContext = new CollectionLongSparseArray(null);
                            this.drawableCache.put(context, cacheForContext);
                        }
                        cacheForContext.f(key, new WeakReference(constantState));
                    }
                }
            }

        }
        return drawableForDensity;
    }

    /**
     * Loads without failIfNotKnown, so an id with no known tint comes back untinted rather than
     * null.
     */
    public final Drawable getDrawable(int resId, Context context) {
        Drawable drawableInternal;
        synchronized (this) {
            drawableInternal = getDrawableInternal(context, resId, false);
        }
        return drawableInternal;
    }

    public final Drawable getDrawableInternal(Context context, int resId, boolean failIfNotKnown) {
        synchronized (this) {
            // On the first call the probe's getDrawable re-enters this method, which skips the
            // probe because the flag is already true. The probe must yield VectorDrawableCompat or
            // the platform VectorDrawable; otherwise the flag is reset and an
            // IllegalStateException is thrown.
            if (!vectorSupportChecked) {
                vectorSupportChecked = true;
                Drawable drawable = getDrawable(R.drawable.abc_vector_test, context);
                if (drawable == null || !(drawable instanceof VectorDrawableCompat) && !"android.graphics.drawable.VectorDrawable".equals(drawable.getClass().getName())) {
                    vectorSupportChecked = false;
                    throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
                }
            }
            // Cached and composed drawables come first, and only then the platform loader, which
            // throws for an id that does not exist.
            Drawable drawableForDensity = loadDrawable(resId, context);
            if (drawableForDensity == null) {
                drawableForDensity = context.getDrawable(resId);
            }
            if (drawableForDensity != null) {
                // tintDrawable can return null when failIfNotKnown is set and no filter applies.
                drawableForDensity = tintDrawable(context, resId, failIfNotKnown, drawableForDensity);
            }
            if (drawableForDensity != null) {
                Rect rect = DrawableUtils.INSETS_NONE;
            }
            return drawableForDensity;
        }
    }

    /**
     * Returns the tint list cached for this Context and id, or asks the delegate and caches a
     * non-null answer. Null answers are not cached, so those ids are asked for again on each call.
     */
    public final ColorStateList getTintList(int resId, Context context) {
        synchronized (this) {
            CompatSparseArray contextCache = null;
            ColorStateList colorStateList = null;
            WeakHashMap weakHashMap = this.tintListCache;
            if (weakHashMap != null) {
                contextCache = (CompatSparseArray) weakHashMap.get(context);
            }
            if (contextCache != null) {
                colorStateList = (ColorStateList) contextCache.c(resId);
            }
            if (colorStateList == null) {
                ColorStateList loaded = null;
                if (this.delegate != null) {
                    loaded = this.delegate.g(resId, context);
                }
                if (loaded != null) {
                    if (this.tintListCache == null) {
                        this.tintListCache = new WeakHashMap();
                    }
                    CompatSparseArray cacheForContext = (CompatSparseArray) this.tintListCache.get(context);
                    if (cacheForContext == null) {
                        cacheForContext = new CompatSparseArray(0);
                        this.tintListCache.put(context, cacheForContext);
                    }
                    cacheForContext.a(resId, loaded);
                }
                colorStateList = loaded;
            }

            return colorStateList;
        }
    }

    /**
     * With a tint list, the drawable is mutated and given that list, plus MULTIPLY mode for the
     * switch thumb. Without one, known layered ids get per-layer filters and other ids may get a
     * single theme color filter. mutate comes first so the change does not reach other drawables
     * that share the same state.
     */
    public final Drawable tintDrawable(Context context, int resId, boolean failIfNotKnown, Drawable drawable) {
        ColorStateList tintList = getTintList(resId, context);
        PorterDuff.Mode mode = null;
        if (tintList != null) {
            Drawable mutate = drawable.mutate();
            mutate.setTintList(tintList);

            if (this.delegate != null && resId == R.drawable.abc_switch_thumb_material) {
                mode = PorterDuff.Mode.MULTIPLY;
            }

            if (mode != null) {
                mutate.setTintMode(mode);
                return mutate;
            } else {
                return mutate;
            }
        } else {
            // Default theme attribute, replaced in the id checks below.
            int tintAttr = R.attr.colorControlNormal;

            if (this.delegate != null) {
                if (resId == R.drawable.abc_seekbar_track_material) {
                    // Seek bar track: the background and secondary progress layers use
                    // colorControlNormal, the progress layer uses colorControlActivated, and each
                    // goes through the delegate helper with the default filter mode.
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    AppCompatResourceManagerHooks.i(layerDrawable.findDrawableByLayerId(android.R.id.background), AppCompatThemeColors.c(R.attr.colorControlNormal, context), AppCompatDrawableManagerCompat.b);
                    AppCompatResourceManagerHooks.i(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), AppCompatThemeColors.c(R.attr.colorControlNormal, context), AppCompatDrawableManagerCompat.b);
                    AppCompatResourceManagerHooks.i(layerDrawable.findDrawableByLayerId(android.R.id.progress), AppCompatThemeColors.c(R.attr.colorControlActivated, context), AppCompatDrawableManagerCompat.b);
                    return drawable;
                } else if (resId == R.drawable.abc_ratingbar_material || resId == R.drawable.abc_ratingbar_indicator_material || resId == R.drawable.abc_ratingbar_small_material) {
                    LayerDrawable layerDrawable2 = (LayerDrawable) drawable;
                    // Rating bars differ: the background reads colorControlNormal through
                    // AppCompatThemeColors.b rather than c, and both progress layers use
                    // colorControlActivated.
                    AppCompatResourceManagerHooks.i(layerDrawable2.findDrawableByLayerId(android.R.id.background), AppCompatThemeColors.b(R.attr.colorControlNormal, context), AppCompatDrawableManagerCompat.b);
                    AppCompatResourceManagerHooks.i(layerDrawable2.findDrawableByLayerId(android.R.id.secondaryProgress), AppCompatThemeColors.c(R.attr.colorControlActivated, context), AppCompatDrawableManagerCompat.b);
                    AppCompatResourceManagerHooks.i(layerDrawable2.findDrawableByLayerId(android.R.id.progress), AppCompatThemeColors.c(R.attr.colorControlActivated, context), AppCompatDrawableManagerCompat.b);
                    return drawable;
                }
            }

            boolean colorFilterApplied = false;
            AppCompatResourceManagerHooks delegate = this.delegate;
            if (delegate != null) {
                PorterDuff.Mode filterMode = AppCompatDrawableManagerCompat.b;
                boolean shouldTint;
                int alpha;
                // The delegate's id sets a, c_2 and d are checked in that order, so a match in an
                // earlier set wins; two single ids follow, and any other id gets no filter.
                if (AppCompatResourceManagerHooks.b(delegate.a, resId)) {
                    shouldTint = true;
                    alpha = -1;
                } else if (AppCompatResourceManagerHooks.b(delegate.c_2, resId)) {
                    tintAttr = R.attr.colorControlActivated;
                    shouldTint = true;
                    alpha = -1;
                } else if (AppCompatResourceManagerHooks.b(delegate.d, resId)) {
                    tintAttr = android.R.attr.colorBackground;
                    // Ids in set d take the window background color in MULTIPLY mode.
                    filterMode = PorterDuff.Mode.MULTIPLY;
                    shouldTint = true;
                    alpha = -1;
                } else if (resId == R.drawable.abc_list_divider_mtrl_alpha) {
                    tintAttr = android.R.attr.colorForeground;
                    shouldTint = true;
                    // 40.8 rounds to an alpha of 41 out of 255, about 16% opacity.
                    alpha = Math.round(40.8f);
                } else if (resId == R.drawable.abc_dialog_material_background) {
                    tintAttr = android.R.attr.colorBackground;
                    shouldTint = true;
                    alpha = -1;
                } else {
                    tintAttr = 0;
                    shouldTint = false;
                    alpha = -1;
                }

                if (shouldTint) {
                    Drawable mutate = drawable.mutate();
                    mutate.setColorFilter(AppCompatDrawableManagerCompat.c(AppCompatThemeColors.c(tintAttr, context), filterMode));
                    // -1 means no alpha override, so the drawable keeps its own alpha.
                    if (alpha != -1) {
                        mutate.setAlpha(alpha);
                    }
                    colorFilterApplied = true;
                }
            }

            // With failIfNotKnown true, an id that received no color filter yields null instead of
            // the untinted drawable.
            if (!colorFilterApplied && failIfNotKnown) {
                return null;
            }
            return drawable;
        }
    }
}
