/*
 * Turns a tap on a row into the action for that row's list. One instance is made per bound row and
 * holds the adapter that built it, the row's item and an int kind; onClick switches on kind, casts
 * the adapter and item to the types that branch expects, and then acts. The branches fall into a
 * few groups: app pickers save a package and label to the activity's preferences and refresh every
 * widget; contact pickers write contact fields into the "widget_prefs" file under keys built from
 * the widget id; the rest pass the item to a listener or callback, apply a glass template, start a
 * wallpaper task or open a link.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityM;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.Wallpaper;
import com.renroza.liquidglass.widgets.helper.WidgetCategory;
import com.renroza.liquidglass.widgets.helper.WidgetItem;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

/**
 * Implements View.OnClickListener so one class can serve every adapter below. Which branch runs is
 * fixed when the handler is built, not looked up at click time.
 */
public final class ClickHandler3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 28 each have their own case, and any other value
     * falls to the music-app branch, so an unknown kind still casts owner and item as that branch
     * expects.
     */
    public final int kind;
    /**
     * The adapter that created this handler. Each branch casts it to one adapter class and reads
     * that adapter's host, source, activity, listener, callback or context, so a kind paired with
     * the wrong adapter fails with ClassCastException on click.
     */
    public final androidx.recyclerview.widget.RecyclerView.Adapter owner;
    /**
     * The row's data, cast per branch to one model type (for example an app entry, a contact
     * entry, a template or a category). It may be a String in the colour-category branch.
     */
    public final Object item;

    /**
     * Stores its three arguments with no checks. A mismatch between kind, owner and item only
     * shows up when the view is tapped.
     */
    public ClickHandler3(androidx.recyclerview.widget.RecyclerView.Adapter owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    /**
     * Copies the three fields into locals and runs exactly one branch. Every case ends with
     * return, so there is no fall-through.
     */
    @Override
    public final void onClick(View v) {
        int kind = this.kind;
                    androidx.recyclerview.widget.RecyclerView.Adapter owner = this.owner;
        Object item = this.item;
// Branches 0, 3, 4 and 24 and the default are the same app-picker flow with a different activity
// and preference keys: press animation, remember the package on the adapter, save package and
// label, refresh widgets, redraw the list and show a toast.
switch (kind) {
            case 0: {
                        // In this branch the adapter's source must be an AppSelectActivity, and
                        // the item carries packageName and appName.
                        SelectionAdapter appAdapter = (SelectionAdapter) owner;
                        AppInfo2 appModel = (AppInfo2) item;
                        // Shrinks the tapped view to 95% over 100 ms. ViewPropertyAnimator starts
                        // by itself on the next frame, so no start() call is needed, and the
                        // ViewRunnable handed to withEndAction runs when that animation ends. The
                        // rest of the branch does not wait for it.
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(3, v));

                        String pkg = appModel.packageName;
                        // Written before notifyDataSetChanged below, so the rebind that call
                        // triggers already sees the new package.
                        appAdapter.selectedApp = pkg;
                        AppSelectActivity activity = (AppSelectActivity) appAdapter.source;
                        // Both values go through one editor and one apply. The in-memory
                        // preferences change at once while the disk write happens later, so
                        // updateAllWidgets right after can already read the new clock app.
                        activity.preferences.edit()
                                .putString("selected_clock_app", pkg)
                                .putString("selected_clock_app_name", appModel.appName)
                                .apply();
                        // Refreshes all widgets instead of one id, since the clock app choice is a
                        // setting shared by every widget rather than one widget's own.
                        WidgetUpdater.updateAllWidgets(activity);
                        appAdapter.notifyDataSetChanged();
                        // Feedback names the chosen app by its label, not its package.
                        Toast.makeText(activity, "Selected: " + appModel.appName, Toast.LENGTH_SHORT).show();
                        return;
                    }
            case 1: {
                        // Here the item is a category String, and the adapter holds its
                        // BlurConfigActivity directly in its activity field, not through source.
                        ColourAdapter colourAdapter = (ColourAdapter) owner;
                        String category = (String) item;
                        BlurConfigActivity config = colourAdapter.activity;
                        // Filters the activity's template list first, then redraws this category
                        // adapter's own rows, so the chip or tab state can follow the new choice.
                        config.filterTemplates(category);
                        colourAdapter.notifyDataSetChanged();
                        return;
                    }
            case 2: {
                        MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) owner;
                        GlassTemplate template = (GlassTemplate) item;
                        // Copies every value of the tapped template into the editor's sliders,
                        // colour fields and preview view.
                        BlurConfigActivity config = (BlurConfigActivity) multiTypeAdapter.source;
                        // Resets the default corner radius to a fixed 23 dp, converted by dpToPx,
                        // whatever the template's own corner radius is. That template value only
                        // goes to the preview view further down.
                        config.defaultCornerRadiusPx = config.dpToPx(23.0f);
                        // Each slider goes through setSliderValueSnapped, not a plain setValue, so
                        // template values that do not fall on a slider step are snapped instead of
                        // being set raw.
                        BlurConfigActivity.setSliderValueSnapped(config.refractionHeightSlider, template.refractionHeight);
                        BlurConfigActivity.setSliderValueSnapped(config.refractionOffsetSlider, template.refractionOffset);
                        BlurConfigActivity.setSliderValueSnapped(config.blurRadiusSlider, template.blurRadius);
                        BlurConfigActivity.setSliderValueSnapped(config.dispersionSlider, template.dispersion);
                        BlurConfigActivity.setSliderValueSnapped(config.tintHueSlider, template.tintHue);
                        BlurConfigActivity.setSliderValueSnapped(config.tintAlphaSlider, template.tintAlpha);
                        BlurConfigActivity.setSliderValueSnapped(config.iconTintAlphaSlider, template.iconTintAlpha);
                        // The tint and icon-tint colours are plain fields with no slider. They are
                        // assigned before updateTintPreview and updateIconTint run below.
                        config.tintRgb = template.tintRgb;
                        config.iconTintRgb = template.iconTintRgb;
                        BlurConfigActivity.setSliderValueSnapped(config.edgeWidthSlider, template.edgeWidthDp);
                        BlurConfigActivity.setSliderValueSnapped(config.edgeAlphaSlider, template.edgeAlpha);
                        // borderCut is copied as is, with no slider or view call in this branch.
                        config.borderCut = template.borderCut;
                        // Called with the template's hue after all sliders are set, so the preview
                        // is redrawn once with the full set of template values.
                        config.updateTintPreview(template.tintHue);
                        config.updateIconTint();
                        // Corner radius, refraction height and refraction offset are given to the
                        // glass view through dpToPx, while blur radius and dispersion are given
                        // unconverted, matching how the template stores each one.
                        config.mainGlassView.setCornerRadius(config.dpToPx(template.cornerRadius));
                        config.mainGlassView.setRefractionHeight(config.dpToPx(template.refractionHeight));
                        config.mainGlassView.setRefractionOffset(config.dpToPx(template.refractionOffset));
                        config.mainGlassView.setBlurRadius(template.blurRadius);
                        config.mainGlassView.setDispersion(template.dispersion);
                        // The dark/light intensity slider is reset to the fixed value 50 for every
                        // template, and only after that is the template's dark/light mode applied.
                        BlurConfigActivity.setSliderValueSnapped(config.darkLightIntensitySlider, 50.0f);
                        config.setDarkLightMode(template.darkLightMode);
                        return;
                    }
            case 3: {
                        // Calculator picker. The item is an AppEntry8, and its display text comes
                        // from label, not appName.
                        SelectionAdapter clockAppAdapter = (SelectionAdapter) owner;
                        AppEntry8 clockAppModel = (AppEntry8) item;
                        // Same 95% press animation as the clock branch, with a different
                        // ViewRunnable kind as its end action.
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(6, v));

                        String pkg = clockAppModel.packageName;
                        clockAppAdapter.selectedApp = pkg;
                        CalcSelectActivity activity = (CalcSelectActivity) clockAppAdapter.source;
                        // Saves under the calc keys on the CalcSelectActivity's prefs field, in
                        // one apply, before widgets are refreshed.
                        activity.prefs.edit()
                                .putString("selected_calc_app", pkg)
                                .putString("selected_calc_app_name", clockAppModel.label)
                                .apply();
                        WidgetUpdater.updateAllWidgets(activity);
                        clockAppAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Selected: " + clockAppModel.label, Toast.LENGTH_SHORT).show();
                        return;
                    }
            case 4: {
                        // Calendar picker. The item is an AppInfo, and the display text comes from
                        // its name field.
                        SelectionAdapter calendarAdapter = (SelectionAdapter) owner;
                        AppInfo calendarModel = (AppInfo) item;
                        // Press animation as in the other app pickers. The selection work below
                        // runs at once, not after the animation.
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(9, v));

                        String pkg = calendarModel.packageName;
                        calendarAdapter.selectedApp = pkg;
                        CalendarSelectActivity activity = (CalendarSelectActivity) calendarAdapter.source;
                        // Both calendar keys are written in one apply so the widget refresh below
                        // sees both.
                        activity.prefs.edit()
                                .putString("selected_calendar_app", pkg)
                                .putString("selected_calendar_app_name", calendarModel.name)
                                .apply();
                        WidgetUpdater.updateAllWidgets(activity);
                        calendarAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Selected: " + calendarModel.name, Toast.LENGTH_SHORT).show();
                        return;
                    }
            case 5: {
                        // Slot-based contact picker for the photo-4 widget. Every key carries both
                        // the widget id and the current slot, so one widget can hold several
                        // contacts.
                        ContactAdapter contactAdapter = (ContactAdapter) owner;
                        ContactEntryPhoto4 item4 = (ContactEntryPhoto4) item;
                        ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) contactAdapter.host;
                        // One editor collects name, phone, photo, id and tap action, and only the
                        // final apply below writes them, so the five keys for a slot are stored
                        // together.
                        SharedPreferences.Editor editor = contactPhotoActivity4.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit();
                        // Keys take the form prefix_widgetId_slot. For widgetId 42 and currentSlot
                        // 3 this gives "contact_name_42_3", and the phone, photo, id and action
                        // keys follow the same pattern.
                        StringBuilder sb = new StringBuilder("contact_name_");
                        sb.append(contactPhotoActivity4.widgetId);
                        sb.append("_");
                        sb.append(contactPhotoActivity4.currentSlot);
                        SharedPreferences.Editor nameEditor = editor.putString(sb.toString(), item4.name);
                        StringBuilder sb2 = new StringBuilder("contact_phone_");
                        sb2.append(contactPhotoActivity4.widgetId);
                        sb2.append("_");
                        sb2.append(contactPhotoActivity4.currentSlot);
                        SharedPreferences.Editor phoneEditor = nameEditor.putString(sb2.toString(), item4.number);
                        StringBuilder sb3 = new StringBuilder("contact_photo_");
                        sb3.append(contactPhotoActivity4.widgetId);
                        sb3.append("_");
                        sb3.append(contactPhotoActivity4.currentSlot);
                        // A null photoUri is allowed: putString with null acts like remove, so an
                        // earlier photo stored for this slot is deleted rather than kept.
                        SharedPreferences.Editor photoEditor = phoneEditor.putString(sb3.toString(), item4.photoUri);
                        StringBuilder sb4 = new StringBuilder("contact_id_");
                        sb4.append(contactPhotoActivity4.widgetId);
                        sb4.append("_");
                        sb4.append(contactPhotoActivity4.currentSlot);
                        // The contact id is stored as a long, so readers must use getLong for this
                        // key.
                        SharedPreferences.Editor idEditor = photoEditor.putLong(sb4.toString(), item4.contactId);
                        StringBuilder sb5 = new StringBuilder("contact_action_");
                        sb5.append(contactPhotoActivity4.widgetId);
                        sb5.append("_");
                        sb5.append(contactPhotoActivity4.currentSlot);
                        String actionKey = sb5.toString();
                        // A missing chip group gives -1, the same value ChipGroup returns when no
                        // chip is checked, so both cases reach the default below.
                        int checkedId = contactPhotoActivity4.actionChipGroup != null ? contactPhotoActivity4.actionChipGroup.getCheckedChipId() : -1;
                        // Maps the checked chip to a stored string: the message chip gives "sms",
                        // the two other app chips each give their own string, and any other id,
                        // including -1, gives "call".
                        String tapAction = "call";
                        if (checkedId != R.id.chip_message) {
                            if (checkedId == R.id.chip_telegram) {
                                tapAction = "telegram";
                            } else {
                                tapAction = "call";
                                if (checkedId == R.id.chip_whatsapp) {
                                    tapAction = "whatsapp";
                                }
                            }
                        } else {
                            tapAction = "sms";
                        }
                        // The single apply for all five puts. Because apply updates the in-memory
                        // preferences at once, updateWidget below reads the new slot data even
                        // before the disk write ends.
                        idEditor.putString(actionKey, tapAction).apply();
                        // The grant is only attempted when a photo exists. Any exception from
                        // parsing or granting is logged and swallowed,
                        // so the contact is still saved and the widget is still refreshed, just
                        // without the grant.
                        if (item4.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(item4.photoUri);
                                contactPhotoActivity4.grantUriPermission(contactPhotoActivity4.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactPhotoActivity4", "Error granting URI permission", e);
                            }
                        }
                        // Redraws only this widget id, passing the options the host reports for
                        // it, after the preferences hold the new contact.
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactPhotoActivity4);
                        WidgetCache helper = ContactWidgetProviderR.bitmapCache;
                        ContactWidgetProviderR.updateWidget(contactPhotoActivity4, instance, contactPhotoActivity4.widgetId, instance.getAppWidgetOptions(contactPhotoActivity4.widgetId));
                        // The widget host keeps a newly configured widget only with RESULT_OK
                        // and the "appWidgetId" extra. The result is set here, before
                        // showSlotList, so leaving the slot list later still counts as success.
                        contactPhotoActivity4.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", contactPhotoActivity4.widgetId));
                        // Returns the screen to the slot list instead of finishing, so more slots
                        // can be filled in the same session.
                        contactPhotoActivity4.showSlotList();
                        return;
                    }
            case 6: {
                        // Same flow as the photo-4 picker, but the activity's fields are
                        // appWidgetId and selectedSlot. For appWidgetId 7 and selectedSlot 0 the
                        // name key is "contact_name_7_0".
                        ContactAdapter contactAdapter = (ContactAdapter) owner;
                        ContactEntryPhoto6 item6 = (ContactEntryPhoto6) item;
                        ContactPhotoActivity6 contactPhotoActivity6 = (ContactPhotoActivity6) contactAdapter.host;
                        SharedPreferences.Editor editor = contactPhotoActivity6.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit();
                        StringBuilder sb = new StringBuilder("contact_name_");
                        sb.append(contactPhotoActivity6.appWidgetId);
                        sb.append("_");
                        sb.append(contactPhotoActivity6.selectedSlot);
                        SharedPreferences.Editor nameEditor = editor.putString(sb.toString(), item6.name);
                        StringBuilder sb2 = new StringBuilder("contact_phone_");
                        sb2.append(contactPhotoActivity6.appWidgetId);
                        sb2.append("_");
                        sb2.append(contactPhotoActivity6.selectedSlot);
                        SharedPreferences.Editor phoneEditor = nameEditor.putString(sb2.toString(), item6.number);
                        StringBuilder sb3 = new StringBuilder("contact_photo_");
                        sb3.append(contactPhotoActivity6.appWidgetId);
                        sb3.append("_");
                        sb3.append(contactPhotoActivity6.selectedSlot);
                        SharedPreferences.Editor photoEditor = phoneEditor.putString(sb3.toString(), item6.photoUri);
                        StringBuilder sb4 = new StringBuilder("contact_id_");
                        sb4.append(contactPhotoActivity6.appWidgetId);
                        sb4.append("_");
                        sb4.append(contactPhotoActivity6.selectedSlot);
                        SharedPreferences.Editor idEditor = photoEditor.putLong(sb4.toString(), item6.contactId);
                        StringBuilder sb5 = new StringBuilder("contact_action_");
                        sb5.append(contactPhotoActivity6.appWidgetId);
                        sb5.append("_");
                        sb5.append(contactPhotoActivity6.selectedSlot);
                        String actionKey = sb5.toString();
                        // A missing chip group or no checked chip both give -1 and end up as
                        // "call".
                        int checkedId = contactPhotoActivity6.actionChipGroup != null ? contactPhotoActivity6.actionChipGroup.getCheckedChipId() : -1;
                        String tapAction = "call";
                        // Same chip-to-string mapping as the photo-4 branch. The action is stored
                        // per slot, so slots of one widget can have different tap actions.
                        if (checkedId != R.id.chip_message) {
                            if (checkedId == R.id.chip_telegram) {
                                tapAction = "telegram";
                            } else {
                                tapAction = "call";
                                if (checkedId == R.id.chip_whatsapp) {
                                    tapAction = "whatsapp";
                                }
                            }
                        } else {
                            tapAction = "sms";
                        }
                        // Commits name, phone, photo, id and action in one apply.
                        idEditor.putString(actionKey, tapAction).apply();
                        // Grant handling as in the photo-4 branch, logged under this activity's
                        // tag.
                        if (item6.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(item6.photoUri);
                                contactPhotoActivity6.grantUriPermission(contactPhotoActivity6.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactPhotoActivity6", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactPhotoActivity6);
                        WidgetCache helper = ContactWidgetProvider6.thumbnailCache;
                        // Redraws this one widget through the photo-6 provider, with the host's
                        // options for its id.
                        ContactWidgetProvider6.updateWidget(contactPhotoActivity6, instance, contactPhotoActivity6.appWidgetId, instance.getAppWidgetOptions(contactPhotoActivity6.appWidgetId));
                        // RESULT_OK with the widget id is set before the slot list is shown, as in
                        // the photo-4 branch.
                        contactPhotoActivity6.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", contactPhotoActivity6.appWidgetId));
                        contactPhotoActivity6.showSlotList();
                        return;
                    }
            case 7: {
                        ContactAdapter contactAdapter = (ContactAdapter) owner;
                        ContactEntryPhoto6R item6R = (ContactEntryPhoto6R) item;
                        // Photo-6R variant of the slot picker: same keys, chip mapping and grant
                        // handling, on a ContactPhotoActivity6R host.
                        ContactPhotoActivity6R contactPhotoActivity6R = (ContactPhotoActivity6R) contactAdapter.host;
                        SharedPreferences.Editor editor = contactPhotoActivity6R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit();
                        StringBuilder sb = new StringBuilder("contact_name_");
                        sb.append(contactPhotoActivity6R.appWidgetId);
                        sb.append("_");
                        sb.append(contactPhotoActivity6R.selectedSlot);
                        SharedPreferences.Editor nameEditor = editor.putString(sb.toString(), item6R.name);
                        StringBuilder sb2 = new StringBuilder("contact_phone_");
                        sb2.append(contactPhotoActivity6R.appWidgetId);
                        sb2.append("_");
                        sb2.append(contactPhotoActivity6R.selectedSlot);
                        SharedPreferences.Editor phoneEditor = nameEditor.putString(sb2.toString(), item6R.number);
                        StringBuilder sb3 = new StringBuilder("contact_photo_");
                        sb3.append(contactPhotoActivity6R.appWidgetId);
                        sb3.append("_");
                        sb3.append(contactPhotoActivity6R.selectedSlot);
                        SharedPreferences.Editor photoEditor = phoneEditor.putString(sb3.toString(), item6R.photoUri);
                        StringBuilder sb4 = new StringBuilder("contact_id_");
                        sb4.append(contactPhotoActivity6R.appWidgetId);
                        sb4.append("_");
                        sb4.append(contactPhotoActivity6R.selectedSlot);
                        SharedPreferences.Editor idEditor = photoEditor.putLong(sb4.toString(), item6R.contactId);
                        StringBuilder sb5 = new StringBuilder("contact_action_");
                        sb5.append(contactPhotoActivity6R.appWidgetId);
                        sb5.append("_");
                        sb5.append(contactPhotoActivity6R.selectedSlot);
                        String actionKey = sb5.toString();
                        // Same -1 fallback: a null chip group or no checked chip gives "call".
                        int checkedId = contactPhotoActivity6R.actionChipGroup != null ? contactPhotoActivity6R.actionChipGroup.getCheckedChipId() : -1;
                        String tapAction = "call";
                        if (checkedId != R.id.chip_message) {
                            if (checkedId == R.id.chip_telegram) {
                                tapAction = "telegram";
                            } else {
                                tapAction = "call";
                                if (checkedId == R.id.chip_whatsapp) {
                                    tapAction = "whatsapp";
                                }
                            }
                        } else {
                            tapAction = "sms";
                        }
                        // Writes all five slot keys in one apply before the provider redraw below.
                        idEditor.putString(actionKey, tapAction).apply();
                        if (item6R.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(item6R.photoUri);
                                contactPhotoActivity6R.grantUriPermission(contactPhotoActivity6R.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactPhotoActivity6R", "Error granting URI permission", e);
                            }
                        }
                        // This provider's updateWidget takes no options bundle, so the widget's
                        // host options are not fetched here.
                        ContactWidgetProvider6R.updateWidget(contactPhotoActivity6R, AppWidgetManager.getInstance(contactPhotoActivity6R), contactPhotoActivity6R.appWidgetId);
                        contactPhotoActivity6R.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", contactPhotoActivity6R.appWidgetId));
                        contactPhotoActivity6R.showSlotList();
                        return;
                    }
            case 8: {
                        ContactAdapter contactAdapter2 = (ContactAdapter) owner;
                        // Single-contact picker with no slot or photo: keys are just prefix plus
                        // widget id, so for appWidgetId 17 the keys are "contact_name_17" and
                        // "contact_phone_17".
                        ContactSelectionActivity2Item contactModel2 = (ContactSelectionActivity2Item) item;
                        ContactSelectionActivity2 contactSelectionActivity = (ContactSelectionActivity2) contactAdapter2.host;
                        SharedPreferences sharedPreferences = contactSelectionActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
                        // Name and phone are written by two separate editors and two applies, so
                        // they are two writes rather than one combined one. Both land in memory at
                        // once.
                        sharedPreferences.edit().putString("contact_name_" + contactSelectionActivity.appWidgetId, contactModel2.name).apply();
                        sharedPreferences.edit().putString("contact_phone_" + contactSelectionActivity.appWidgetId, contactModel2.number).apply();
                        // No widget redraw happens in this branch. Saving is followed straight
                        // away by confirmAndFinish on the host.
                        ContactSelectionActivity2.confirmAndFinish(contactSelectionActivity);
                        return;
                    }
            case 9: {
                        ContactAdapter contactAdapter3 = (ContactAdapter) owner;
                        // Same two-key flow as the previous branch, for the
                        // ContactSelectionActivity2R host.
                        ContactSelectionActivity2RItem contactModel2R = (ContactSelectionActivity2RItem) item;
                        ContactSelectionActivity2R contactSelectionActivity2R = (ContactSelectionActivity2R) contactAdapter3.host;
                        SharedPreferences sharedPreferences2 = contactSelectionActivity2R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
                        sharedPreferences2.edit().putString("contact_name_" + contactSelectionActivity2R.appWidgetId, contactModel2R.name).apply();
                        sharedPreferences2.edit().putString("contact_phone_" + contactSelectionActivity2R.appWidgetId, contactModel2R.number).apply();
                        // Hands off to that activity's own confirmAndFinish after both keys are
                        // applied.
                        ContactSelectionActivity2R.confirmAndFinish(contactSelectionActivity2R);
                        return;
                    }
            case 10: {
                        ContactAdapter contactAdapter4 = (ContactAdapter) owner;
                        ContactEntrySelection3 contactModel3 = (ContactEntrySelection3) item;
                        // Single-contact picker with a photo: name, phone, photo and id are stored
                        // under widget-id-only keys, with no slot and no tap action.
                        ContactSelectionActivity3 contactSelectionActivity3 = (ContactSelectionActivity3) contactAdapter4.host;
                        // One editor chain writes all four keys in one apply. A null photoUri
                        // removes any earlier photo key for this widget.
                        contactSelectionActivity3.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity3.appWidgetId, contactModel3.name).putString("contact_phone_" + contactSelectionActivity3.appWidgetId, contactModel3.number).putString("contact_photo_" + contactSelectionActivity3.appWidgetId, contactModel3.photoUri).putLong("contact_id_" + contactSelectionActivity3.appWidgetId, contactModel3.contactId).apply();
                        // Grant step as in the slot pickers: it only runs when a photo exists, and
                        // a failure is logged without stopping the save.
                        if (contactModel3.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel3.photoUri);
                                contactSelectionActivity3.grantUriPermission(contactSelectionActivity3.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity3", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity3);
                        WidgetCache helper = ContactWidgetProvider3.bitmapCache;
                        // Redraws this widget before confirmAndFinish, so the home screen shows
                        // the contact even if the finish step does nothing more.
                        ContactWidgetProvider3.updateWidget(contactSelectionActivity3, instance, contactSelectionActivity3.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity3.appWidgetId));
                        // Finishing is left to the activity's static helper, which receives the
                        // activity itself.
                        ContactSelectionActivity3.confirmAndFinish(contactSelectionActivity3);
                        return;
                    }
            case 11: {
                        ContactAdapter contactAdapter5 = (ContactAdapter) owner;
                        ContactEntrySelection3R contactModel3R = (ContactEntrySelection3R) item;
                        // Same four-key save, grant and redraw as the previous branch, for the 3R
                        // widget.
                        ContactSelectionActivity3R contactSelectionActivity3R = (ContactSelectionActivity3R) contactAdapter5.host;
                        contactSelectionActivity3R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity3R.appWidgetId, contactModel3R.name).putString("contact_phone_" + contactSelectionActivity3R.appWidgetId, contactModel3R.number).putString("contact_photo_" + contactSelectionActivity3R.appWidgetId, contactModel3R.photoUri).putLong("contact_id_" + contactSelectionActivity3R.appWidgetId, contactModel3R.contactId).apply();
                        if (contactModel3R.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel3R.photoUri);
                                contactSelectionActivity3R.grantUriPermission(contactSelectionActivity3R.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity3R", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity3R);
                        WidgetCache helper = ContactWidgetProvider3R.bitmapCache;
                        // The 3R provider is redrawn with the host options for this widget id.
                        ContactWidgetProvider3R.updateWidget(contactSelectionActivity3R, instance, contactSelectionActivity3R.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity3R.appWidgetId));
                        ContactSelectionActivity3R.confirmAndFinish(contactSelectionActivity3R);
                        return;
                    }
            case 12: {
                        ContactAdapter contactAdapter6 = (ContactAdapter) owner;
                        // Four-key contact save for the 4 widget, with the same flow as the 3
                        // variant.
                        ContactEntrySelection4 contactModel4 = (ContactEntrySelection4) item;
                        ContactSelectionActivity4 contactSelectionActivity4 = (ContactSelectionActivity4) contactAdapter6.host;
                        contactSelectionActivity4.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity4.appWidgetId, contactModel4.name).putString("contact_phone_" + contactSelectionActivity4.appWidgetId, contactModel4.number).putString("contact_photo_" + contactSelectionActivity4.appWidgetId, contactModel4.photoUri).putLong("contact_id_" + contactSelectionActivity4.appWidgetId, contactModel4.contactId).apply();
                        if (contactModel4.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel4.photoUri);
                                contactSelectionActivity4.grantUriPermission(contactSelectionActivity4.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity4", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity4);
                        WidgetCache helper = ContactWidgetProvider4.bitmapCache;
                        // This provider's entry point is updateAppWidget, not updateWidget, so
                        // changing the call name here means changing it in that provider too.
                        ContactWidgetProvider4.updateAppWidget(contactSelectionActivity4, instance, contactSelectionActivity4.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity4.appWidgetId));
                        // Ends through finishWithWidget rather than confirmAndFinish.
                        ContactSelectionActivity4.finishWithWidget(contactSelectionActivity4);
                        return;
                    }
            case 13: {
                        ContactAdapter contactAdapter7 = (ContactAdapter) owner;
                        // 4R variant: same keys and grant handling, with the redraw through
                        // updateWidget.
                        ContactEntrySelection4R contactModel4R = (ContactEntrySelection4R) item;
                        ContactSelectionActivity4R contactSelectionActivity4R = (ContactSelectionActivity4R) contactAdapter7.host;
                        contactSelectionActivity4R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity4R.appWidgetId, contactModel4R.name).putString("contact_phone_" + contactSelectionActivity4R.appWidgetId, contactModel4R.number).putString("contact_photo_" + contactSelectionActivity4R.appWidgetId, contactModel4R.photoUri).putLong("contact_id_" + contactSelectionActivity4R.appWidgetId, contactModel4R.contactId).apply();
                        if (contactModel4R.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel4R.photoUri);
                                contactSelectionActivity4R.grantUriPermission(contactSelectionActivity4R.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity4R", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity4R);
                        WidgetCache helper = ContactWidgetProvider4R.bitmapCache;
                        ContactWidgetProvider4R.updateWidget(contactSelectionActivity4R, instance, contactSelectionActivity4R.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity4R.appWidgetId));
                        ContactSelectionActivity4R.finishWithWidget(contactSelectionActivity4R);
                        return;
                    }
            case 14: {
                        ContactAdapter contactAdapter8 = (ContactAdapter) owner;
                        // Contact save for the 5 widget: four keys in one apply, then grant,
                        // redraw and finish.
                        ContactEntrySelection5 contactModel5 = (ContactEntrySelection5) item;
                        ContactSelectionActivity5 contactSelectionActivity5 = (ContactSelectionActivity5) contactAdapter8.host;
                        contactSelectionActivity5.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity5.appWidgetId, contactModel5.name).putString("contact_phone_" + contactSelectionActivity5.appWidgetId, contactModel5.number).putString("contact_photo_" + contactSelectionActivity5.appWidgetId, contactModel5.photoUri).putLong("contact_id_" + contactSelectionActivity5.appWidgetId, contactModel5.contactId).apply();
                        if (contactModel5.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel5.photoUri);
                                contactSelectionActivity5.grantUriPermission(contactSelectionActivity5.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity5", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity5);
                        WidgetCache helper = ContactWidgetProvider5.bitmapCache;
                        // Like the 4 provider, the 5 provider is reached through updateAppWidget.
                        ContactWidgetProvider5.updateAppWidget(contactSelectionActivity5, instance, contactSelectionActivity5.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity5.appWidgetId));
                        ContactSelectionActivity5.finishWithWidget(contactSelectionActivity5);
                        return;
                    }
            case 15: {
                        ContactAdapter contactAdapter9 = (ContactAdapter) owner;
                        // 5R variant. Its provider uses updateWidget, and it finishes through
                        // finishWithWidget.
                        ContactEntrySelection5R contactModel5R = (ContactEntrySelection5R) item;
                        ContactSelectionActivity5R contactSelectionActivity5R = (ContactSelectionActivity5R) contactAdapter9.host;
                        contactSelectionActivity5R.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivity5R.appWidgetId, contactModel5R.name).putString("contact_phone_" + contactSelectionActivity5R.appWidgetId, contactModel5R.number).putString("contact_photo_" + contactSelectionActivity5R.appWidgetId, contactModel5R.photoUri).putLong("contact_id_" + contactSelectionActivity5R.appWidgetId, contactModel5R.contactId).apply();
                        if (contactModel5R.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel5R.photoUri);
                                contactSelectionActivity5R.grantUriPermission(contactSelectionActivity5R.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivity5R", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivity5R);
                        WidgetCache helper = ContactWidgetProvider5R.bitmapCache;
                        ContactWidgetProvider5R.updateWidget(contactSelectionActivity5R, instance, contactSelectionActivity5R.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivity5R.appWidgetId));
                        ContactSelectionActivity5R.finishWithWidget(contactSelectionActivity5R);
                        return;
                    }
            case 16: {
                        ContactAdapter contactAdapter10 = (ContactAdapter) owner;
                        // Call-widget picker: only name and phone are stored, with no photo, id,
                        // grant or redraw here before finishWithWidget.
                        BookEntry contactModelCall = (BookEntry) item;
                        ContactSelectionActivityCall contactSelectionActivityCall = (ContactSelectionActivityCall) contactAdapter10.host;
                        // Both keys are written in one chained apply, unlike the two-apply form in
                        // the 2 and 2R branches.
                        contactSelectionActivityCall.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivityCall.appWidgetId, contactModelCall.name).putString("contact_phone_" + contactSelectionActivityCall.appWidgetId, contactModelCall.number).apply();
                        ContactSelectionActivityCall.finishWithWidget(contactSelectionActivityCall);
                        return;
                    }
            case 17: {
                        ContactAdapter contactAdapter11 = (ContactAdapter) owner;
                        // Call-R variant with the same two-key save and finish.
                        ContactSelectionActivityCallRItem contactModelCallR = (ContactSelectionActivityCallRItem) item;
                        ContactSelectionActivityCallR contactSelectionActivityCallR = (ContactSelectionActivityCallR) contactAdapter11.host;
                        contactSelectionActivityCallR.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivityCallR.appWidgetId, contactModelCallR.name).putString("contact_phone_" + contactSelectionActivityCallR.appWidgetId, contactModelCallR.number).apply();
                        ContactSelectionActivityCallR.finishWithWidget(contactSelectionActivityCallR);
                        return;
                    }
            case 18: {
                        ContactAdapter contactAdapter12 = (ContactAdapter) owner;
                        // Contact save for the long widget: four keys, grant, and a redraw through
                        // its provider.
                        ContactEntryLong contactModelLong = (ContactEntryLong) item;
                        ContactSelectionActivityLong contactSelectionActivityLong = (ContactSelectionActivityLong) contactAdapter12.host;
                        contactSelectionActivityLong.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivityLong.appWidgetId, contactModelLong.name).putString("contact_phone_" + contactSelectionActivityLong.appWidgetId, contactModelLong.number).putString("contact_photo_" + contactSelectionActivityLong.appWidgetId, contactModelLong.photoUri).putLong("contact_id_" + contactSelectionActivityLong.appWidgetId, contactModelLong.contactId).apply();
                        if (contactModelLong.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModelLong.photoUri);
                                contactSelectionActivityLong.grantUriPermission(contactSelectionActivityLong.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("ContactSelectionActivityLong", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(contactSelectionActivityLong);
                        WidgetCache helper = ContactWidgetProviderLong.thumbnailCache;
                        // The host options for this widget id are passed, so the provider can size
                        // its layout for the current widget bounds.
                        ContactWidgetProviderLong.updateWidget(contactSelectionActivityLong, instance, contactSelectionActivityLong.appWidgetId, instance.getAppWidgetOptions(contactSelectionActivityLong.appWidgetId));
                        ContactSelectionActivityLong.finishWithWidget(contactSelectionActivityLong);
                        return;
                    }
            case 19: {
                        ContactAdapter contactAdapter13 = (ContactAdapter) owner;
                        // The item is a TextPair: its key is stored as the contact name and its
                        // value as the phone number.
                        TextPair contactModelM = (TextPair) item;
                        ContactSelectionActivityM contactSelectionActivityM = (ContactSelectionActivityM) contactAdapter13.host;
                        SharedPreferences sharedPreferences3 = contactSelectionActivityM.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
                        // Two separate applies, as in the 2 and 2R branches, before
                        // finishWithWidget.
                        sharedPreferences3.edit().putString("contact_name_" + contactSelectionActivityM.appWidgetId, contactModelM.key).apply();
                        sharedPreferences3.edit().putString("contact_phone_" + contactSelectionActivityM.appWidgetId, contactModelM.value).apply();
                        ContactSelectionActivityM.finishWithWidget(contactSelectionActivityM);
                        return;
                    }
            case 20: {
                        ContactAdapter contactAdapter14 = (ContactAdapter) owner;
                        // Message-widget picker: name and phone only, one apply, no redraw here.
                        ContactSelectionActivityMessageItem contactModelMessage = (ContactSelectionActivityMessageItem) item;
                        ContactSelectionActivityMessage contactSelectionActivityMessage = (ContactSelectionActivityMessage) contactAdapter14.host;
                        contactSelectionActivityMessage.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivityMessage.appWidgetId, contactModelMessage.name).putString("contact_phone_" + contactSelectionActivityMessage.appWidgetId, contactModelMessage.number).apply();
                        ContactSelectionActivityMessage.finishWithWidget(contactSelectionActivityMessage);
                        return;
                    }
            case 21: {
                        ContactAdapter contactAdapter15 = (ContactAdapter) owner;
                        // Message-R variant: name and phone only, then it ends with
                        // finishWithResult instead of finishWithWidget.
                        ContactSelectionActivityMessageRItem contactModelMessageR = (ContactSelectionActivityMessageRItem) item;
                        ContactSelectionActivityMessageR contactSelectionActivityMessageR = (ContactSelectionActivityMessageR) contactAdapter15.host;
                        contactSelectionActivityMessageR.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + contactSelectionActivityMessageR.appWidgetId, contactModelMessageR.name).putString("contact_phone_" + contactSelectionActivityMessageR.appWidgetId, contactModelMessageR.number).apply();
                        ContactSelectionActivityMessageR.finishWithResult(contactSelectionActivityMessageR);
                        return;
                    }
            case 22: {
                        // Category list row: the category is forwarded to the adapter's listener.
                        // With no listener set, the tap does nothing.
                        CategoryAdapter categoryAdapter = (CategoryAdapter) owner;
                        WidgetCategory widgetCategory = (WidgetCategory) item;
                        if (categoryAdapter.listener != null) {
                            categoryAdapter.listener.openCategory(widgetCategory);
                            return;
                        }
                        return;
                    }
            case 23: {
                        CategoryAdapter categoryAdapter = (CategoryAdapter) owner;
                        // Widget row in the same adapter type: the item is forwarded through
                        // openWidget instead of openCategory, and a null listener again makes the
                        // tap a no-op.
                        WidgetItem widgetItem = (WidgetItem) item;
                        if (categoryAdapter.listener != null) {
                            categoryAdapter.listener.openWidget(widgetItem);
                            return;
                        }
                        return;
                    }
            case 24: {
                        SelectionAdapter selectionAdapter = (SelectionAdapter) owner;
                        // Gallery picker. The item is a GalleryAppEntry and its label is stored as
                        // the display name.
                        GalleryAppEntry appModel8 = (GalleryAppEntry) item;
                        // Press animation as in the other app pickers.
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(14, v));

                        String pkg = appModel8.packageName;
                        selectionAdapter.selectedApp = pkg;
                        GallerySelectActivity activity = (GallerySelectActivity) selectionAdapter.source;
                        // Package and label are saved in one apply, so the widget refresh right
                        // after sees both.
                        activity.prefs.edit()
                                .putString("selected_gallery_app", pkg)
                                .putString("selected_gallery_app_name", appModel8.label)
                                .apply();
                        WidgetUpdater.updateAllWidgets(activity);
                        selectionAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Selected: " + appModel8.label, Toast.LENGTH_SHORT).show();
                        return;
                    }
            case 25: {
                        // Wallpaper row. Only a non-null, non-empty image URL does anything;
                        // otherwise the tap is ignored without a toast.
                        WallpaperAdapter wallpaperAdapter = (WallpaperAdapter) owner;
                        Wallpaper wallpaper = (Wallpaper) item;
                        GlassWallpaperActivity glassWallpaperActivity = wallpaperAdapter.activity;
                        String imageUrl = wallpaper.getImageUrl();
                        String[] permissions = GlassWallpaperActivity.PERMISSIONS;
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            // The toast is shown on the UI thread before the background work
                            // starts, so the user sees feedback at once.
                            Toast.makeText(glassWallpaperActivity, R.string.glass_wallpaper_applying, Toast.LENGTH_SHORT).show();
                            // The work for this URL runs on a new thread named "GlassTemplate",
                            // keeping the click handler off the long-running part. Each tap starts
                            // another thread.
                            new Thread(new TaskRunner(15, glassWallpaperActivity, imageUrl), "GlassTemplate").start();
                            return;
                        }
                        return;
                    }
            case 26: {
                        IconComboAdapter comboAppAdapter = (IconComboAdapter) owner;
                        // Icon-combo row: the tapped app goes to the adapter's callback through
                        // onAppToggled. A null callback makes the tap a no-op.
                        IconComboCatalog.ComboApp comboApp = (IconComboCatalog.ComboApp) item;
                        BinderResultCallback binderResultCallback = comboAppAdapter.callback;
                        if (binderResultCallback != null) {
                            binderResultCallback.onAppToggled(comboApp);
                            return;
                        }
                        return;
                    }
            case 27: {
                        ContactAdapter contactAdapter16 = (ContactAdapter) owner;
                        // Contact save for the oval message-name widget. The host's id field is
                        // widgetId, and it stores the same four keys as the photo pickers.
                        ImageEntry contactModel = (ImageEntry) item;
                        MassageSelectAvtivity massageSelectAvtivity = (MassageSelectAvtivity) contactAdapter16.host;
                        // One apply for name, phone, photo and id. A null photoUri removes the
                        // photo key.
                        massageSelectAvtivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit().putString("contact_name_" + massageSelectAvtivity.widgetId, contactModel.name).putString("contact_phone_" + massageSelectAvtivity.widgetId, contactModel.number).putString("contact_photo_" + massageSelectAvtivity.widgetId, contactModel.photoUri).putLong("contact_id_" + massageSelectAvtivity.widgetId, contactModel.contactId).apply();
                        if (contactModel.photoUri != null) {
                            try {
                                Uri uri = Uri.parse(contactModel.photoUri);
                                massageSelectAvtivity.grantUriPermission(massageSelectAvtivity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                Log.e("MassageSelectAvtivity", "Error granting URI permission", e);
                            }
                        }
                        AppWidgetManager instance = AppWidgetManager.getInstance(massageSelectAvtivity);
                        // Redraws only this widget with its host options before finishWithWidget
                        // runs.
                        MassageNameWidgetOvel.updateWidget(massageSelectAvtivity, instance, massageSelectAvtivity.widgetId, instance.getAppWidgetOptions(massageSelectAvtivity.widgetId));
                        MassageSelectAvtivity.finishWithWidget(massageSelectAvtivity);
                        return;
                    }
            case 28: {
                        // Link row: opens the app's link with ACTION_VIEW using the adapter's
                        // stored context.
                        MoreAppsAdapter linkAdapter = (MoreAppsAdapter) owner;
                        String url = ((AppsResponse.App) item).getLink();
                        Context context = linkAdapter.context;
                        try {
                            // Built from the action string. Any app that handles the URI may
                            // receive it.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                            return;
                        } catch (Exception e) {
                            Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
            default: {
                        // Music picker, also reached for every kind above 28. Unlike the other app
                        // pickers, it allows a null package.
                        SelectionAdapter selectionAdapter = (SelectionAdapter) owner;
                        AppEntry9 appModel9 = (AppEntry9) item;
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(18, v));

                        String pkg = appModel9.packageName;
                        String name = appModel9.label;
                        selectionAdapter.selectedApp = pkg;
                        MusicAppSelectActivity activity = (MusicAppSelectActivity) selectionAdapter.source;
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        // A null package means the system default player
                        if (pkg == null) {
                            // Removing the key rather than storing null keeps readers on their own
                            // default path, while the name key still holds the text "System
                            // Default".
                            editor.remove("global_music_app");
                            editor.putString("global_music_app_name", "System Default");
                        } else {
                            editor.putString("global_music_app", pkg);
                            editor.putString("global_music_app_name", name);
                        }
                        // A single apply covers both the remove or put and the name, so readers
                        // never see a package without its matching name.
                        editor.apply();
                        // Refreshes every widget, since the music choice is global and not tied to
                        // one widget id.
                        WidgetUpdater.updateAllWidgets(activity);
                        selectionAdapter.notifyDataSetChanged();
                        // The toast uses the entry's label, so a null-package entry shows whatever
                        // label that entry carries, not the "System Default" string saved above.
                        Toast.makeText(activity, "Selected: " + name, Toast.LENGTH_SHORT).show();
                        return;
                    }
        }
    }
}
