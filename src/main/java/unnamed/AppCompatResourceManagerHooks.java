package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.graphics.ColorUtils;

import com.renroza.liquidglass.widgets.R;

/**
 * The hooks that AppCompat's AppCompatDrawableManager gives ResourceManagerInternal, under the
 * name R8 gave them: which drawables get a colour filter of which theme colour (a: the normal
 * control colour, c_2: the activated control colour, d: the background colour, multiplied), the
 * tint lists of AppCompat's drawables (g), the rating-bar stars built at a size (f), and the
 * helpers b (whether an array holds an id) and i (a drawable's colour filter).
 */
public final class AppCompatResourceManagerHooks {
    public final int[] a = {R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
    public final int[] tintColorControlNormal = {R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
    public final int[] c_2 = {R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
    public final int[] d = {R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
    public final int[] tintColorControlStateList = {R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material};
    public final int[] tintCheckableButtonList = {R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim};

    /** Whether the array holds the id. */
    public static boolean b(int[] array, int value) {
        for (int id : array) {
            if (id == value) {
                return true;
            }
        }
        return false;
    }

    /** Gives the (mutated) drawable the shared colour filter of the colour and mode (SRC_IN for null). */
    public static void i(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(ResourceDrawableManager.getPorterDuffColorFilter(color, mode == null ? AppCompatDrawableManagerCompat.b : mode));
    }

    /**
     * A rating bar's layers built at the star size of the dimension: the star, the half star and a
     * tiled copy of the star, as its background, secondary progress and progress.
     */
    public static LayerDrawable f(ResourceDrawableManager manager, Context context, int dimenResId) {
        int starSize = context.getResources().getDimensionPixelSize(dimenResId);
        Drawable star = manager.getDrawable(R.drawable.abc_star_black_48dp, context);
        Drawable halfStar = manager.getDrawable(R.drawable.abc_star_half_black_48dp, context);
        BitmapDrawable starBitmapDrawable;
        BitmapDrawable tiledStarBitmapDrawable;
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == starSize && star.getIntrinsicHeight() == starSize) {
            starBitmapDrawable = (BitmapDrawable) star;
            tiledStarBitmapDrawable = new BitmapDrawable(context.getResources(), starBitmapDrawable.getBitmap());
        } else {
            Bitmap bitmapStar = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
            Canvas canvasStar = new Canvas(bitmapStar);
            star.setBounds(0, 0, starSize, starSize);
            star.draw(canvasStar);
            starBitmapDrawable = new BitmapDrawable(context.getResources(), bitmapStar);
            tiledStarBitmapDrawable = new BitmapDrawable(context.getResources(), bitmapStar);
        }
        tiledStarBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable halfStarBitmapDrawable;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == starSize && halfStar.getIntrinsicHeight() == starSize) {
            halfStarBitmapDrawable = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmapHalfStar = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
            Canvas canvasHalfStar = new Canvas(bitmapHalfStar);
            halfStar.setBounds(0, 0, starSize, starSize);
            halfStar.draw(canvasHalfStar);
            halfStarBitmapDrawable = new BitmapDrawable(context.getResources(), bitmapHalfStar);
        }
        LayerDrawable result = new LayerDrawable(new Drawable[]{starBitmapDrawable, halfStarBitmapDrawable, tiledStarBitmapDrawable});
        result.setId(0, android.R.id.background);
        result.setId(1, android.R.id.secondaryProgress);
        result.setId(2, android.R.id.progress);
        return result;
    }

    /** The tint list of an AppCompat drawable, or null for a drawable that has none. */
    public ColorStateList g(int resId, Context context) {
        if (resId == R.drawable.abc_edit_text_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_edittext);
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_switch_track);
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            return createSwitchThumbColorStateList(context);
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            return createButtonColorStateList(context, Color.TRANSPARENT);
        } else if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
        } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha || resId == R.drawable.abc_spinner_textfield_background_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_spinner);
        } else if (b(tintColorControlNormal, resId)) {
            return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        } else if (b(tintColorControlStateList, resId)) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_default);
        } else if (b(tintCheckableButtonList, resId)) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
            return AppCompatResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return null;
    }

    /** A button's colours: disabled, the highlight over the base when pressed or focused, else the base. */
    private static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        int colorControlHighlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
        int disabledColor = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        int pressedColor = ColorUtils.compositeColors(colorControlHighlight, baseColor);
        int[][] states = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {}};
        int[] colors = {disabledColor, pressedColor, pressedColor, baseColor};
        return new ColorStateList(states, colors);
    }

    /** A switch thumb's colours: disabled, the activated colour when checked, else the normal thumb colour. */
    private static ColorStateList createSwitchThumbColorStateList(Context context) {
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}};
        int[] colors = new int[3];
        ColorStateList thumbColor = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
        if (thumbColor != null && thumbColor.isStateful()) {
            colors[0] = thumbColor.getColorForState(states[0], 0);
            colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
            colors[2] = thumbColor.getDefaultColor();
        } else {
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
            colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
        }
        return new ColorStateList(states, colors);
    }
}
