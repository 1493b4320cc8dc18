/*
 * Builds the picker's home screen: a fixed list of categories, a map from category name to the
 * widget entries it offers, and a RecyclerView that shows the categories and opens a detail screen
 * for the one tapped. onCreateView drives everything: it inflates the layout and calls
 * populateCategories, which rebuilds the category list and the map and then calls
 * showFollowDialog. It then wires the adapter and its tap listener and sets up the search and gift
 * buttons. The category list, the map and the adapter's item list are fields shared between these
 * steps, so populateCategories must run before the adapter is filled. Two preference flags limit
 * the follow dialog and the gift button's copy step to the period before the user has acted on
 * them.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetListActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog12Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog2Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog3Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog4Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog5Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog6Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.DigitalOceanClock;
import com.renroza.liquidglass.widgets.componants.apps.OpemGimini;
import com.renroza.liquidglass.widgets.componants.apps.OpenChatgpt;
import com.renroza.liquidglass.widgets.componants.apps.OpenCopilot;
import com.renroza.liquidglass.widgets.componants.apps.OpenDeepSeek;
import com.renroza.liquidglass.widgets.componants.battery.Battery5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryPercentageWithProgress2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget1;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.Calander01Widget;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidget;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProvider;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;
import com.renroza.liquidglass.widgets.componants.search.SearchAi;
import com.renroza.liquidglass.widgets.componants.search.SearchBox;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncog;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLen;
import com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.DNDWidget;
import com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.LocationWidget;
import com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.TorchWidget;
import com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.HumidityWidget;
import com.renroza.liquidglass.widgets.componants.weather.SimpleWeatherShape;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.helper.WidgetCatalog;
import com.renroza.liquidglass.widgets.helper.WidgetCategory;
import com.renroza.liquidglass.widgets.helper.WidgetItem;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Top-level picker screen. It builds the category list and a widget list per category name, shows
 * the categories in a RecyclerView, and opens WidgetListActivity for the tapped category. It
 * also shows a one-time follow dialog and handles the gift button.
 */
public class WidgetPickerFragment extends androidx.fragment.app.Fragment {
    /**
     * Set in onCreateView with a LinearLayoutManager built from just a Context, which lays rows
     * out vertically, so categories appear one per row in the order populateCategories adds them.
     */
    public RecyclerView recyclerView ;
    /**
     * Recreated on every populateCategories call, so entries from a previous view never carry
     * over; the order of this list is the order shown on screen.
     */
    public ArrayList<WidgetCategory> categories;
    /**
     * Keyed by the exact display name of a category. The tap listener looks names up here, so a
     * key that differs from a category name by even one character leaves that category opening
     * nothing. Two keys can point at the same list object.
     */
    public HashMap<String, List<WidgetItem>> widgetsByCategory;
    /**
     * Created fresh in each onCreateView. Its items field is pointed at adapterItems and its
     * listener at the lambda that launches WidgetListActivity.
     */
    public CategoryAdapter adapter;
    /**
     * Final and reused across view creations, so onCreateView clears it before refilling it. It is
     * typed as Object, but this class only adds WidgetCategory entries to it.
     */
    public final ArrayList<Object> adapterItems = new ArrayList<>();


    /**
     * Replaces categories and widgetsByCategory with new objects, adds each category in display
     * order, fills the widget lists, and ends by calling showFollowDialog, so it needs an attached
     * Context. Each WidgetItem here gets a name, a preview drawable, a grid size such as 1x1 or
     * 2x2, a size class such as small or mid, a class (null for the Apps entries), a permission
     * string or null and, in some entries, a trailing boolean.
     */
    public final void populateCategories() {
        categories = new ArrayList<>();
        // Most categories go through CategoryListHelper, which takes the icon first, then the
        // name, then the list to add to. The order of these calls is the order the RecyclerView
        // shows.
        CategoryListHelper.addCategory(R.drawable.bat_cat, "Battery",categories);
        CategoryListHelper.addCategory(R.drawable.custom_app, "Shortcuts",categories);
        CategoryListHelper.addCategory(R.drawable.cal_cat, "Calendar",categories);
        CategoryListHelper.addCategory(R.drawable.cl_cat, "Analog Clock",categories);
        CategoryListHelper.addCategory(R.drawable.dg_cat, "Digital Clock",categories);
        CategoryListHelper.addCategory(R.drawable.alarm_cat, "Alarm Clock",categories);
        CategoryListHelper.addCategory(R.drawable.world_clock_cat, "World Clock",categories);
        CategoryListHelper.addCategory(R.drawable.comp_cat, "Compass",categories);
        CategoryListHelper.addCategory(R.drawable.contact_cat, "Contacts",categories);
        CategoryListHelper.addCategory(R.drawable.ear_cat, "Earbuds",categories);
        CategoryListHelper.addCategory(R.drawable.cat_folder, "Folder",categories);
        CategoryListHelper.addCategory(R.drawable.ai_cat, "AI",categories);
        CategoryListHelper.addCategory(R.drawable.music_cat, "Music",categories);
        CategoryListHelper.addCategory(R.drawable.note_cat, "Notes & Lists",categories);
        CategoryListHelper.addCategory(R.drawable.pd_cat, "Health",categories);
        CategoryListHelper.addCategory(R.drawable.photos_cat, "Photos",categories);
        CategoryListHelper.addCategory(R.drawable.per_cat, "Personalization",categories);
        CategoryListHelper.addCategory(R.drawable.quick_cat, "Quick Settings",categories);
        // Sound Settings reuses the Quick Settings icon. Icons are never used for lookups, only
        // the name is, so sharing one changes nothing but the look.
        CategoryListHelper.addCategory(R.drawable.quick_cat, "Sound Settings",categories);
        CategoryListHelper.addCategory(R.drawable.cr_cat, "Quotes & Facts",categories);
        CategoryListHelper.addCategory(R.drawable.search_cat, "Search & Google",categories);
        CategoryListHelper.addCategory(R.drawable.screen_time, "Screen Time",categories);
        CategoryListHelper.addCategory(R.drawable.weather_cat, "Weather",categories);
        CategoryListHelper.addCategory(R.drawable.tap_cat, "Events",categories);
        CategoryListHelper.addCategory(R.drawable.cat_ic_focus, "Focus",categories);
        CategoryListHelper.addCategory(R.drawable.other_cat, "Device Info",categories);
        // Apps is built directly with the WidgetCategory constructor, which takes the name before
        // the icon, the reverse of the helper's argument order. It is appended last, so it shows
        // at the bottom of the list.
        categories.add(new WidgetCategory("Apps", R.drawable.apps_cat));
        // No list is put into this map for Shortcuts, Digital Clock, Alarm Clock, World Clock,
        // Sound Settings, Events or Focus. Those categories are skipped by the count loop below
        // and open nothing when tapped.
        widgetsByCategory = new HashMap<>();

        // Every Apps entry is a 1x1 small item with no class and no permission, so the entries
        // differ only in name and preview drawable.
        ArrayList<WidgetItem> apps = new ArrayList<>();
        apps.add(new WidgetItem("Amazon", R.drawable.amazon_r,"1x1","small",null,null));
        apps.add(new WidgetItem("Calculator", R.drawable.calc_you,"1x1","small",null,null));
        apps.add(new WidgetItem("Calendar", R.drawable.open_cal_mm,"1x1","small",null,null));
        apps.add(new WidgetItem("Camera", R.drawable.camera_y,"1x1","small",null,null));
        apps.add(new WidgetItem("ChatGPT", R.drawable.chat_y,"1x1","small",null,null));
        apps.add(new WidgetItem("ChatGPT AI", R.drawable.chat_y_ai,"1x1","small",null,null));
        apps.add(new WidgetItem("ChatGPT Voice", R.drawable.chat_voice,"1x1","small",null,null));
        apps.add(new WidgetItem("Gemini", R.drawable.open_gem,"1x1","small",null,null));
        apps.add(new WidgetItem("Chrome", R.drawable.chrome_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Clock", R.drawable.ana_you,"1x1","small",null,null));
        apps.add(new WidgetItem("Contacts", R.drawable.contact_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Copilot", R.drawable.copilot_y,"1x1","small",null,null));
        apps.add(new WidgetItem("DeepSeek", R.drawable.deepseek_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Dialer", R.drawable.dial_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Discord", R.drawable.discord_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Email", R.drawable.open_email_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Facebook", R.drawable.facebook_y,"1x1","small",null,null));
        apps.add(new WidgetItem("File Manager", R.drawable.file_manager_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Gallery", R.drawable.gallery_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Google", R.drawable.google_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Google Lens", R.drawable.open_lense,"1x1","small",null,null));
        apps.add(new WidgetItem("Google Maps", R.drawable.map_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Grok", R.drawable.grok_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Incognito", R.drawable.open_incog,"1x1","small",null,null));
        apps.add(new WidgetItem("Instagram", R.drawable.instagram_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Messages", R.drawable.message_y,"1x1","small",null,null));
        apps.add(new WidgetItem("MX Player", R.drawable.mx_player_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Netflix", R.drawable.netflix_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Perplexity", R.drawable.perplex,"1x1","small",null,null));
        apps.add(new WidgetItem("Photos", R.drawable.photos_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Play Store", R.drawable.playstore_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Reddit", R.drawable.reddit_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Settings", R.drawable.settings_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Snapchat", R.drawable.snapchat_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Spotify", R.drawable.spotify_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Telegram", R.drawable.telegram_n_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Threads", R.drawable.threads_y,"1x1","small",null,null));
        apps.add(new WidgetItem("TikTok", R.drawable.tiktok_y,"1x1","small",null,null));
        apps.add(new WidgetItem("Twitter", R.drawable.x_y,"1x1","small",null,null));
        apps.add(new WidgetItem("VLC", R.drawable.vlc_y,"1x1","small",null,null));
        apps.add(new WidgetItem("WhatsApp", R.drawable.whatsapp_y,"1x1","small",null,null));
        apps.add(new WidgetItem("YouTube", R.drawable.youtube_y,"1x1","small",null,null));
        widgetsByCategory.put("Apps", apps);


        // Display names follow position, not class: Analog Clock 5 uses DigitalHybridClock and
        // Analog Clock 9 uses DigitalOceanClock. Only the last entry passes the trailing boolean,
        // set to true.
        ArrayList<WidgetItem> clockAnalog = new ArrayList<>();
        clockAnalog.add(new WidgetItem("Analog Clock 1", R.drawable.ana_6_bg, "2x2", "mid", Analog6Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 2", R.drawable.analog_widget_5_main_info, "2x2", "mid", Analog5Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 3", R.drawable.analog_widget_3_main_info, "2x2", "mid", Analog3Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 4", R.drawable.analog_widget_4_main_info, "2x2", "mid", Analog4Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 5", R.drawable.hybrid_clock_1, "2x2", "mid", DigitalHybridClock.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 6", R.drawable.analog12_widget_you, "2x2", "mid", Analog12Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 7", R.drawable.analog_clock_1, "2x2", "mid", Analog1Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 8", R.drawable.analog_widget_2_main_info, "2x2", "mid", Analog2Widget.class, null));
        clockAnalog.add(new WidgetItem("Analog Clock 9", R.drawable.digi_ocean, "2x2", "mid", DigitalOceanClock.class, null,true));
        widgetsByCategory.put("Analog Clock", clockAnalog);

        // Both folder entries pass the trailing boolean explicitly as false, and both use the same
        // 2x2 mid size.
        ArrayList<WidgetItem> folder = new ArrayList<>();
        folder.add(new WidgetItem("Folder Square 1", R.drawable.square_folder_s, "2x2", "mid", FolderSquare.class, null, false));
        folder.add(new WidgetItem("Folder Square 2", R.drawable.square_folder_y, "2x2", "mid", FolderWidget.class, null, false));
        widgetsByCategory.put("Folder", folder);

        //contacts
        ArrayList<WidgetItem> contacts = new ArrayList<>();
        // Every contact entry carries the READ_CONTACTS permission string. Display numbers do not
        // follow provider numbers: Contact 2 maps to ContactWidgetProvider4 and Contact 3 maps to
        // ContactWidgetProvider2, and the list is not in label order.
        contacts.add(new WidgetItem("Contact 2", R.drawable.contact_u_f4, "2x2", "mid", ContactWidgetProvider4.class,Manifest.permission.READ_CONTACTS));
        contacts.add(new WidgetItem("Contact 5", R.drawable.contact_u_f5, "2x2", "mid", ContactWidgetProvider5.class,Manifest.permission.READ_CONTACTS));
        contacts.add(new WidgetItem("Contact 3", R.drawable.contact_u_f1, "2x2", "mid", ContactWidgetProvider2.class,Manifest.permission.READ_CONTACTS));
        contacts.add(new WidgetItem("Contact 4", R.drawable.contact_u_f2, "2x2", "mid", ContactWidgetProvider3.class,Manifest.permission.READ_CONTACTS));
        contacts.add(new WidgetItem("Contact 6", R.drawable.contact_u_f_s, "2x2", "mid", ContactWidgetProvider6.class,Manifest.permission.READ_CONTACTS));
        widgetsByCategory.put("Contacts", contacts);

        //notes and list
        ArrayList<WidgetItem> list_note = new ArrayList<>();
        // All three note and list entries pass true as the trailing boolean. Note 2 uses
        // StyleNoteWidget from the quotes_and_facts package, not the creative package that
        // NoteWidget comes from.
        list_note.add(new WidgetItem("Note 1", R.drawable.note_main, "2x2", "mid", NoteWidget.class, null,true));
        list_note.add(new WidgetItem("Note 2", R.drawable.note_i, "2x2", "mid", StyleNoteWidget.class, null,true));
        list_note.add(new WidgetItem("List", R.drawable.list, "2x2", "mid", TodoListWidgetProvider.class, null,true));
        widgetsByCategory.put("Notes & Lists", list_note);

        //screen time
        ArrayList<WidgetItem> screenTime = new ArrayList<>();
        // Both screen time entries pass true as the trailing boolean and no permission string.
        screenTime.add(new WidgetItem("Screen Time 1", R.drawable.phone_usage, "2x2", "mid", ScreenTimeWidget.class, null,true));
        screenTime.add(new WidgetItem("Screen Time 2", R.drawable.progress_greencool, "2x2", "mid", ScreenTimeWidgetEmoji.class, null,true));
        widgetsByCategory.put("Screen Time", screenTime);

        //ai
        ArrayList<WidgetItem> aiCat = new ArrayList<>();
        // Mixes one 2x2 entry with six 1x1 entries. Several previews, such as chat_y, chat_y_ai,
        // chat_voice, open_gem, copilot_y and deepseek_y, are the same drawables the Apps list
        // uses, but here each item carries a class.
        aiCat.add(new WidgetItem("ChatGpt Combo", R.drawable.chat_gpt_only, "2x2", "mid", SearchAi.class, null));
        aiCat.add(new WidgetItem("Gemini Assistant", R.drawable.open_gem, "1x1", "small", OpemGimini.class, null));
        aiCat.add(new WidgetItem("ChatGPT 1", R.drawable.chat_y, "1x1", "small", OpenChatgpt.class, null));
        aiCat.add(new WidgetItem("ChatGPT 2", R.drawable.chat_y_ai, "1x1", "small", OpenChatGptAiWidget.class, null));
        aiCat.add(new WidgetItem("ChatGpt Assistant", R.drawable.chat_voice, "1x1", "small", ChatGptVoiceWidget.class, null));
        aiCat.add(new WidgetItem("Copilot", R.drawable.copilot_y, "1x1", "small", OpenCopilot.class, null));
        aiCat.add(new WidgetItem("DeepSeek", R.drawable.deepseek_y, "1x1", "small", OpenDeepSeek.class, null));
        widgetsByCategory.put("AI", aiCat);

        //battery
        ArrayList<WidgetItem> battery = new ArrayList<>();
        // Battery labels skip 5 and 8, so a label's number is not its position: Battery 9 is the
        // seventh entry.
        battery.add(new WidgetItem("Battery 1", R.drawable.bat_preview, "2x2", "mid", BatteryWidgetR.class, null));
        battery.add(new WidgetItem("Battery 2", R.drawable.bat_with_data, "2x2", "mid", Battery5.class, null));
        battery.add(new WidgetItem("Battery 3", R.drawable.bat_2_main_info3, "2x2", "mid", BatteryPercentageWithProgress2.class, null));
        battery.add(new WidgetItem("Battery 4", R.drawable.battery_emoji_info, "2x2", "mid", BatteryWidgetEmoji.class, null));
        battery.add(new WidgetItem("Battery 6", R.drawable.bat_dot_y, "2x2", "mid", BatteryWidgetDot.class, null));
        battery.add(new WidgetItem("Battery 7", R.drawable.bat_5, "2x2", "mid", BatteryWidgetDot5.class, null));
        battery.add(new WidgetItem("Battery 9", R.drawable.battery_01s, "2x2", "mid", BatteryWidget1.class, null));
        widgetsByCategory.put("Battery", battery);

        //quick settings
        ArrayList<WidgetItem> quick_settings = new ArrayList<>();
        // All ten quick settings entries are 1x1 small items with no permission string and no
        // trailing boolean.
        quick_settings.add(new WidgetItem("Mobile Data", R.drawable.mobile_data_f, "1x1", "small", MobileDataWidgetProvider.class, null));
        quick_settings.add(new WidgetItem("Bluetooth", R.drawable.bluetooth_f, "1x1", "small", BluetoothWidgetProvider.class, null));
        quick_settings.add(new WidgetItem("Wi-fi", R.drawable.ic_wifi_off_f, "1x1", "small", WifiWidgetProvider.class, null));
        quick_settings.add(new WidgetItem("Torch", R.drawable.flashlight_off_f, "1x1", "small", TorchWidget.class, null));
        quick_settings.add(new WidgetItem("Rotate", R.drawable.auto_rotate_off_f, "1x1", "small", AutoRotateWidget.class, null));
        quick_settings.add(new WidgetItem("Airplane Mode", R.drawable.ic_airplane_off_f, "1x1", "small", AirplaneModeWidgetProvider.class, null));
        quick_settings.add(new WidgetItem("Hotspot", R.drawable.hotspot_off_f, "1x1", "small", HotspotWidgetProvider.class, null));
        quick_settings.add(new WidgetItem("DND", R.drawable.dnd_off_f, "1x1", "small", DNDWidget.class, null));
        quick_settings.add(new WidgetItem("Location", R.drawable.location_off_f, "1x1", "small", LocationWidget.class, null));
        quick_settings.add(new WidgetItem("Vibrate", R.drawable.vibrate_off_f, "1x1", "small", VibrateWidget.class, null));
        widgetsByCategory.put("Quick Settings", quick_settings);

        //weather
        ArrayList<WidgetItem> weather = new ArrayList<>();
        // Weather 1 and Weather 8 share the location_and_weather preview but use different
        // classes. Labels are not in positional order here either: Weather 8 is the second entry.
        weather.add(new WidgetItem("Weather 1", R.drawable.location_and_weather, "2x2", "mid", WeatherWidgetProvider3.class, null));
        weather.add(new WidgetItem("Weather 8", R.drawable.location_and_weather, "2x2", "mid", LocationAndWeatherWidget2.class, null));
        weather.add(new WidgetItem("Weather 2", R.drawable.weather_7, "2x2", "mid", SimpleWeatherShape.class, null));
        weather.add(new WidgetItem("Weather 3", R.drawable.weather_0, "2x2", "mid", WeatherWidgetProvider.class, null));
        weather.add(new WidgetItem("Wind Speed & Direction", R.drawable.wind_speed_widget, "2x2", "mid", WindSpeedProvider.class, null));
        weather.add(new WidgetItem("Humidity", R.drawable.humidity_widget, "2x2", "mid", HumidityWidget.class, null));
        weather.add(new WidgetItem("Weather 5", R.drawable.weather_2, "2x2", "mid", WeatherSimpleProvider.class, null));
        weather.add(new WidgetItem("Sunset/SunRise", R.drawable.weather_16, "2x2", "mid", SunTimesProvider2.class, null));
        widgetsByCategory.put("Weather", weather);

        //search
        ArrayList<WidgetItem> search = new ArrayList<>();
        // Search labels start at 2. SearchAi, imported from the same search package, is listed
        // under AI instead.
        search.add(new WidgetItem("Search 2", R.drawable.search_mix_box, "2x2", "mid", SearchBox.class, null));
        search.add(new WidgetItem("Search 3", R.drawable.search_you_gem, "2x2", "mid", SearchGeminiIncog.class, null));
        search.add(new WidgetItem("Search 4", R.drawable.search_you_2, "2x2", "mid", SearchIncGemLen.class, null));
        widgetsByCategory.put("Search & Google", search);

        //games
        ArrayList<WidgetItem> games = new ArrayList<>();
        games.add(new WidgetItem("Truth & Dare", R.drawable.truth_dare, "2x2", "mid", TruthDareWidgetProvider.class, null));
        games.add(new WidgetItem("Dice Spinner", R.drawable.dice_spin, "2x2", "mid", DiceSpinnerWidget.class, null));
        games.add(new WidgetItem("Chrome Dino", R.drawable.chrome_dino, "2x2", "mid", DinoWidgetProvider.class, null));
        games.add(new WidgetItem("Tic Tac Toe", R.drawable.tic_tac_toe, "2x2", "mid", TicTacToeWidget.class, null));
        widgetsByCategory.put("Games", games);

        //compass
        ArrayList<WidgetItem> widgetCompass = new ArrayList<>();
        widgetCompass.add(new WidgetItem("Compass", R.drawable.compass_big_info, "2x2", "mid", CompassWidgetLarge.class, null,true));
        widgetsByCategory.put("Compass", widgetCompass);

        //earbuds
        ArrayList<WidgetItem> widgetEarbuds = new ArrayList<>();
        // Both earbuds entries carry the BLUETOOTH_CONNECT permission string and pass true as the
        // trailing boolean.
        widgetEarbuds.add(new WidgetItem("Earbuds 1", R.drawable.ear_buds_main_c, "2x2", "mid", EarBudsBattery.class, Manifest.permission.BLUETOOTH_CONNECT,true));
        widgetEarbuds.add(new WidgetItem("Earbuds 2", R.drawable.ear_buds_main_c2, "2x2", "mid", EarBudsBattery2.class, Manifest.permission.BLUETOOTH_CONNECT,true));
        widgetsByCategory.put("Earbuds", widgetEarbuds);

        //music
        ArrayList<WidgetItem> widgetMusic = new ArrayList<>();
        // The music entries carry the literal string music_main_permission rather than a Manifest
        // permission constant. It fills the same constructor slot that READ_CONTACTS and
        // BLUETOOTH_CONNECT fill in other categories.
        widgetMusic.add(new WidgetItem("Music 1", R.drawable.ms_small, "2x2", "mid", MusicSmall.class, "music_main_permission"));
        widgetMusic.add(new WidgetItem("Music 2", R.drawable.ms_simple, "2x2", "mid", MusicSimple.class, "music_main_permission"));
        widgetMusic.add(new WidgetItem("Music 3", R.drawable.ms_simple_2, "2x2", "mid", MusicSimple2.class, "music_main_permission"));
        widgetMusic.add(new WidgetItem("Music 4", R.drawable.ms_disk, "2x2", "mid", MusicDisk.class, "music_main_permission"));
        widgetsByCategory.put("Music", widgetMusic);

        //calendar
        ArrayList<WidgetItem> widgetCalender = new ArrayList<>();
        // Calender labels do not track class names: Calender 1 is ClockNTrans3 and Calender 5 is
        // ClockNTrans8. Only Calender 7 passes the trailing boolean.
        widgetCalender.add(new WidgetItem("Calender 1", R.drawable.cal_04_y, "2x2", "mid", ClockNTrans3.class, null));
        widgetCalender.add(new WidgetItem("Calender 2", R.drawable.calender_n10, "2x2", "mid", CalenderNTrans10.class, null));
        widgetCalender.add(new WidgetItem("Calender 3", R.drawable.calender_n11, "2x2", "mid", CalenderNTrans9.class, null));
        widgetCalender.add(new WidgetItem("Calender 4", R.drawable.cal_02_y, "2x2", "mid", ClockNTrans.class, null));
        widgetCalender.add(new WidgetItem("Calender 5", R.drawable.clock_n10, "2x2", "mid", ClockNTrans8.class, null));
        widgetCalender.add(new WidgetItem("Calender 6", R.drawable.cal_01_y, "2x2", "mid", Calander01Widget.class, null));
        widgetCalender.add(new WidgetItem("Calender 7", R.drawable.calc_full_y, "2x2", "mid", CalendarWidgetProvider.class, null,true));
        widgetCalender.add(new WidgetItem("Calender 8", R.drawable.clock_n8, "2x2", "mid", ClockNTrans6.class, null));
        widgetCalender.add(new WidgetItem("Calender 9", R.drawable.clock_n4, "2x2", "mid", ClockNTrans4.class, null));
        widgetsByCategory.put("Calendar", widgetCalender);

        //quotes
        ArrayList<WidgetItem> quotesCard = new ArrayList<>();
        // All three quotes entries pass true as the trailing boolean, and the Quotes & Facts key
        // must match the category name added above exactly.
        quotesCard.add(new WidgetItem("Quotes", R.drawable.quotes_tt_you, "2x2", "mid", QuotesWidget.class, null,true));
        quotesCard.add(new WidgetItem("Facts", R.drawable.fact_mm, "2x2", "mid", FactsWidget.class, null,true));
        quotesCard.add(new WidgetItem("Custom Quotes", R.drawable.custom_q, "2x2", "mid", CustomQuotesWidget.class, null,true));
        widgetsByCategory.put("Quotes & Facts", quotesCard);

        //health conditions based category
        ArrayList<WidgetItem> fitness = new ArrayList<>();
        // Health holds a single step counter entry, so the loop below sets its count to 1.
        fitness.add(new WidgetItem("Pedometer 1", R.drawable.pedometer_main, "2x2", "mid", StepCounterWidget.class, null,true));
        widgetsByCategory.put("Health", fitness);

        ArrayList<WidgetItem> photo = new ArrayList<>();
        // All fourteen photo entries use the same PhotoCustom class and differ only in name and
        // preview drawable. PhotoCustom appears once more under Personalization.
        photo.add(new WidgetItem("Photo 1", R.drawable.photo_1, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 2", R.drawable.photo_2, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 3", R.drawable.photo_3, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 4", R.drawable.photo_4, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 5", R.drawable.photo_5, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 6", R.drawable.photo_6, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 7", R.drawable.photo_7, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 8", R.drawable.photo_8, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 9", R.drawable.photo_9, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 10", R.drawable.photo_10, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 11", R.drawable.photo_11, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 12", R.drawable.photo_12, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 13", R.drawable.photo_13, "2x2", "mid", PhotoCustom.class, null));
        photo.add(new WidgetItem("Photo 14", R.drawable.photo_14, "2x2", "mid", PhotoCustom.class, null));
        widgetsByCategory.put("Photos", photo);

        // This one list object is stored under two keys, Personalization and Device Info. Both
        // categories therefore open the same entries, and any later add to it shows up under both.
        ArrayList<WidgetItem> persoal = new ArrayList<>();
        persoal.add(new WidgetItem("Couple Frame 1", R.drawable.ph_2, "2x2", "mid", PhotoLoveSquare.class, null));
        persoal.add(new WidgetItem("Personalization 2", R.drawable.photos_test, "2x2", "mid", PhotoWidgetName.class, null));
        persoal.add(new WidgetItem("Personalization 3", R.drawable.photo_custom2, "2x2", "mid", PhotoCustom.class, null));
        widgetsByCategory.put("Personalization", persoal);
        // Sharing the reference means the four memory and storage items appended after the count
        // loop belong to Device Info and Personalization alike.
        widgetsByCategory.put("Device Info", persoal);

        // Calculate widget counts for each category
        for (WidgetCategory category : categories) {
            // Looks up by display name. A category with no list keeps its current count, and at
            // this point Personalization and Device Info each report 3, because the four memory
            // and storage entries are appended only after this loop.
            List<WidgetItem> items = widgetsByCategory.get(category.getName());
            if (items != null) {
                category.setWidgetCount(items.size());
            }
        }

        // ram and rom
        persoal.add(new WidgetItem("Memory 2", R.drawable.ram_widget_s, "2x2", "mid", RamWidgetS.class, null));
        // These appends go into the list shared by Personalization and Device Info after its size
        // was read, so a tap resolves a list of 7 while the count set above says 3. Both memory
        // entries reuse ram_widget_s and both storage entries reuse rom_widget_s as preview.
        persoal.add(new WidgetItem("Storage 2", R.drawable.rom_widget_s, "2x2", "mid", RomWidgetS.class, null));
        persoal.add(new WidgetItem("Memory 3", R.drawable.ram_widget_s, "2x2", "mid", RamWidgetS2.class, null));
        persoal.add(new WidgetItem("Storage 3", R.drawable.rom_widget_s, "2x2", "mid", RomWidgetS2.class, null));

        // Show follow dialog on first start
        showFollowDialog();
    }

    /**
     * Shows an animated dialog unless the is_first_time flag in the private app_prefs file is
     * false. It is reached from populateCategories, so it runs on every onCreateView until one of
     * the two buttons has written false. Closing the dialog any other way, such as with Back,
     * leaves the flag true, and the dialog returns the next time the view is created.
     */
    public final void showFollowDialog() {
        SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The fallback of true means the dialog shows whenever the preference was never written,
        // for example after a fresh install.
        boolean isFirstTime = prefs.getBoolean("is_first_time", true);
        if (!isFirstTime) return;

        // The same Context serves the dialog, the display metrics and the follow button's
        // startActivity call, so this must run while the fragment is attached.
        Context context = getContext();
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_follow_x);
        // A transparent window background means only the layout's own views are drawn, with no
        // default dialog background behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set dialog width to 90% of screen width
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The cast truncates toward zero: a 1080 px wide screen gives 972, and 1081 px also gives
        // 972, since 972.9 is cut down.
        int dialogWidth = (int) (screenWidth * 0.9); // 90% of screen width
        // Applied to the window after the content is set. Only the width is fixed; the height
        // wraps whatever the layout needs.
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Initialize views
        CardView card = dialog.findViewById(R.id.dialog_card);
        // These lookups only work after setContentView above, and each one expects dialog_follow_x
        // to define that id.
        ShapeableImageView xIcon = dialog.findViewById(R.id.x_icon);
        MaterialTextView title = dialog.findViewById(R.id.dialog_title);
        MaterialTextView message = dialog.findViewById(R.id.dialog_message);
        MaterialButton followButton = dialog.findViewById(R.id.follow_button);
        MaterialButton laterButton = dialog.findViewById(R.id.later_button);

        // Set initial states
        card.setAlpha(0f);
        // Start states are set before show, so the first drawn frame has the card transparent at
        // 80 percent scale, the icon at zero scale, and the text and buttons transparent and 50 px
        // lower. The animations below bring each one back to its resting value.
        card.setScaleX(0.8f);
        card.setScaleY(0.8f);
        xIcon.setScaleX(0f);
        xIcon.setScaleY(0f);
        title.setTranslationY(50f);
        title.setAlpha(0f);
        message.setTranslationY(50f);
        message.setAlpha(0f);
        followButton.setTranslationY(50f);
        followButton.setAlpha(0f);
        laterButton.setTranslationY(50f);
        laterButton.setAlpha(0f);

        followButton.setOnClickListener(v -> {
            // The flag is written before the link is opened, so tapping this button marks the
            // dialog as seen even if the user comes straight back.
            prefs.edit().putBoolean("is_first_time", false).apply();
            // ACTION_VIEW with an https Uri hands the link to whichever app handles web links; the
            // dialog's Context launches it.
            android.content.Intent intent = new android.content.Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://x.example/widget_app"));
            context.startActivity(intent);
            dialog.dismiss();
        });

        // Later button: Dismiss dialog only
        laterButton.setOnClickListener(v -> {
            prefs.edit().putBoolean("is_first_time", false).apply(); // Don't show again
            dialog.dismiss();
        });

        // The dialog is shown first so the views are attached to a window before the animate calls
        // below run on them.
        dialog.show();

        // Animate dialog appearance
        card.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(new OvershootInterpolator(0.8f)).start();
        // The card animates at once over 500 ms with a mild overshoot of tension 0.8. The other
        // views are posted to the main looper at 200, 400, 600, 800 and 900 ms, so the entry is
        // staggered and ends at about 1200 ms, when the Later button's 300 ms animation finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> xIcon.animate().scaleX(1f).scaleY(1f).setDuration(300).start(), 200);
        new Handler(Looper.getMainLooper()).postDelayed(() -> title.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start(), 400);
        new Handler(Looper.getMainLooper()).postDelayed(() -> message.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start(), 600);
        new Handler(Looper.getMainLooper()).postDelayed(() -> followButton.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start(), 800);
        new Handler(Looper.getMainLooper()).postDelayed(() -> laterButton.animate().alpha(1f).translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start(), 900); // Slightly after Follow
    }

    /**
     * Builds the view in a fixed order: inflate, rebuild the data with populateCategories, attach
     * the adapter, fill adapterItems, then wire the search and gift buttons. populateCategories
     * must come first, because the loop that fills adapterItems reads the categories field it
     * creates.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widgets, container, false);
        // This call can also open the follow dialog, since populateCategories ends with
        // showFollowDialog.
        populateCategories();

        recyclerView = view.findViewById(R.id.widgets_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made each time the view is created, but it shares the final
        // adapterItems list. That is why the list is cleared below rather than replaced.
        adapter = new CategoryAdapter();
        adapter.items = adapterItems;
        // Only a category with a list stored under its exact name opens the sub screen; tapping
        // any other category does nothing. The sub screen receives only the name as
        // "category", not the list itself.
        adapter.listener = (category) -> {
            List<WidgetItem> widgets = widgetsByCategory.get(category.getName());
            if (widgets != null) {
                Intent intent = new Intent(getContext(), WidgetListActivity.class);
                intent.putExtra("category", category.getName());
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);

        // Initialize adapter data with categories only
        adapterItems.clear();
        // Counts here come from WidgetCatalog.countFor and replace those populateCategories took
        // from widgetsByCategory. The tap listener still reads widgetsByCategory, so the count
        // shown and whether a tap opens anything come from two separate sources.
        for (WidgetCategory category : categories) {
            category.setWidgetCount(WidgetCatalog.countFor(category.getName()));
            adapterItems.add(category);
        }
        // items already refers to this same list. notifyDataSetChanged makes the RecyclerView
        // rebind every row from the refilled list.
        adapter.items = adapterItems;
        adapter.notifyDataSetChanged();

        // The search button opens WidgetSearchActivity with no extras.
        view.findViewById(R.id.search_btn).setOnClickListener(v -> {
        Intent intent = new Intent(getContext(),WidgetSearchActivity.class);
        startActivity(intent);
        });

        // The header title comes from the app_name string resource.
        String appName = getString(R.string.app_name);
        MaterialTextView title = view.findViewById(R.id.custom_title);
        title.setText(appName);
        // Works in two steps, tracked by the OUR_APPS_LINK_COPIED flag read through UserPrefs with
        // false as the fallback. The first tap copies the developer page link to the clipboard and
        // sets the flag, and every later tap opens that page with ACTION_VIEW. The else-if tests
        // the exact negation of the first condition, so it acts as a plain else.
        view.findViewById(R.id.gift).setOnClickListener(View -> {
            if(UserPrefs.getBoolean(getContext(),"OUR_APPS_LINK_COPIED",false)){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    // If no app can handle the view intent, ActivityNotFoundException is caught
                    // and the tap has no visible effect.
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    // No resolving activity
                }
             }else if(!UserPrefs.getBoolean(getContext(),"OUR_APPS_LINK_COPIED",false)){
                // The clip is plain text labelled Copied Link. The flag is saved after the copy,
                // so the next tap takes the open branch instead of copying again.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Link","https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                clipboard.setPrimaryClip(clip);
                UserPrefs.save(getContext(), "OUR_APPS_LINK_COPIED", true);

            }
        });
        return view;
    }


}
