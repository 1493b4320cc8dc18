/*
 * Builds the widget catalog for one fragment tab. A static lookup maps a category name to a newly
 * built list of WidgetItem entries. Each entry pairs a display label, a preview drawable, a size
 * string such as "2x2", a size class such as "mid", the widget class, and either a permission
 * string or null; some entries also pass a trailing boolean. The fragment's loadWidgets override
 * passes its inherited tabKey into that lookup, so the key string alone decides which entries come
 * back and in what order. Nothing is cached between calls, and a null or unrecognised key yields
 * an empty list rather than an error.
 */
package unnamed;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog12Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog2Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog3Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog4Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog5Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog6Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog7Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog8Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog9Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.AnalogClockLargeR;
import com.renroza.liquidglass.widgets.componants.analog_clock.DigitalOceanClock;
import com.renroza.liquidglass.widgets.componants.apps.ClockWidgets;
import com.renroza.liquidglass.widgets.componants.apps.OpemGimini;
import com.renroza.liquidglass.widgets.componants.apps.OpenAmazon;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalculator;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalendar;
import com.renroza.liquidglass.widgets.componants.apps.OpenCamera;
import com.renroza.liquidglass.widgets.componants.apps.OpenChatgpt;
import com.renroza.liquidglass.widgets.componants.apps.OpenChrome;
import com.renroza.liquidglass.widgets.componants.apps.OpenClaudeAi;
import com.renroza.liquidglass.widgets.componants.apps.OpenContact;
import com.renroza.liquidglass.widgets.componants.apps.OpenCopilot;
import com.renroza.liquidglass.widgets.componants.apps.OpenDeepSeek;
import com.renroza.liquidglass.widgets.componants.apps.OpenDial;
import com.renroza.liquidglass.widgets.componants.apps.OpenDiscord;
import com.renroza.liquidglass.widgets.componants.apps.OpenEmail;
import com.renroza.liquidglass.widgets.componants.apps.OpenFacebook;
import com.renroza.liquidglass.widgets.componants.apps.OpenFileManager;
import com.renroza.liquidglass.widgets.componants.apps.OpenGallery;
import com.renroza.liquidglass.widgets.componants.apps.OpenGoogle;
import com.renroza.liquidglass.widgets.componants.apps.OpenGoogleLense;
import com.renroza.liquidglass.widgets.componants.apps.OpenGrok;
import com.renroza.liquidglass.widgets.componants.apps.OpenIncognito;
import com.renroza.liquidglass.widgets.componants.apps.OpenInsta;
import com.renroza.liquidglass.widgets.componants.apps.OpenMXPlayer;
import com.renroza.liquidglass.widgets.componants.apps.OpenMap;
import com.renroza.liquidglass.widgets.componants.apps.OpenMessage;
import com.renroza.liquidglass.widgets.componants.apps.OpenNetflix;
import com.renroza.liquidglass.widgets.componants.apps.OpenPerplexity;
import com.renroza.liquidglass.widgets.componants.apps.OpenPhotos;
import com.renroza.liquidglass.widgets.componants.apps.OpenPlaystore;
import com.renroza.liquidglass.widgets.componants.apps.OpenReddit;
import com.renroza.liquidglass.widgets.componants.apps.OpenSetting;
import com.renroza.liquidglass.widgets.componants.apps.OpenSnapchat;
import com.renroza.liquidglass.widgets.componants.apps.OpenSpotify;
import com.renroza.liquidglass.widgets.componants.apps.OpenTelegram;
import com.renroza.liquidglass.widgets.componants.apps.OpenThreads;
import com.renroza.liquidglass.widgets.componants.apps.OpenTikTok;
import com.renroza.liquidglass.widgets.componants.apps.OpenVLC;
import com.renroza.liquidglass.widgets.componants.apps.OpenWhatsapp;
import com.renroza.liquidglass.widgets.componants.apps.OpenX;
import com.renroza.liquidglass.widgets.componants.apps.OpenYoutube;
import com.renroza.liquidglass.widgets.componants.battery.Battery5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryPercentageWithProgress2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget1;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMini;
import com.renroza.liquidglass.widgets.componants.calender.Calander01Widget;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.YearProgress;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidget;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidget;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidget;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProvider;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini;
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget5;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget6;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMini;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;
import com.renroza.liquidglass.widgets.componants.search.SearchAi;
import com.renroza.liquidglass.widgets.componants.search.SearchBox;
import com.renroza.liquidglass.widgets.componants.search.SearchBox2;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncog;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLen;
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3;
import com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.DNDWidget;
import com.renroza.liquidglass.widgets.componants.small_system.DarkModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.LocationWidget;
import com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget2;
import com.renroza.liquidglass.widgets.componants.small_system.SoundModeWidgetSquare;
import com.renroza.liquidglass.widgets.componants.small_system.TorchWidget;
import com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidge;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidget;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2;
import com.renroza.liquidglass.widgets.componants.weather.AirQualityWidget;
import com.renroza.liquidglass.widgets.componants.weather.HumidityWidget;
import com.renroza.liquidglass.widgets.componants.weather.MoonPhaseIconWidget;
import com.renroza.liquidglass.widgets.componants.weather.SimpleWeatherShape;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather.ThreeDayWeatherWidget;
import com.renroza.liquidglass.widgets.componants.weather.UVWidget;
import com.renroza.liquidglass.widgets.componants.weather.VisibilityWidget;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProvider;
import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.util.ArrayList;

/**
 * Subclasses WidgetTabFragment only to supply loadWidgets. All catalog data lives in the static
 * getCategoryWidgets, which needs no fragment instance, so any code holding a category string can
 * ask for the same entries a tab would get.
 */
public class WidgetCatalog2 extends WidgetTabFragment {
    /**
     * Finds the category with exact, case-sensitive String.equals tests in one else-if chain, so
     * at most one branch adds entries. For example, "Sound Settings" returns two entries, Sound
     * Mode then Volume. "sound settings", or the same text with a trailing space, matches nothing
     * and returns an empty list. A new category needs a branch whose string equals the caller's
     * key character for character.
     */
    public static ArrayList<WidgetItem> getCategoryWidgets(String category) {
        // A fresh list is allocated on every call. Callers may sort, filter or append to it
        // without changing what later calls return. The cost is that every call re-creates every
        // entry of the matched category, which is 41 objects for Apps and 26 for Photos.
        ArrayList<WidgetItem> widgets = new ArrayList<>();
        // Checking for null before any equals call is what keeps a null key from throwing
        // NullPointerException at the first comparison. Callers therefore always get a list back,
        // never null.
        if (category == null) {
            return widgets;
        }
        // Apps holds 41 single-cell launcher entries. Every one is "1x1" with size class "small"
        // and a null permission. The order of the add calls is the order of the returned list, so
        // moving a line here moves that entry's position in the result.
        if (category.equals("Apps")) {
            // Argument order for every entry: label, drawable resource id, size string, size
            // class, widget class, then permission string or null. Some entries add a seventh
            // boolean after these six.
            widgets.add(new WidgetItem("Dialer", R.drawable.dial_yr, "1x1", "small", OpenDial.class, null));
            widgets.add(new WidgetItem("Contacts", R.drawable.contact_y_r, "1x1", "small", OpenContact.class, null));
            widgets.add(new WidgetItem("Messages", R.drawable.message_yr, "1x1", "small", OpenMessage.class, null));
            widgets.add(new WidgetItem("Camera", R.drawable.camera_y_r, "1x1", "small", OpenCamera.class, null));
            widgets.add(new WidgetItem("Gallery", R.drawable.gallery_yr, "1x1", "small", OpenGallery.class, null));
            widgets.add(new WidgetItem("Settings", R.drawable.settings_yr, "1x1", "small", OpenSetting.class, null));
            // ClockWidgets is the one class in this list outside the Open* naming, yet it is built
            // the same way as its neighbours: 1x1, small, no permission.
            widgets.add(new WidgetItem("Clock", R.drawable.ana_you2r_glass, "1x1", "small", ClockWidgets.class, null));
            widgets.add(new WidgetItem("Calendar", R.drawable.open_cal_m_r, "1x1", "small", OpenCalendar.class, null));
            widgets.add(new WidgetItem("Calculator", R.drawable.calc_you_r, "1x1", "small", OpenCalculator.class, null));
            widgets.add(new WidgetItem("File Manger", R.drawable.file_manager_yr, "1x1", "small", OpenFileManager.class, null));
            widgets.add(new WidgetItem("Instagram", R.drawable.instagram_yr, "1x1", "small", OpenInsta.class, null));
            widgets.add(new WidgetItem("Facebook", R.drawable.facebook_yr, "1x1", "small", OpenFacebook.class, null));
            widgets.add(new WidgetItem("WhatsApp", R.drawable.whatsapp_yr, "1x1", "small", OpenWhatsapp.class, null));
            widgets.add(new WidgetItem("Snapchat", R.drawable.snapchat_yr, "1x1", "small", OpenSnapchat.class, null));
            widgets.add(new WidgetItem("TikTok", R.drawable.tiktok_yr, "1x1", "small", OpenTikTok.class, null));
            widgets.add(new WidgetItem("Telegram", R.drawable.telegram_n_yr, "1x1", "small", OpenTelegram.class, null));
            widgets.add(new WidgetItem("Twitter (X)", R.drawable.x_y_r, "1x1", "small", OpenX.class, null));
            widgets.add(new WidgetItem("Threads", R.drawable.threds_r, "1x1", "small", OpenThreads.class, null));
            widgets.add(new WidgetItem("Discord", R.drawable.discord_y_glass, "1x1", "small", OpenDiscord.class, null));
            widgets.add(new WidgetItem("Reddit", R.drawable.reddit_yr, "1x1", "small", OpenReddit.class, null));
            widgets.add(new WidgetItem("YouTube", R.drawable.youtube_y2, "1x1", "small", OpenYoutube.class, null));
            widgets.add(new WidgetItem("Chrome", R.drawable.chrome_r, "1x1", "small", OpenChrome.class, null));
            widgets.add(new WidgetItem("Google", R.drawable.google_r, "1x1", "small", OpenGoogle.class, null));
            widgets.add(new WidgetItem("Gmail", R.drawable.open_email_yr, "1x1", "small", OpenEmail.class, null));
            widgets.add(new WidgetItem("Photos", R.drawable.photos_yr, "1x1", "small", OpenPhotos.class, null));
            widgets.add(new WidgetItem("PlayStore", R.drawable.playstore_yr, "1x1", "small", OpenPlaystore.class, null));
            widgets.add(new WidgetItem("Google Maps", R.drawable.map_yr, "1x1", "small", OpenMap.class, null));
            widgets.add(new WidgetItem("Google Lens", R.drawable.open_lense_r_glass, "1x1", "small", OpenGoogleLense.class, null));
            widgets.add(new WidgetItem("Incognito", R.drawable.open_incog_r_glass, "1x1", "small", OpenIncognito.class, null));
            // The label comes only from the first argument. "Gemini Assistant" is shown for the
            // class OpemGimini, and renaming either one leaves the other unchanged.
            widgets.add(new WidgetItem("Gemini Assistant", R.drawable.open_gem_r_glass, "1x1", "small", OpemGimini.class, null));
            widgets.add(new WidgetItem("ChatGPT", R.drawable.chat_y_r, "1x1", "small", OpenChatgpt.class, null));
            widgets.add(new WidgetItem("Claude", R.drawable.claude_ai_s, "1x1", "small", OpenClaudeAi.class, null));
            widgets.add(new WidgetItem("Grok", R.drawable.grok_r_glass, "1x1", "small", OpenGrok.class, null));
            widgets.add(new WidgetItem("Perplexity", R.drawable.perplex_r_glass, "1x1", "small", OpenPerplexity.class, null));
            widgets.add(new WidgetItem("DeepSeek", R.drawable.deepseek_y_r_glass, "1x1", "small", OpenDeepSeek.class, null));
            widgets.add(new WidgetItem("Copilot", R.drawable.copilot_y_r_glass, "1x1", "small", OpenCopilot.class, null));
            widgets.add(new WidgetItem("Netflix", R.drawable.netflix_r, "1x1", "small", OpenNetflix.class, null));
            widgets.add(new WidgetItem("Spotify", R.drawable.spotify_yr, "1x1", "small", OpenSpotify.class, null));
            widgets.add(new WidgetItem("VLC", R.drawable.vlc_yr, "1x1", "small", OpenVLC.class, null));
            widgets.add(new WidgetItem("MXPlayer", R.drawable.mx_player_r, "1x1", "small", OpenMXPlayer.class, null));
            // Amazon closes the Apps list and is the only entry here built with the seven-argument
            // form, passing true. The same pattern of true on the final entry recurs in Contacts,
            // Notes & Lists, AI, Battery, Quotes & Facts, Personalization, Weather and Focus.
            widgets.add(new WidgetItem("Amazon", R.drawable.amazon_r_glass, "1x1", "small", OpenAmazon.class, null, true));
        } else if (category.equals("Quick Settings")) {
            // Quick Panel and Quick Panel 2 are separate classes, QuickSettingsWidget and
            // QuickSettingsWidget2, each with its own preview drawable.
            widgets.add(new WidgetItem("Quick Panel", R.drawable.quick_settings_widget_preview_glass, "2x2", "mid", QuickSettingsWidget.class, null));
            widgets.add(new WidgetItem("Quick Panel 2", R.drawable.quick_settings_widget2_preview_glass, "2x2", "mid", QuickSettingsWidget2.class, null));
            // Flashlight passes true in the middle of the list, so the trailing flag is not tied
            // to the last position. Dark Mode at the end also passes it, giving this category two
            // flagged entries. TorchWidge here and TorchWidget four entries later are different
            // classes from different packages: this one is 2x2/mid and the other is 1x1/small.
            widgets.add(new WidgetItem("Flashlight", R.drawable.torch_widget_glass, "2x2", "mid", TorchWidge.class, null, true));
            // From here to the end of the branch, every entry is a one-cell toggle using the
            // six-argument form, until Dark Mode switches to seven arguments.
            widgets.add(new WidgetItem("Mobile Data", R.drawable.mobile_data_fr_glass, "1x1", "small", MobileDataWidgetProvider.class, null));
            widgets.add(new WidgetItem("Bluetooth", R.drawable.bluetooth_fr_glass, "1x1", "small", BluetoothWidgetProvider.class, null));
            widgets.add(new WidgetItem("Wi-Fi", R.drawable.ic_wifi_off_r_glass, "1x1", "small", WifiWidgetProvider.class, null));
            widgets.add(new WidgetItem("Torch", R.drawable.flashlight_off_r_glass, "1x1", "small", TorchWidget.class, null));
            widgets.add(new WidgetItem("Auto Rotate", R.drawable.auto_rotate_off_fr_glass, "1x1", "small", AutoRotateWidget.class, null));
            widgets.add(new WidgetItem("Airplane Mode", R.drawable.ic_airplane_off_fr_glass, "1x1", "small", AirplaneModeWidgetProvider.class, null));
            widgets.add(new WidgetItem("Hotspot", R.drawable.hotspot_off_fr_glass, "1x1", "small", HotspotWidgetProvider.class, null));
            widgets.add(new WidgetItem("DND", R.drawable.dnd_off_fr_glass, "1x1", "small", DNDWidget.class, null));
            widgets.add(new WidgetItem("Location", R.drawable.location_off_fr_glass, "1x1", "small", LocationWidget.class, null));
            widgets.add(new WidgetItem("Vibrate", R.drawable.vibrate_off_r_glass, "1x1", "small", VibrateWidget.class, null));
            widgets.add(new WidgetItem("Dark Mode", R.drawable.dark_mode_glass, "1x1", "small", DarkModeWidgetProvider.class, null, true));
        } else if (category.equals("Sound Settings")) {
            widgets.add(new WidgetItem("Sound Mode", R.drawable.sound_mode_s_glass, "2x2", "mid", SoundModeWidgetSquare.class, null));
            widgets.add(new WidgetItem("Volume", R.drawable.volume_widget_r_preview_glass, "2x2", "mid", VolumeWidget.class, null));
        } else if (category.equals("World Clock")) {
            widgets.add(new WidgetItem("City Pills", R.drawable.world_clock_glass, "2x2", "mid", WorldClockWidget.class, null));
            widgets.add(new WidgetItem("City List", R.drawable.world_clock_widget, "2x2", "mid", WorldClockWidget4.class, null));
            widgets.add(new WidgetItem("Analog World", R.drawable.world_clock4, "2x2", "mid", WorldClockWidget6.class, null));
            widgets.add(new WidgetItem("Square World", R.drawable.world_clock5, "2x2", "mid", WorldClockWidget5.class, null));
        } else if (category.equals("Search & Google")) {
            widgets.add(new WidgetItem("Search Box", R.drawable.search_mix_box_glass, "2x2", "mid", SearchBox.class, null));
            // "Ask AI" uses SearchBox2 with the same label, drawable, size and class as the second
            // entry of the AI branch. One widget class can therefore appear in two categories, and
            // a change to one line does not carry over to the other.
            widgets.add(new WidgetItem("Ask AI", R.drawable.search_mix2_glass, "2x2", "mid", SearchBox2.class, null));
            // Gemini Search uses SearchGeminiIncog from the search package. AI Combo in the AI
            // branch uses SearchGeminiIncog3 from search_res; they are separate classes.
            widgets.add(new WidgetItem("Gemini Search", R.drawable.search_you_gem_glass, "2x2", "mid", SearchGeminiIncog.class, null));
            widgets.add(new WidgetItem("Search Grid", R.drawable.search_you_2_glass, "2x2", "mid", SearchIncGemLen.class, null));
        } else if (category.equals("Shortcuts")) {
            widgets.add(new WidgetItem("Bookmark List", R.drawable.bookmark_glass, "2x2", "mid", BookmarkListWidget.class, null));
            widgets.add(new WidgetItem("Custom App", R.drawable.custom_app_s, "2x2", "mid", NameWidgetWithCustomAppLauncher.class, null));
            // Social Apps is "4x2" with "large", while Wide Dial in Analog Clock is "4x2" with
            // "mid". The size class is given per entry and is not derived from the size string, so
            // changing one does not change the other.
            widgets.add(new WidgetItem("Social Apps", R.drawable.social_apps_glass, "4x2", "large", SocialIconsWidget.class, null, true));
            widgets.add(new WidgetItem("Google Apps", R.drawable.google_apps_glass, "2x2", "mid", GoogleIconsWidget.class, null));
            widgets.add(new WidgetItem("AI Apps", R.drawable.ai_apps_glass, "2x2", "mid", AIIconsWidget.class, null));
        } else if (category.equals("Digital Clock")) {
            widgets.add(new WidgetItem("Time Stack", R.drawable.digi_clock_9_glass, "2x2", "mid", DayTimeDigiClock.class, null));
            widgets.add(new WidgetItem("Italic Digits", R.drawable.new_clock_digi_glass, "2x2", "mid", NewClockDigi.class, null));
            widgets.add(new WidgetItem("Time & Date", R.drawable.cal_01_y_glass, "2x2", "mid", Calander01Widget.class, null));
            widgets.add(new WidgetItem("LCD Digits", R.drawable.digi_ana_new_glass, "2x2", "mid", DigitalAnalogNew.class, null));
            // The ShapeClockYou variants are listed in the order 5, 4, 7, 6, then 3, 2 and the
            // unnumbered class further down. The suffix says nothing about list position.
            widgets.add(new WidgetItem("Outline Digits", R.drawable.shape_clock_yf5_glass, "2x2", "mid", ShapeClockYou5.class, null));
            widgets.add(new WidgetItem("Block Digits", R.drawable.shape_clock_yf4_glass, "2x2", "mid", ShapeClockYou4.class, null));
            widgets.add(new WidgetItem("Boxed Digits", R.drawable.shape_clock_yf7_glass, "2x2", "mid", ShapeClockYou7.class, null));
            widgets.add(new WidgetItem("Pixel Digits", R.drawable.shape_clock_yf6_glass, "2x2", "mid", ShapeClockYou6.class, null));
            widgets.add(new WidgetItem("Serif Digits", R.drawable.digi_clock_10, "2x2", "mid", NewClockDigi9.class, null));
            widgets.add(new WidgetItem("Line Art", R.drawable.shape_clock_yf3_glass, "2x2", "mid", ShapeClockYou3.class, null));
            widgets.add(new WidgetItem("Maze Digits", R.drawable.shape_clock_yf2_glass, "2x2", "mid", ShapeClockYou2.class, null));
            widgets.add(new WidgetItem("Bold Digits", R.drawable.shape_clock_yf_glass, "2x2", "mid", ShapeClockYou.class, null));
            // Clock Mini is the only single-cell entry in this category. Its size string and size
            // class follow the "1x1"/"small" pairing used by all single-cell entries.
            widgets.add(new WidgetItem("Clock Mini", R.drawable.click_mini, "1x1", "small", ClockMini.class, null));
            widgets.add(new WidgetItem("Day Progress", R.drawable.day_progress, "2x2", "mid", DayProgressWidget.class, null));
        } else if (category.equals("Analog Clock")) {
            widgets.add(new WidgetItem("Classic Analog", R.drawable.ana_6_bg_glass, "2x2", "mid", Analog6Widget.class, null));
            widgets.add(new WidgetItem("Square Dial", R.drawable.analog_widget_5_main_info_glass, "2x2", "mid", Analog5Widget.class, null));
            // Wide Dial is this category's only wide entry and its only flagged one, passing true
            // in the middle of the list. Its 4x2 size string sits with size class "mid".
            widgets.add(new WidgetItem("Wide Dial", R.drawable.analog_clock_l, "4x2", "mid", AnalogClockLargeR.class, null, true));
            widgets.add(new WidgetItem("Ring Date", R.drawable.analog_widget_4_main_info_glass, "2x2", "mid", Analog4Widget.class, null));
            widgets.add(new WidgetItem("Dial Date", R.drawable.ana_9_glass, "2x2", "mid", Analog9Widget.class, null));
            widgets.add(new WidgetItem("Ring Dial", R.drawable.analog7_widget_m, "2x2", "mid", Analog7Widget.class, null));
            widgets.add(new WidgetItem("Minimal Clock", R.drawable.analog8_widget_m_glass, "2x2", "mid", Analog8Widget.class, null));
            widgets.add(new WidgetItem("Big Digits", R.drawable.analog12_widget_you_glass, "2x2", "mid", Analog12Widget.class, null));
            widgets.add(new WidgetItem("Bold Numbers", R.drawable.analog_widget_3_main_info_glass, "2x2", "mid", Analog3Widget.class, null));
            widgets.add(new WidgetItem("Dotted Dial", R.drawable.hybrid_clock_1, "2x2", "mid", DigitalHybridClock.class, null));
            widgets.add(new WidgetItem("Ticks Clock", R.drawable.analog_clock_1_glass, "2x2", "mid", Analog1Widget.class, null));
            widgets.add(new WidgetItem("Stacked Digits", R.drawable.analog_widget_2_main_info_glass, "2x2", "mid", Analog2Widget.class, null));
            widgets.add(new WidgetItem("Scallop Clock", R.drawable.digi_ocean_glass, "2x2", "mid", DigitalOceanClock.class, null));
        } else if (category.equals("Folder")) {
            widgets.add(new WidgetItem("Folder 4 Apps", R.drawable.square_folder_s_glass, "2x2", "mid", FolderSquare.class, null, false));
            widgets.add(new WidgetItem("Folder 8 Apps", R.drawable.square_folder_y_glass, "2x2", "mid", FolderWidget.class, null, false));
        } else if (category.equals("Contacts")) {
            widgets.add(new WidgetItem("Contact Card", R.drawable.contact_u_f4_glass, "2x2", "mid", ContactWidgetProvider4.class, "android.permission.READ_CONTACTS"));
            widgets.add(new WidgetItem("Quick Contact", R.drawable.contact_u_f2_glass, "2x2", "mid", ContactWidgetProvider3.class, "android.permission.READ_CONTACTS"));
            widgets.add(new WidgetItem("Call & Message", R.drawable.contact_u_f1_glass, "2x2", "mid", ContactWidgetProvider2.class, "android.permission.READ_CONTACTS"));
            widgets.add(new WidgetItem("Contact Photo", R.drawable.contact_u_f5_glass, "2x2", "mid", ContactWidgetProvider5.class, "android.permission.READ_CONTACTS"));
            // Call Contact and Message Contact use CallWidgetProvider and MessageWidgetProvider,
            // which do not follow the ContactWidgetProvider numbering. They still pass the same
            // permission as the numbered entries.
            widgets.add(new WidgetItem("Call Contact", R.drawable.call_widget_glass, "2x2", "mid", CallWidgetProvider.class, "android.permission.READ_CONTACTS"));
            widgets.add(new WidgetItem("Message Contact", R.drawable.message_widget_glass, "2x2", "mid", MessageWidgetProvider.class, "android.permission.READ_CONTACTS"));
            widgets.add(new WidgetItem("Contact Grid", R.drawable.contact_u_f6_glass, "2x2", "mid", ContactWidgetProvider6.class, "android.permission.READ_CONTACTS", true));
        } else if (category.equals("Notes & Lists")) {
            widgets.add(new WidgetItem("Note", R.drawable.note_main_glass, "2x2", "mid", NoteWidget.class, null));
            widgets.add(new WidgetItem("Quick Note", R.drawable.note_i_glass, "2x2", "mid", StyleNoteWidget.class, null));
            widgets.add(new WidgetItem("Reminders", R.drawable.reminder_s_glass, "2x2", "mid", ReminderWidgetProvider.class, null));
            widgets.add(new WidgetItem("Clipboard", R.drawable.clip_board_glass, "2x2", "mid", ClipBoardListWidget.class, null));
            widgets.add(new WidgetItem("To-Do List", R.drawable.list_glass, "2x2", "mid", TodoListWidgetProvider.class, null, true));
        } else if (category.equals("Screen Time")) {
            // List order by class is Emoji3, Emoji2, ScreenTimeProgressWidget, the unnumbered
            // Emoji, Emoji4, then ScreenTimeWidget. Reordering these lines reorders the returned
            // list.
            widgets.add(new WidgetItem("Usage Bars", R.drawable.progress_greencool4_glass, "2x2", "mid", ScreenTimeWidgetEmoji3.class, "appusage_main_permission"));
            widgets.add(new WidgetItem("Usage Ring", R.drawable.progress_greencool3_glass, "2x2", "mid", ScreenTimeWidgetEmoji2.class, "appusage_main_permission"));
            widgets.add(new WidgetItem("Usage Bar", R.drawable.screen_time_widget_glass, "2x2", "mid", ScreenTimeProgressWidget.class, "appusage_main_permission"));
            widgets.add(new WidgetItem("Usage Circle", R.drawable.progress_greencool_glass, "2x2", "mid", ScreenTimeWidgetEmoji.class, "appusage_main_permission"));
            widgets.add(new WidgetItem("Usage Dots", R.drawable.progress_greencool5_glass, "2x2", "mid", ScreenTimeWidgetEmoji4.class, "appusage_main_permission"));
            widgets.add(new WidgetItem("App Usage", R.drawable.phone_usage_glass, "2x2", "mid", ScreenTimeWidget.class, "appusage_main_permission"));
        } else if (category.equals("AI")) {
            widgets.add(new WidgetItem("AI Combo", R.drawable.chat_all2_glass, "2x2", "mid", SearchGeminiIncog3.class, null));
            widgets.add(new WidgetItem("Ask AI", R.drawable.search_mix2_glass, "2x2", "mid", SearchBox2.class, null));
            // AI Search ends the branch with the flag. Its class, SearchAi, appears in no other
            // category.
            widgets.add(new WidgetItem("AI Search", R.drawable.chat_gpt_only_glass, "2x2", "mid", SearchAi.class, null, true));
        } else if (category.equals("Battery")) {
            widgets.add(new WidgetItem("Battery Bars", R.drawable.battery_emoji_info_glass, "2x2", "mid", BatteryWidgetEmoji.class, null));
            widgets.add(new WidgetItem("Battery Charge Ring", R.drawable.bat_with_data, "2x2", "mid", Battery5.class, null));
            widgets.add(new WidgetItem("Battery Ring", R.drawable.bat_preview_glass, "2x2", "mid", BatteryWidget.class, null));
            widgets.add(new WidgetItem("Battery Icon", R.drawable.bat_2_main_info3_glass, "2x2", "mid", BatteryPercentageWithProgress2.class, null));
            widgets.add(new WidgetItem("Battery Progress Bar", R.drawable.battery_01s_glass, "2x2", "mid", BatteryWidget1.class, null));
            widgets.add(new WidgetItem("Battery Dots", R.drawable.bat_dot_y2_glass, "2x2", "mid", BatteryWidgetDot2.class, null));
            widgets.add(new WidgetItem("Battery Dot Grid", R.drawable.bat_dot_y_glass, "2x2", "mid", BatteryWidgetDot.class, null));
            widgets.add(new WidgetItem("Battery Blocks", R.drawable.bat_5_glass, "2x2", "mid", BatteryWidgetDot5.class, null));
            // BatteryPercentageMini comes from the betttery_res package rather than battery, the
            // package of the other battery entries.
            widgets.add(new WidgetItem("Battery Mini", R.drawable.battery_mini_glass, "1x1", "small", BatteryPercentageMini.class, null, true));
        } else if (category.equals("Quotes & Facts")) {
            widgets.add(new WidgetItem("Tap Quote", R.drawable.tap_quotes_glass, "2x2", "mid", TapQuotas.class, null));
            widgets.add(new WidgetItem("Quote Photo", R.drawable.tap_quotes2_glass, "2x2", "mid", TapQuotas2.class, null));
            widgets.add(new WidgetItem("Daily Quote", R.drawable.quotes_tt_you_glass, "2x2", "mid", QuotesWidget.class, null));
            widgets.add(new WidgetItem("Custom Quotes", R.drawable.custom_q_glass, "2x2", "mid", CustomQuotesWidget.class, null));
            widgets.add(new WidgetItem("Daily Tips", R.drawable.tips_w_glass, "2x2", "mid", DailyTipsWidget.class, null));
            widgets.add(new WidgetItem("Quick Facts", R.drawable.fact_mm_glass, "2x2", "mid", FactsWidget.class, null));
            widgets.add(new WidgetItem("Jokes", R.drawable.jokes_w_glass, "2x2", "mid", JokesWidget.class, null, true));
        } else if (category.equals("Health")) {
            widgets.add(new WidgetItem("Activity Bars", R.drawable.step_calorie_glass, "2x2", "mid", StepCalorieCounterWidget.class, "android.permission.ACTIVITY_RECOGNITION"));
            widgets.add(new WidgetItem("Health Stats", R.drawable.step_calorie2_glass, "2x2", "mid", StepCalorieCounterWidgetLarge.class, "android.permission.ACTIVITY_RECOGNITION"));
            widgets.add(new WidgetItem("Steps Ring", R.drawable.pedometer_main3_glass, "2x2", "mid", StepCounterWidget2.class, "android.permission.ACTIVITY_RECOGNITION"));
            widgets.add(new WidgetItem("Steps Bar", R.drawable.pedometer_main2_glass, "2x2", "mid", StepCounterWidget.class, "android.permission.ACTIVITY_RECOGNITION"));
            widgets.add(new WidgetItem("Steps Dots", R.drawable.pedometer_main5_glass, "2x2", "mid", StepCounterWidget4.class, "android.permission.ACTIVITY_RECOGNITION"));
            // Steps Mini is the only single-cell entry in Health, with the "1x1"/"small" pairing.
            widgets.add(new WidgetItem("Steps Mini", R.drawable.pedometer_mini_glass, "1x1", "small", StepCounterWidgetMini.class, "android.permission.ACTIVITY_RECOGNITION"));
            widgets.add(new WidgetItem("Sleep Score", R.drawable.sleep_quality3_r_glass, "2x2", "mid", SleepQualityWidget3.class, null));
            widgets.add(new WidgetItem("Sleep Ring", R.drawable.sleep_quality2_r_glass, "2x2", "mid", SleepQualityWidget2.class, null));
            widgets.add(new WidgetItem("Sleep Quality", R.drawable.sleep_quality_r_glass, "2x2", "mid", SleepQualityWidget.class, null));
            widgets.add(new WidgetItem("Heart Rate", R.drawable.heart_rate_glass, "2x2", "mid", HeartRateWidget.class, null));
            widgets.add(new WidgetItem("Heart Beat", R.drawable.heart_rate2_glass, "2x2", "mid", HeartRateWidget2.class, null));
            widgets.add(new WidgetItem("Water Glasses", R.drawable.water_widget_glass, "2x2", "mid", WaterIntakeWidget.class, null));
            // This entry has the same label and preview drawable as the one above. Only the widget
            // class, WaterIntakeWidget3 rather than WaterIntakeWidget, tells them apart, and it is
            // listed before WaterIntakeWidget2.
            widgets.add(new WidgetItem("Water Glasses", R.drawable.water_widget_glass, "2x2", "mid", WaterIntakeWidget3.class, null));
            widgets.add(new WidgetItem("Water Ring", R.drawable.water_widget2_glass, "2x2", "mid", WaterIntakeWidget2.class, null));
        } else if (category.equals("Photos")) {
            widgets.add(new WidgetItem("Circle", R.drawable.photo_1_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Rounded Square", R.drawable.photo_2_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Petals", R.drawable.photo_3_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Blob", R.drawable.photo_4_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Square", R.drawable.photo_5_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Slant Pill", R.drawable.photo_6_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Hexagon", R.drawable.photo_7_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Scallop", R.drawable.photo_8_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Daisy", R.drawable.photo_9_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Flower", R.drawable.photo_10_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Clover", R.drawable.photo_11_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Leaf", R.drawable.photo_12_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Pebble", R.drawable.photo_13_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Heart", R.drawable.photo_14_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Arch", R.drawable.photo_15_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Peanut", R.drawable.photo_16_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Cloud", R.drawable.photo_17_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Quatrefoil", R.drawable.photo_18_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Soft Square", R.drawable.photo_19_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Blossom", R.drawable.photo_20_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Sunflower", R.drawable.photo_21_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Star", R.drawable.photo_22_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Burst", R.drawable.photo_23_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Pentagon", R.drawable.photo_24_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Cushion", R.drawable.photo_25_glass, "2x2", "mid", PhotoCustom.class, null));
            widgets.add(new WidgetItem("Squircle", R.drawable.photo_28_glass, "2x2", "mid", PhotoCustom.class, null));
        } else if (category.equals("Personalization")) {
            widgets.add(new WidgetItem("Photo Card", R.drawable.photos_test2_glass, "2x2", "mid", PhotoWidgetName2.class, null));
            widgets.add(new WidgetItem("Photo Name", R.drawable.photos_test_glass, "2x2", "mid", PhotoWidgetName.class, null));
            widgets.add(new WidgetItem("Love Frame", R.drawable.ph_2_glass, "2x2", "mid", PhotoLoveSquare.class, null, true));
        } else if (category.equals("Music")) {
            widgets.add(new WidgetItem("Music Player", R.drawable.ms_simple_glass, "2x2", "mid", MusicSimple.class, "music_main_permission"));
            widgets.add(new WidgetItem("Music Disk", R.drawable.ms_disk_glass, "2x2", "mid", MusicDisk.class, "music_main_permission"));
            widgets.add(new WidgetItem("Music Controls", R.drawable.ms_simple_2_glass, "2x2", "mid", MusicSimple2.class, "music_main_permission"));
            widgets.add(new WidgetItem("Now Playing", R.drawable.ms_small_glass, "2x2", "mid", MusicSmall.class, "music_main_permission"));
        } else if (category.equals("Earbuds")) {
            widgets.add(new WidgetItem("Earbuds Icon", R.drawable.ear_buds_main_c_glass, "2x2", "mid", EarBudsBattery.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Dashed Ring", R.drawable.ear_buds_main_c4_glass, "2x2", "mid", EarBudsBattery4.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Earbuds Bar", R.drawable.ear_buds_main_c6_glass, "2x2", "mid", EarBudsBattery6.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Earbuds Connect", R.drawable.ear_buds_main_c3_glass, "2x2", "mid", EarBudsBattery3.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Earbuds Dots", R.drawable.ear_buds_main_c5_glass, "2x2", "mid", EarBudsBattery5.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Earbuds Progress", R.drawable.ear_buds_main_c2_glass, "2x2", "mid", EarBudsBattery2.class, "android.permission.BLUETOOTH_CONNECT"));
            widgets.add(new WidgetItem("Earbuds Ring", R.drawable.ear_buds_main_c7_glass, "2x2", "mid", EarBudsBattery7.class, "android.permission.BLUETOOTH_CONNECT"));
            // Earbuds Mini is the only 1x1/small entry in this category. It carries the same
            // permission as the square entries.
            widgets.add(new WidgetItem("Earbuds Mini", R.drawable.ear_buds_main_c8_glass, "1x1", "small", EarBudsBatteryMini.class, "android.permission.BLUETOOTH_CONNECT"));
        } else if (category.equals("Compass")) {
            widgets.add(new WidgetItem("Compass Dial", R.drawable.compass_big_info, "2x2", "mid", CompassWidgetLarge.class, null));
            widgets.add(new WidgetItem("Ring Compass", R.drawable.compass_big_info2_glass, "2x2", "mid", CompassWidgetLarge2.class, null));
            widgets.add(new WidgetItem("Degrees Compass", R.drawable.compass_big_info3_glass, "2x2", "mid", CompassWidgetLarge3.class, null));
            widgets.add(new WidgetItem("Simple Compass", R.drawable.compass_big_info4_glass, "2x2", "mid", CompassWidgetLarge4.class, null));
        } else if (category.equals("Weather")) {
            widgets.add(new WidgetItem("Weather Shape", R.drawable.weather_7_glass, "2x2", "mid", SimpleWeatherShape.class, null));
            widgets.add(new WidgetItem("Weather Time", R.drawable.weather_provider_2_glass, "2x2", "mid", WeatherWidgetProvider2.class, null));
            widgets.add(new WidgetItem("City Weather", R.drawable.location_and_weather2_glass, "2x2", "mid", LocationAndWeatherWidget2.class, null));
            widgets.add(new WidgetItem("Weather Clock", R.drawable.weather_0_glass, "2x2", "mid", WeatherWidgetProvider.class, null));
            widgets.add(new WidgetItem("3-Day Forecast", R.drawable.three_day_weather_glass, "2x2", "mid", ThreeDayWeatherWidget.class, null));
            widgets.add(new WidgetItem("Wind Speed & Direction", R.drawable.wind_speed_widget_glass, "2x2", "mid", WindSpeedProvider.class, null));
            // Sun Times here uses SunTimesProvider2. The flagged last entry, Sunrise & Sunset,
            // uses SunTimesProvider, so the catalog has two sun-time entries with different
            // classes.
            widgets.add(new WidgetItem("Sun Times", R.drawable.weather_16_glass, "2x2", "mid", SunTimesProvider2.class, null));
            widgets.add(new WidgetItem("Moon Times", R.drawable.moontime_widget_glass, "2x2", "mid", MoonTimesProvider.class, null));
            widgets.add(new WidgetItem("Weather Simple", R.drawable.weather_2_glass, "2x2", "mid", WeatherSimpleProvider.class, null));
            widgets.add(new WidgetItem("Moon Phase", R.drawable.moon_phase_r2_glass, "2x2", "mid", MoonPhaseIconWidget.class, null));
            widgets.add(new WidgetItem("Humidity", R.drawable.humidity_widget_glass, "2x2", "mid", HumidityWidget.class, null));
            widgets.add(new WidgetItem("UV", R.drawable.uv_widget_glass, "2x2", "mid", UVWidget.class, null));
            widgets.add(new WidgetItem("Air Quality", R.drawable.air_quality_widget_glass, "2x2", "mid", AirQualityWidget.class, null));
            widgets.add(new WidgetItem("Visibility", R.drawable.visibilityr_glass, "2x2", "mid", VisibilityWidget.class, null));
            widgets.add(new WidgetItem("Sunrise & Sunset", R.drawable.sun_time_glass, "2x2", "mid", SunTimesProvider.class, null, true));
        } else if (category.equals("Calendar")) {
            widgets.add(new WidgetItem("All Info", R.drawable.all_info_widget_glass, "2x2", "mid", AllinfoWidget.class, null));
            widgets.add(new WidgetItem("Big Date", R.drawable.clock_n4_glass, "2x2", "mid", ClockNTrans4.class, null));
            widgets.add(new WidgetItem("Big Weekday", R.drawable.cal_04_y_glass, "2x2", "mid", ClockNTrans3.class, null));
            widgets.add(new WidgetItem("Big Time", R.drawable.calender_n11_glass, "2x2", "mid", CalenderNTrans9.class, null));
            widgets.add(new WidgetItem("Flip Date", R.drawable.calender_n10_glass, "2x2", "mid", CalenderNTrans10.class, null));
            // Month Calendar uses CalendarWidgetProvider. It is the one entry here whose class
            // comes from the calender package without the ClockNTrans, CalenderNTrans or
            // count/progress naming.
            widgets.add(new WidgetItem("Month Calendar", R.drawable.calc_full_y_glass, "2x2", "mid", CalendarWidgetProvider.class, null));
            widgets.add(new WidgetItem("Script Day", R.drawable.clock_n8_glass, "2x2", "mid", ClockNTrans6.class, null));
            widgets.add(new WidgetItem("Day Stack", R.drawable.cal_02_y_glass, "2x2", "mid", ClockNTrans.class, null));
            widgets.add(new WidgetItem("Hours Count", R.drawable.hour_count_glass, "2x2", "mid", HoursCountWidget.class, null));
            widgets.add(new WidgetItem("Days Count", R.drawable.days_count_glass, "2x2", "mid", MonthDaysCountWidget.class, null));
            widgets.add(new WidgetItem("Clock & Date", R.drawable.clock_cal_widget_glass, "2x2", "mid", ClockCalWidget2.class, null));
            widgets.add(new WidgetItem("Date Card", R.drawable.clock_n10_glass, "2x2", "mid", ClockNTrans8.class, null));
            widgets.add(new WidgetItem("Year Progress", R.drawable.year_progress_glass, "2x2", "mid", YearProgress.class, null));
            widgets.add(new WidgetItem("Month Progress", R.drawable.month_progress, "2x2", "mid", MonthProgressWidget.class, null));
        } else if (category.equals("Device Info")) {
            widgets.add(new WidgetItem("Memory Ring", R.drawable.ram_widget_s_glass, "2x2", "mid", RamWidgetS.class, null));
            widgets.add(new WidgetItem("Storage Ring", R.drawable.rom_widget_s_glass, "2x2", "mid", RomWidgetS.class, null));
            widgets.add(new WidgetItem("Memory Dots", R.drawable.ram_widget_s2_glass, "2x2", "mid", RamWidgetS2.class, null));
            widgets.add(new WidgetItem("Storage Dots", R.drawable.rom_widget_s2_glass, "2x2", "mid", RomWidgetS2.class, null));
        } else if (category.equals("Events")) {
            widgets.add(new WidgetItem("Event Counter", R.drawable.event_s_glass, "2x2", "mid", EventWidget2.class, "android.permission.POST_NOTIFICATIONS"));
            widgets.add(new WidgetItem("Age Tracker", R.drawable.age_widget_glass, "2x2", "mid", AgeTrackerWidgetProvider.class, null));
        } else if (category.equals("Focus")) {
            widgets.add(new WidgetItem("Stopwatch", R.drawable.stopwatch_widget_r_glass, "2x2", "mid", StopWatchWidget.class, null));
            widgets.add(new WidgetItem("Pomodoro", R.drawable.pomodoro_widget_r_glass, "2x2", "mid", PomodoroWidget.class, null));
            widgets.add(new WidgetItem("Habit Grid", R.drawable.habit_widget_r_glass, "2x2", "mid", HabitWidget.class, null, true));
        }
        // Every non-null key reaches this return, matched or not. Each branch adds at least two
        // entries (Sound Settings, Folder and Events have exactly two), so an empty result always
        // means the key was null or matched no branch.
        return widgets;
    }

    /**
     * Overrides the base fragment's loading method with a raw ArrayList return type. Its elements
     * are always WidgetItem objects, because getCategoryWidgets is the only source of the list.
     */
    @Override
    public final ArrayList loadWidgets() {
        // Uses the inherited tabKey as the category name, so it has to equal one of the branch
        // strings exactly. A null or unknown tabKey gives an empty list. The result reflects
        // tabKey as it is at the moment of the call, and each call builds a new list.
        return getCategoryWidgets(this.tabKey);
    }
}
