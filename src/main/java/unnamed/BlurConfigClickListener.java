/*
 * Handles taps on the blur configuration screen, with one listener per control whose action code
 * picks the branch. Codes 0 to 2 set the dark/light mode, 3 goes back, 4 resets the sliders,
 * switches and the main glass preview to defaults, and 5 opens the image-only photo picker through
 * the activity's resultLauncher. Any other code reads the current controls into a BlurConfig and
 * saves it along with the separate icon and edge settings. That branch can also commit a pending
 * preview background file, then refreshes the widgets and finishes the activity. All state is read
 * from and written to the activity's public fields and views.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class BlurConfigClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; every value outside 0 to 5 falls through to the save branch.
     */
    public final int action;
    /**
     * Screen whose fields and views every branch reads or changes.
     */
    public final BlurConfigActivity activity;

    public BlurConfigClickListener(BlurConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BlurConfigActivity activity = this.activity;
        switch (this.action) {
            // The action code passes straight through as the mode, so codes 0, 1 and 2 select
            // modes 0, 1 and 2.
            case 0:
                activity.setDarkLightMode(0);
                break;
            case 1:
                activity.setDarkLightMode(1);
                break;
            case 2:
                activity.setDarkLightMode(2);
                break;
            case 3:
                // Goes through the dispatcher so any enabled back callbacks run before the default
                // back handling.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 4: {
                Slider slider;
                // Zero clears both tint colors; in the save branch an iconTintRgb of 0 counts as
                // no picked icon color.
                activity.tintRgb = 0;
                activity.iconTintRgb = 0;
                activity.defaultCornerRadiusPx = activity.dpToPx(23.0F);
                BlurConfigActivity.setSliderValueSnapped(activity.cornerSlider, 16.0F);
                activity.refractionHeightSlider.setValue(20.0F);
                activity.refractionOffsetSlider.setValue(70.0F);
                activity.blurRadiusSlider.setValue(0.01F);
                activity.dispersionSlider.setValue(0.5F);
                activity.tintHueSlider.setValue(0.0F);
                activity.tintAlphaSlider.setValue(0.0F);
                BlurConfigActivity.setSliderValueSnapped(activity.darkLightIntensitySlider, 50.0F);
                // The icon tint, own-color, hue and edge controls are null-checked, and a missing
                // control just skips its reset.
                slider = activity.iconTintAlphaSlider;
                if (slider != null) {
                    slider.setValue(0.0F);
                }
                LiquidGlassSwitch ownColorSwitch = activity.iconOwnColorSwitch;
                if (ownColorSwitch != null) {
                    ownColorSwitch.setChecked(false);
                }

                Slider hueSlider = activity.iconTintHueSlider;
                if (hueSlider != null) {
                    BlurConfigActivity.setSliderValueSnapped(hueSlider, 0.0F);
                    // The hue thumb gets the same 0 value so it matches the slider just reset.
                    activity.updateIconHueThumb(0.0F);
                }

                activity.setOwnColorSectionVisible(false);
                slider = activity.edgeWidthSlider;
                if (slider != null) {
                    slider.setValue(1.25F);
                }

                slider = activity.edgeAlphaSlider;
                if (slider != null) {
                    slider.setValue(55.0F);
                }

                activity.borderCut = false;
                // With the fields reset, the icon tint and tint preview are recomputed from them
                // before mode 0 is selected.
                activity.updateIconTint();
                activity.updateTintPreview(0.0F);
                activity.setDarkLightMode(0);
                // The preview receives the defaults directly: corner 23, refraction height 20 and
                // offset 70 are dp converted to pixels, while blur 0.01 and dispersion 0.5 are
                // passed unscaled.
                activity.mainGlassView.setCornerRadius(activity.dpToPx(23.0F));
                activity.mainGlassView.setRefractionHeight(activity.dpToPx(20.0F));
                activity.mainGlassView.setRefractionOffset(activity.dpToPx(70.0F));
                activity.mainGlassView.setBlurRadius(0.01F);
                activity.mainGlassView.setDispersion(0.5F);
                break;
            }
            case 5: {
                // Below Android 13 and without SDK extension 2 the built-in photo picker is
                // absent, so the picker is launched only if a system activity resolves
                // PICK_IMAGES; otherwise a toast is shown and nothing launches.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) < 2) {
                    Intent intent = new Intent("androidx.activity.result.contract.action.PICK_IMAGES");
                    if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_SYSTEM_ONLY) == null) {
                        Toast.makeText(activity, "Photo picker not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                ActivityResultLauncher<PickVisualMediaRequest> launcher = activity.resultLauncher;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    AndroidApiCompat.getPickImagesMaxLimit();
                }

                // Limits the picker to images; the choice goes to whatever callback the activity
                // registered for resultLauncher.
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();
                launcher.launch(request);
                break;
            }
            default: {
                // Fallbacks for absent controls: corner 16 here, the stored icon tint alpha below,
                // and intensity 50.
                float cornerValue = 16.0F;
                Slider cornerSlider = activity.cornerSlider;
                if (cornerSlider != null) {
                    cornerValue = cornerSlider.getValue();
                }

                int iconTintAlpha;
                Slider iconTintAlphaSlider = activity.iconTintAlphaSlider;
                if (iconTintAlphaSlider != null) {
                    iconTintAlpha = (int) iconTintAlphaSlider.getValue();
                } else {
                    iconTintAlpha = BlurConfig.load(activity).iconTintAlpha;
                }

                // The icon tint is enabled only for a positive alpha, so 0 disables it and 1
                // enables it.
                boolean iconTintEnabled = iconTintAlpha > 0;

                boolean iconOwnColor;
                LiquidGlassSwitch ownColorSwitch = activity.iconOwnColorSwitch;
                // A missing switch means no own color; otherwise its boxed checked state is
                // unboxed.
                if (ownColorSwitch != null && (Boolean) ownColorSwitch.checkedState.getValue()) {
                    iconOwnColor = true;
                } else {
                    iconOwnColor = false;
                }

                int iconTintColor;
                if (iconOwnColor && activity.iconTintRgb == 0) {
                    // Without a picked color, use the full-saturation color of the chosen hue.
                    Slider hueSlider = activity.iconTintHueSlider;
                    // For example a hue of 120 yields opaque pure green, 0xFF00FF00.
                    iconTintColor = Color.HSVToColor(new float[]{hueSlider != null ? hueSlider.getValue() : 0.0F, 1.0F, 1.0F});
                } else if (iconOwnColor) {
                    iconTintColor = activity.iconTintRgb;
                } else {
                    // Without own color the saved icon color is 0 whatever iconTintRgb holds.
                    iconTintColor = 0;
                }

                Slider intensitySlider = activity.darkLightIntensitySlider;
                // Fixed values 23 and 255 go in beside the slider readings; tint alpha and
                // intensity are truncated to int, so 54.9 becomes 54.
                BlurConfig config = new BlurConfig(
                    23.0F, activity.refractionHeightSlider.getValue(), activity.refractionOffsetSlider.getValue(),
                    activity.blurRadiusSlider.getValue(), activity.dispersionSlider.getValue(), 255,
                    activity.tintHueSlider.getValue(), (int) activity.tintAlphaSlider.getValue(), activity.darkLightMode,
                    cornerValue, iconTintEnabled, iconTintAlpha, activity.tintRgb, iconTintColor,
                    intensitySlider != null ? (int) intensitySlider.getValue() : 50
                );
                // Saved before the background step, so the config persists even when the
                // background commit fails.
                BlurConfig.save(activity, config);

                // Stays true when activity.unusedFlag is not set; once it is set, success needs a
                // full commit, so a missing pending file also reports failure.
                boolean backgroundSaved = true;
                if (activity.unusedFlag) {
                    backgroundSaved = false;
                    // The chosen background waits in the cache directory; committing copies it
                    // into the files directory under a fixed name, with .new and .old siblings
                    // used during the swap.
                    File pending = new File(activity.getCacheDir(), "blur_config_background.pending");
                    if (pending.isFile()) {
                        File current = new File(activity.getFilesDir(), "blur_config_background");
                        File staged = new File(activity.getFilesDir(), "blur_config_background.new");
                        File previous = new File(activity.getFilesDir(), "blur_config_background.old");

                        // Copy the pending background next to the current one, then swap it in.
                        Exception stageError = null;
                        try (FileInputStream input = new FileInputStream(pending);
                             FileOutputStream output = new FileOutputStream(staged, false)) {
                            // Copies in 32 KiB chunks until read returns -1 at end of file.
                            byte[] buffer = new byte[32768];
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                            output.flush();
                            // Syncs the staged file to storage so its bytes are on disk before the
                            // rename makes it current.
                            output.getFD().sync();
                        } catch (Exception e) {
                            stageError = e;
                        }

                        if (stageError != null) {
                            // The partial staged copy is removed and the existing background is
                            // left untouched.
                            staged.delete();
                            Log.w("BlurConfigActivity", "Could not stage custom preview background", stageError);
                        } else {
                            // Clears any leftover .old file so the current background can be
                            // renamed onto that name.
                            previous.delete();
                            boolean exists = current.exists();
                            // If the existing background cannot be moved aside, the swap stops
                            // before anything is replaced.
                            if (exists && !current.renameTo(previous)) {
                                staged.delete();
                                Log.w("BlurConfigActivity", "Could not preserve the previous custom preview background");
                            } else if (!staged.renameTo(current)) {
                                staged.delete();
                                if (exists) {
                                    previous.renameTo(current);
                                }
                                Log.w("BlurConfigActivity", "Could not commit custom preview background");
                            } else {
                                // Only a successful swap removes the backup and pending file and
                                // clears the flag, so a failed attempt keeps the pending file for
                                // another save.
                                previous.delete();
                                pending.delete();
                                activity.unusedFlag = false;
                                backgroundSaved = true;
                            }
                        }
                    }
                }

                // Settings outside BlurConfig use separate setters; the hue override and edge
                // values are written only when their sliders exist.
                BlurConfig.setIconOwnColor(activity, iconOwnColor);
                Slider slider = activity.iconTintHueSlider;
                if (slider != null) {
                    BlurConfig.setIconTintHueOverride(activity, slider.getValue());
                }

                BlurConfig.setBorderCut(activity, activity.borderCut);
                slider = activity.edgeWidthSlider;
                if (slider != null) {
                    BlurConfig.setEdgeWidthDp(activity, slider.getValue());
                }

                slider = activity.edgeAlphaSlider;
                if (slider != null) {
                    BlurConfig.setEdgeAlpha(activity, (int) slider.getValue());
                }

                // Uses the application context, which outlives this activity since finish runs
                // below.
                Context applicationContext = activity.getApplicationContext();
                // Dynamic glass placements get a scheduled refresh; otherwise WidgetUpdater
                // regenerates and updates asynchronously.
                if (WidgetPlacementTracker.isDynamicGlass(applicationContext)) {
                    WidgetPlacementTracker.scheduleRefresh(applicationContext);
                } else {
                    WidgetUpdater.regenerateAndUpdateAsync(applicationContext);
                }

                int message;
                // The failure toast appears even though the config itself was saved.
                if (backgroundSaved) {
                    message = R.string.blur_config_saved;
                } else {
                    message = R.string.blur_config_background_save_failed;
                }

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                Log.d("BlurConfigActivity", "Saved config: " + config);
                activity.finish();
                break;
            }
        }
    }
}
