/*
 * Handles a click by switching on kind, fixed at construction, and casting arg1 and arg2 to the
 * types that branch expects, so a mismatched pair throws ClassCastException only when clicked.
 * Kinds 0 to 9 save a chosen music app for one widget, mark it selected, return RESULT_OK and
 * close the host configuration screen. Kinds 11 and 15 store a picked contact for a chat widget,
 * redraw it and let the host finish. Kinds 12 and 14 save an app choice and call
 * WidgetUpdater.updateAllWidgets; 13 opens a wallpaper screen, 16 fills a search box, 10 forwards
 * a click and any other kind closes a dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.MusicBar2RConfigActivity;
import com.renroza.liquidglass.widgets.activities.MusicDiskConfigActivity;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;
import com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2ConfigActivity;
import com.renroza.liquidglass.widgets.componants.music.MusicSimpleConfigActivity;
import com.renroza.liquidglass.widgets.componants.music.MusicWidgetConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarRConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeRConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOvalConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2RConfigActivity;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleRConfigActivity;
import com.renroza.liquidglass.widgets.helper.Wallpaper;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import java.util.ArrayList;

/**
 * One listener class serves many screens: the caller picks the behaviour with kind and passes the
 * two objects that behaviour casts. A new behaviour therefore needs a new case number and callers
 * that pass matching argument types.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick; any value other than 0 to 16, including a negative
     * one, falls to the default branch.
     */
    public final int kind;
    /**
     * For kinds 0 to 9, 11, 12, 14 and 15 this is an adapter; for 10 a snackbar, for 13 a view
     * holder, for 16 a search activity and for the default branch a SharedPreferences.
     */
    public final Object arg1;
    /**
     * Usually the clicked item; for kind 10 it is the listener to forward to, for 16 the text for
     * the search box, and for the default branch the dialog to dismiss.
     */
    public final Object arg2;

    /**
     * Stores the arguments without checking them, so type errors surface only inside onClick.
     */
    public ClickDispatcher(int kind, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void onClick(View v) {
        // Every branch ends in break, so exactly one behaviour runs per click.
        switch (kind) {
            case 0:
                // arg1 is the list adapter; its host field is the configuration activity that owns
                // the preferences and the widget id.
                WidgetItemAdapter wia = (WidgetItemAdapter) arg1;
                AppItem clickedItem = (AppItem) arg2;
                // This screen exposes its widget id as widgetId, while every music screen in kinds
                // 1 to 9 uses appWidgetId.
                MusicBar2RConfigActivity cta = (MusicBar2RConfigActivity) wia.host;
                SharedPreferences.Editor editor = cta.prefs.edit();
                String pkg = clickedItem.packageName;
                int wid = cta.widgetId;
                // A null package name removes the saved entry instead of storing null, so the key
                // holds either a real package or nothing; for widget 7 the key is music_app_7.
                if (pkg == null) {
                    editor.remove("music_app_" + wid);
                } else {
                    editor.putString("music_app_" + wid, pkg);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process already see the choice.
                editor.apply();
                ArrayList<AppItem> list = (ArrayList<AppItem>) wia.items;
                int len = list.size();
                int i = 0;
                // Marks only the clicked item selected and clears every other. The test is
                // reference identity, so an equal but distinct object stays unselected.
                while (i < len) {
                    AppItem ai = list.get(i++);
                    ai.selected = ai == clickedItem;
                }
                // Redraws the list so the new selection shows, even though the screen finishes
                // right after.
                wia.notifyDataSetChanged();
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", cta.widgetId);
                // A widget configuration screen must return RESULT_OK with the
                // appWidgetId extra, or the host treats the setup as cancelled.
                cta.setResult(Activity.RESULT_OK, resultValue);
                // Finishing here ends the configuration flow; the returned intent carries the same
                // widget id that keyed the saved preference.
                cta.finish();
                break;
            // Kinds 1 to 9 repeat the kind 0 steps with a different item type and host activity.
            case 1:
                WidgetItemAdapter wia2 = (WidgetItemAdapter) arg1;
                MusicBarRItem musicBarItem = (MusicBarRItem) arg2;
                MusicBarRConfigActivity cta3 = (MusicBarRConfigActivity) wia2.host;
                SharedPreferences.Editor editor3 = cta3.prefs.edit();
                String pkg3 = musicBarItem.packageName;
                int wid3 = cta3.appWidgetId;
                if (pkg3 == null) {
                    editor3.remove("music_app_" + wid3);
                } else {
                    editor3.putString("music_app_" + wid3, pkg3);
                }
                editor3.apply();
                // The cast to a typed list is unchecked, so a list holding another item type fails
                // only when an element is read in the loop below.
                ArrayList<MusicBarRItem> list3 = (ArrayList<MusicBarRItem>) wia2.items;
                int len3 = list3.size();
                int i3 = 0;
                while (i3 < len3) {
                    MusicBarRItem bi = list3.get(i3++);
                    bi.selected = bi == musicBarItem;
                }
                wia2.notifyDataSetChanged();
                Intent resultValue3 = new Intent();
                resultValue3.putExtra("appWidgetId", cta3.appWidgetId);
                cta3.setResult(Activity.RESULT_OK, resultValue3);
                cta3.finish();
                break;
            case 2:
                WidgetItemAdapter wia3 = (WidgetItemAdapter) arg1;
                MusicDiskItem musicDiskItem = (MusicDiskItem) arg2;
                MusicDiskConfigActivity cta4 = (MusicDiskConfigActivity) wia3.host;
                SharedPreferences.Editor editor4 = cta4.prefs.edit();
                String pkg4 = musicDiskItem.packageName;
                int wid4 = cta4.appWidgetId;
                // Same null rule as kind 0: with no package the key is removed, not set.
                if (pkg4 == null) {
                    editor4.remove("music_app_" + wid4);
                } else {
                    editor4.putString("music_app_" + wid4, pkg4);
                }
                editor4.apply();
                ArrayList<MusicDiskItem> list4 = (ArrayList<MusicDiskItem>) wia3.items;
                int len4 = list4.size();
                int i4 = 0;
                while (i4 < len4) {
                    MusicDiskItem di = list4.get(i4++);
                    di.selected = di == musicDiskItem;
                }
                wia3.notifyDataSetChanged();
                Intent resultValue4 = new Intent();
                resultValue4.putExtra("appWidgetId", cta4.appWidgetId);
                cta4.setResult(Activity.RESULT_OK, resultValue4);
                cta4.finish();
                break;
            case 3:
                WidgetItemAdapter wia4 = (WidgetItemAdapter) arg1;
                MusicLargeRItem musicLargeItem = (MusicLargeRItem) arg2;
                MusicLargeRConfigActivity cta5 = (MusicLargeRConfigActivity) wia4.host;
                SharedPreferences.Editor editor5 = cta5.prefs.edit();
                String pkg5 = musicLargeItem.packageName;
                int wid5 = cta5.appWidgetId;
                // A widget id stays unique per host, so keys such as music_app_12 from different
                // screens differ only by id.
                if (pkg5 == null) {
                    editor5.remove("music_app_" + wid5);
                } else {
                    editor5.putString("music_app_" + wid5, pkg5);
                }
                editor5.apply();
                ArrayList<MusicLargeRItem> list5 = (ArrayList<MusicLargeRItem>) wia4.items;
                int len5 = list5.size();
                int i5 = 0;
                while (i5 < len5) {
                    MusicLargeRItem li = list5.get(i5++);
                    li.selected = li == musicLargeItem;
                }
                // The adapter is refreshed after the preference is saved and the flags are set, so
                // the rebind reads the final state.
                wia4.notifyDataSetChanged();
                Intent resultValue5 = new Intent();
                resultValue5.putExtra("appWidgetId", cta5.appWidgetId);
                cta5.setResult(Activity.RESULT_OK, resultValue5);
                cta5.finish();
                break;
            case 4:
                WidgetItemAdapter wia5 = (WidgetItemAdapter) arg1;
                MusicOvalItem musicOvalItem = (MusicOvalItem) arg2;
                MusicOvalConfigActivity cta6 = (MusicOvalConfigActivity) wia5.host;
                SharedPreferences.Editor editor6 = cta6.prefs.edit();
                String pkg6 = musicOvalItem.packageName;
                int wid6 = cta6.appWidgetId;
                if (pkg6 == null) {
                    editor6.remove("music_app_" + wid6);
                } else {
                    editor6.putString("music_app_" + wid6, pkg6);
                }
                editor6.apply();
                ArrayList<MusicOvalItem> list6 = (ArrayList<MusicOvalItem>) wia5.items;
                int len6 = list6.size();
                int i6 = 0;
                while (i6 < len6) {
                    MusicOvalItem oi = list6.get(i6++);
                    oi.selected = oi == musicOvalItem;
                }
                wia5.notifyDataSetChanged();
                Intent resultValue6 = new Intent();
                resultValue6.putExtra("appWidgetId", cta6.appWidgetId);
                // The result is set before finish, because a result set after finish would not
                // reach the caller.
                cta6.setResult(Activity.RESULT_OK, resultValue6);
                cta6.finish();
                break;
            case 5:
                WidgetItemAdapter wia6 = (WidgetItemAdapter) arg1;
                MusicSimple2Item simple2Item = (MusicSimple2Item) arg2;
                MusicSimple2ConfigActivity cta7 = (MusicSimple2ConfigActivity) wia6.host;
                SharedPreferences.Editor editor7 = cta7.prefs.edit();
                String pkg7 = simple2Item.packageName;
                int wid7 = cta7.appWidgetId;
                if (pkg7 == null) {
                    editor7.remove("music_app_" + wid7);
                } else {
                    editor7.putString("music_app_" + wid7, pkg7);
                }
                editor7.apply();
                ArrayList<MusicSimple2Item> list7 = (ArrayList<MusicSimple2Item>) wia6.items;
                int len7 = list7.size();
                int i7 = 0;
                while (i7 < len7) {
                    MusicSimple2Item si = list7.get(i7++);
                    si.selected = si == simple2Item;
                }
                wia6.notifyDataSetChanged();
                Intent resultValue7 = new Intent();
                resultValue7.putExtra("appWidgetId", cta7.appWidgetId);
                // Each of these branches reports the id it saved under, so the saved key and the
                // returned id always match.
                cta7.setResult(Activity.RESULT_OK, resultValue7);
                cta7.finish();
                break;
            case 6:
                WidgetItemAdapter wia7 = (WidgetItemAdapter) arg1;
                MusicSimple2RItem simple2RItem = (MusicSimple2RItem) arg2;
                MusicSimple2RConfigActivity cta8 = (MusicSimple2RConfigActivity) wia7.host;
                SharedPreferences.Editor editor8 = cta8.prefs.edit();
                String pkg8 = simple2RItem.packageName;
                int wid8 = cta8.appWidgetId;
                if (pkg8 == null) {
                    editor8.remove("music_app_" + wid8);
                } else {
                    editor8.putString("music_app_" + wid8, pkg8);
                }
                editor8.apply();
                ArrayList<MusicSimple2RItem> list8 = (ArrayList<MusicSimple2RItem>) wia7.items;
                int len8 = list8.size();
                int i8 = 0;
                while (i8 < len8) {
                    MusicSimple2RItem sri = list8.get(i8++);
                    sri.selected = sri == simple2RItem;
                }
                wia7.notifyDataSetChanged();
                Intent resultValue8 = new Intent();
                resultValue8.putExtra("appWidgetId", cta8.appWidgetId);
                cta8.setResult(Activity.RESULT_OK, resultValue8);
                cta8.finish();
                break;
            case 7:
                WidgetItemAdapter wia8 = (WidgetItemAdapter) arg1;
                MusicSimpleItem musicSimpleItem = (MusicSimpleItem) arg2;
                MusicSimpleConfigActivity cta9 = (MusicSimpleConfigActivity) wia8.host;
                SharedPreferences.Editor editor9 = cta9.prefs.edit();
                String pkg9 = musicSimpleItem.packageName;
                int wid9 = cta9.appWidgetId;
                if (pkg9 == null) {
                    editor9.remove("music_app_" + wid9);
                } else {
                    editor9.putString("music_app_" + wid9, pkg9);
                }
                editor9.apply();
                ArrayList<MusicSimpleItem> list9 = (ArrayList<MusicSimpleItem>) wia8.items;
                int len9 = list9.size();
                int i9 = 0;
                while (i9 < len9) {
                    MusicSimpleItem mi = list9.get(i9++);
                    mi.selected = mi == musicSimpleItem;
                }
                wia8.notifyDataSetChanged();
                Intent resultValue9 = new Intent();
                resultValue9.putExtra("appWidgetId", cta9.appWidgetId);
                cta9.setResult(Activity.RESULT_OK, resultValue9);
                cta9.finish();
                break;
            case 8:
                WidgetItemAdapter wia9 = (WidgetItemAdapter) arg1;
                MusicSimpleRItem musicSimpleRItem = (MusicSimpleRItem) arg2;
                MusicSimpleRConfigActivity cta10 = (MusicSimpleRConfigActivity) wia9.host;
                SharedPreferences.Editor editor10 = cta10.prefs.edit();
                String pkg10 = musicSimpleRItem.packageName;
                int wid10 = cta10.appWidgetId;
                if (pkg10 == null) {
                    editor10.remove("music_app_" + wid10);
                } else {
                    editor10.putString("music_app_" + wid10, pkg10);
                }
                editor10.apply();
                ArrayList<MusicSimpleRItem> list10 = (ArrayList<MusicSimpleRItem>) wia9.items;
                int len10 = list10.size();
                int i10 = 0;
                while (i10 < len10) {
                    MusicSimpleRItem mri = list10.get(i10++);
                    mri.selected = mri == musicSimpleRItem;
                }
                wia9.notifyDataSetChanged();
                Intent resultValue10 = new Intent();
                resultValue10.putExtra("appWidgetId", cta10.appWidgetId);
                cta10.setResult(Activity.RESULT_OK, resultValue10);
                cta10.finish();
                break;
            case 9:
                WidgetItemAdapter wia10 = (WidgetItemAdapter) arg1;
                MusicWidgetItem musicWidgetItem = (MusicWidgetItem) arg2;
                MusicWidgetConfigActivity cta11 = (MusicWidgetConfigActivity) wia10.host;
                SharedPreferences.Editor editor11 = cta11.prefs.edit();
                String pkg11 = musicWidgetItem.packageName;
                int wid11 = cta11.appWidgetId;
                if (pkg11 == null) {
                    editor11.remove("music_app_" + wid11);
                } else {
                    editor11.putString("music_app_" + wid11, pkg11);
                }
                editor11.apply();
                ArrayList<MusicWidgetItem> list11 = (ArrayList<MusicWidgetItem>) wia10.items;
                int len11 = list11.size();
                int i11 = 0;
                while (i11 < len11) {
                    MusicWidgetItem wi = list11.get(i11++);
                    wi.selected = wi == musicWidgetItem;
                }
                wia10.notifyDataSetChanged();
                Intent resultValue11 = new Intent();
                resultValue11.putExtra("appWidgetId", cta11.appWidgetId);
                cta11.setResult(Activity.RESULT_OK, resultValue11);
                cta11.finish();
                break;
            case 10:
                // The wrapped listener receives the same view and runs before the snackbar is
                // dismissed with event code 1.
                CustomSnackbar customSnackbar = (CustomSnackbar) arg1;
                ((View.OnClickListener) arg2).onClick(v);
                customSnackbar.dismissWithEvent(1);
            break;
            case 11:
                // arg2 is the picked contact; its name, number, photo URI and id are saved in
                // widget_prefs with the widget id as key suffix, so widget 12 gets contact_name_12
                // and so on.
                ContactAdapter ca = (ContactAdapter) arg1;
                DocumentEntry cc = (DocumentEntry) arg2;
                TelegramChatOvalActivityR cta12 = (TelegramChatOvalActivityR) ca.host;
                cta12.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit()
                    .putString("contact_name_" + cta12.widgetId, cc.name)
                    .putString("contact_phone_" + cta12.widgetId, cc.number)
                    .putString("contact_photo_" + cta12.widgetId, cc.photoUri)
                    .putLong("contact_id_" + cta12.widgetId, cc.contactId)
                    .apply();
                // A failed grant is only logged, so the
                // widget still updates and the screen still closes.
                if (cc.photoUri != null) {
                    // Uri.parse sits inside the try too, so a parse failure is caught along with a
                    // refused grant.
                    try {
                        Uri ppUri = Uri.parse(cc.photoUri);
                        // Grants read access on the saved photo URI to this app's own package.
                        cta12.grantUriPermission(cta12.getPackageName(), ppUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception ex) {
                        Log.e("TelegramChatOvalActivityR", "Error granting URI permission", ex);
                    }
                }
                // The widget is redrawn with its current size options before the host finishes, so
                // the new contact shows once setup ends.
                AppWidgetManager awm2 = AppWidgetManager.getInstance(cta12);
                Bundle opts2 = awm2.getAppWidgetOptions(cta12.widgetId);
                TelegramChatOvalWidgetR.updateWidget(cta12, awm2, cta12.widgetId, opts2);
                // The host's static helper then completes the screen; kind 15 uses a differently
                // named helper on its own host.
                TelegramChatOvalActivityR.updateWidgetAndFinish(cta12);
                break;
            case 12:
                SelectionAdapter selectionAdapter = (SelectionAdapter) arg1;
                AppEntry3 appEntry = (AppEntry3) arg2;
                // Starts a brief press animation to 95% size over 100 ms; it runs asynchronously,
                // so the steps below do not wait for it.
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(23,v));
                // selectedApp is set before notifyDataSetChanged so that the rebind shows the new
                // choice.
                selectionAdapter.selectedApp = appEntry.packageName;
                TikTokSelectActivity tiktokActivity = (TikTokSelectActivity) selectionAdapter.source;
                // Saves both the package and its label; apply puts them in memory before the
                // widgets are refreshed on the next line.
                tiktokActivity.prefs.edit()
                    .putString("selected_tiktok_app", appEntry.packageName)
                    .putString("selected_tiktok_app_name", appEntry.label)
                    .apply();
                WidgetUpdater.updateAllWidgets(tiktokActivity);
                selectionAdapter.notifyDataSetChanged();
                // The toast shows the label, not the package, for example "Selected: Clock".
                Toast.makeText(tiktokActivity, "Selected: " + appEntry.label, Toast.LENGTH_SHORT).show();
                break;
            case 13:
                ItemViewHolder4 itemViewHolder = (ItemViewHolder4) arg1;
                Wallpaper wallpaper = (Wallpaper) arg2;
                // The context comes from the holder's item view, so no activity reference has to
                // be kept in the holder.
                Context context = itemViewHolder.itemView.getContext();
                Intent intent = new Intent(context, WallpaperDetailActivity.class);
                // The detail screen receives the image URL and name as extras, not the Wallpaper
                // object itself.
                intent.putExtra("wallpaper_url", wallpaper.getImageUrl());
                intent.putExtra("wallpaper_name", wallpaper.getName());
                context.startActivity(intent);
                break;
            case 14:
                SelectionAdapter selectionAdapter2 = (SelectionAdapter) arg1;
                WeatherAppInfo weatherAppInfo = (WeatherAppInfo) arg2;
                // Same steps as kind 12, with end-action code 27, and the choice is saved under
                // the selected_weather_app keys in the activity's preferences field.
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(27,v));
                selectionAdapter2.selectedApp = weatherAppInfo.packageName;
                WeatherAppSelectActivity weatherActivity = (WeatherAppSelectActivity) selectionAdapter2.source;
                weatherActivity.preferences.edit()
                    .putString("selected_weather_app", weatherAppInfo.packageName)
                    .putString("selected_weather_app_name", weatherAppInfo.label)
                    .apply();
                WidgetUpdater.updateAllWidgets(weatherActivity);
                selectionAdapter2.notifyDataSetChanged();
                Toast.makeText(weatherActivity, "Selected: " + weatherAppInfo.label, Toast.LENGTH_SHORT).show();
                break;
            case 15:
                ContactAdapter ca4 = (ContactAdapter) arg1;
                // Same contact save, photo grant and redraw as kind 11, for the other chat widget;
                // errors log under its own tag.
                ChannelEntry ce = (ChannelEntry) arg2;
                WhatsappChatOvalActivityR cta14 = (WhatsappChatOvalActivityR) ca4.host;
                cta14.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).edit()
                    .putString("contact_name_" + cta14.widgetId, ce.name)
                    .putString("contact_phone_" + cta14.widgetId, ce.number)
                    .putString("contact_photo_" + cta14.widgetId, ce.photoUri)
                    .putLong("contact_id_" + cta14.widgetId, ce.contactId)
                    .apply();
                if (ce.photoUri != null) {
                    try {
                        Uri ppUri4 = Uri.parse(ce.photoUri);
                        cta14.grantUriPermission(cta14.getPackageName(), ppUri4, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception ex4) {
                        Log.e("WhatsappChatOvalActivityR", "Error granting URI permission", ex4);
                    }
                }
                AppWidgetManager awm3 = AppWidgetManager.getInstance(cta14);
                Bundle opts3 = awm3.getAppWidgetOptions(cta14.widgetId);
                WhatsappChatOvalWidgetR.updateWidget(cta14, awm3, cta14.widgetId, opts3);
                // Finishes through returnWidgetResult rather than updateWidgetAndFinish.
                WhatsappChatOvalActivityR.returnWidgetResult(cta14);
                break;
            case 16:
                WidgetSearchActivity wsa = (WidgetSearchActivity) arg1;
                String ss = (String) arg2;
                // Puts the suggestion into the search box; a null string throws at the length call
                // below.
                wsa.searchInput.setText(ss);
                // Moving the selection to the text length puts the cursor at the end, so for
                // "rain" it lands at index 4.
                wsa.searchInput.setSelection(ss.length());
                break;
            default:
                // Reached by any kind outside 0 to 16.
                SharedPreferences cp = (SharedPreferences) arg1;
                Dialog cd = (Dialog) arg2;
                SharedPreferences.Editor editor13 = cp.edit();
                // Sets is_first_time to false, so a later check of that key finds the first run
                // over, then closes the dialog.
                editor13.putBoolean("is_first_time", false);
                editor13.apply();
                cd.dismiss();
                break;
        }
    }
}
