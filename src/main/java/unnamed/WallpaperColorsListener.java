/*
 * Reacts to wallpaper colour changes reported by WallpaperManager by asking many home-screen
 * widget classes to redraw, each through its own static method that takes a Context. The listener
 * keeps the accessibility service it was built with and gets the application context from it for
 * every call. Each callback first asks WidgetPlacementTracker.hasEverRun. When that is true it
 * only calls scheduleRefresh and returns; otherwise it runs HintBlurWidgetProvider.updateWidgets
 * and then a long fixed sequence of per-class calls. Neither the colours nor the which mask is
 * read, so every change takes the same path, and since nothing catches exceptions, one failing
 * call stops every later one.
 */
package unnamed;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.util.Log;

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
import com.renroza.liquidglass.widgets.componants.apps_res.ClockWidgetsR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpemGiminiR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenAmazonR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatGptVoiceR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCalculatorR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCalendarR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCameraR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatgptR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChromeR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenClaudeAiR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenContactR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCopilotR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDeepSeekR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDialR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDiscordR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenEmailR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenFacebookR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenFileManagerR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGalleryR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleLenseR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGrokR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenIncognitoR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenInstaR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMXPlayerR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMapR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMessageR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenNetflixR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPerplexityR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPhotosR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPlaystoreR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenRedditR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSettingR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSnapchatR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSpotifyR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenTelegramR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenThreadsR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenTikTokR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenVLCR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenWhatsappR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenXR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenYoutubeR;
import com.renroza.liquidglass.widgets.componants.battery.Battery5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryPercentageWithProgress2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget1;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetR;
import com.renroza.liquidglass.widgets.componants.betttery_res.Battery5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMini;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMiniR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageWithProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgressR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidget1R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDotR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWithClockRV;
import com.renroza.liquidglass.widgets.componants.betttery_res.ClockWithR;
import com.renroza.liquidglass.widgets.componants.calender.AnalogDateWidget;
import com.renroza.liquidglass.widgets.componants.calender.AnalogTimeWidget;
import com.renroza.liquidglass.widgets.componants.calender.Calander01Widget;
import com.renroza.liquidglass.widgets.componants.calender.Calander01WidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalanderVerticleWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.CalendarClockWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderOval;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTransR;
import com.renroza.liquidglass.widgets.componants.calender.DateWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalender2R;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalender3R;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalenderR;
import com.renroza.liquidglass.widgets.componants.calender.YearProgress;
import com.renroza.liquidglass.widgets.componants.calender.YearProgressR;
import com.renroza.liquidglass.widgets.componants.calender.YearsDaysCountR;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkWidgetLongR;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidget;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ContactNameWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2R;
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
import com.renroza.liquidglass.widgets.componants.creative.DataUsageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget;
import com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;
import com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamWidget;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.RomWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidget;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.StorageWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncherR;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget2;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClock3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClockWidgetBarR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.Analog13WidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMiniR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi10;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi11;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi4;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi7;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi8;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9R;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigiR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYouR;
import com.renroza.liquidglass.widgets.componants.digital_clock.TimeWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget5;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget6;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryLongR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMini;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMiniR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOval2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOvalR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryR;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidgetR;
import com.renroza.liquidglass.widgets.componants.search.SearchAi;
import com.renroza.liquidglass.widgets.componants.search.SearchBox;
import com.renroza.liquidglass.widgets.componants.search.SearchBox2;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncog;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncogR;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLen;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLenR;
import com.renroza.liquidglass.widgets.componants.search_res.AiChatOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiClaudeOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiCopilotOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiGrockOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar2R;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar3R;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar4R;
import com.renroza.liquidglass.widgets.componants.search_res.AiperplexOval;
import com.renroza.liquidglass.widgets.componants.search_res.ChatGPTAskWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.CloudeAskWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.CromeOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GaminiOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleAlllargeR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleDocsOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleDriveOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleMapsOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleSheetOval;
import com.renroza.liquidglass.widgets.componants.search_res.GpayOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.MailOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.PhotoOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.PlaystoreOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchAiR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar1R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar2R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar4R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar5R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar6R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar7R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar8R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar9R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBox2R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBoxR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3;
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.YoutubeOvalR;
import com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.DNDWidget;
import com.renroza.liquidglass.widgets.componants.small_system.DarkModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.LocationWidget;
import com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.SoundModeWidgetSquare;
import com.renroza.liquidglass.widgets.componants.small_system.TorchWidget;
import com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneModeWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.AutoRotateWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.LocationWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.RotateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget2;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetSquareR;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidge;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgeR;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2R;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotasR;
import com.renroza.liquidglass.widgets.componants.weather.AirQualityWidget;
import com.renroza.liquidglass.widgets.componants.weather.MoonPhaseIconWidget;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather.ThreeDayWeatherWidget;
import com.renroza.liquidglass.widgets.componants.weather.UVWidget;
import com.renroza.liquidglass.widgets.componants.weather.VisibilityWidget;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.AirQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2R;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonPhaseIconWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.ThreeDayWeatherWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.UVWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.VisibilityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL3;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL4;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLargeR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLong;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOval2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherSimpleProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WindSpeedProviderR;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.services.WallpaperChangeReceiver;

/**
 * Implementation of [WallpaperManager.OnColorsChangedListener].
 *
 * When the wallpaper colours change, either schedules a live-glass refresh or
 * refreshes every widget so that it picks up the new wallpaper.
 */
public final class WallpaperColorsListener
        implements WallpaperManager.OnColorsChangedListener {

    /**
     * Set once by the constructor and read on every callback; each refresh call below gets its
     * context through this field. If it is null when the system delivers a colour change, the
     * first getApplicationContext call in onColorsChanged throws NullPointerException before any
     * widget is reached.
     */
    public final GlassAccessibilityService accessibilityService;

    /**
     * @param accessibilityService Service whose application context is passed to the widget refreshes.
     */
    public WallpaperColorsListener(GlassAccessibilityService accessibilityService) {
        // The reference is stored as given, with no check, so the caller must pass a live service.
        // Both branches of onColorsChanged dereference it before doing anything else, so the
        // listener cannot work without it.
        this.accessibilityService = accessibilityService;
    }

    /**
     * Called by the system when wallpaper colors change.
     *
     * @param colors New wallpaper colours — unused.
     * @param which  Bitmask of which wallpaper destinations changed.
     */
    @Override
    public void onColorsChanged(
            WallpaperColors colors,
            int which
    ) {
        GlassAccessibilityService service = GlassAccessibilityService.instance;
        // Written on every callback, before the branch is chosen, under the same tag as the
        // live-glass message below. Filtering the log by that tag shows whether a change was seen,
        // and the presence or absence of the second message shows which path it took.
        Log.d("GlassA11yService", "Wallpaper colors changed — showing update hint on all widgets");
        int receiverState = WallpaperChangeReceiver.NONE;

        // Live-glass setup: only schedule a refresh.
        if (WidgetPlacementTracker.hasEverRun(accessibilityService.getApplicationContext())) {
            // Logged only when the tracker reports an earlier run; when this message does not
            // follow the first one, the full per-class sequence ran instead.
            Log.d("GlassA11yService", "Wallpaper colours changed — live-glass setup, refresh only");
            // WidgetPlacementTracker has no import, so it resolves from this file's own package.
            // It receives only the application context, so nothing about the new colours or about
            // which wallpaper changed reaches it from here.
            WidgetPlacementTracker.scheduleRefresh(accessibilityService.getApplicationContext());
            // Returning here skips every call below, HintBlurWidgetProvider included, so a widget
            // class added only to the sequence below is not refreshed on this path. hasEverRun is
            // asked again on each callback, so the path taken can change from one colour change to
            // the next if its answer changes.
            return;
        }

        // Otherwise refresh every widget type individually.
        HintBlurWidgetProvider.updateWidgets(accessibilityService.getApplicationContext());
        // From here to the end each line is an independent static call. No return value is used
        // and all calls receive the same application context, so the only link between lines is
        // the order in which they start. Whatever a call does before returning is finished before
        // the next line begins; work it hands to another thread or a scheduler may finish later.
        BatteryPercentageWithProgress2.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Imported from betttery_res, while the line above comes from battery. The two packages
        // hold the plain and R-suffixed forms of many battery classes, and each form is a separate
        // class, so both calls are needed for both kinds of widget to be reached.
        BatteryPercentageWithProgress2R.refreshBatteryHintWidgets(accessibilityService.getApplicationContext());
        // The earbuds classes, plain and R-suffixed alike, are all imported from the single
        // earbuds package, unlike the battery and launcher classes, whose R forms sit in separate
        // _res packages.
        EarBudsBattery.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Entry names differ from class to class, here scheduleHintBlur against refreshAllWidgets
        // one line up. When adding a call, copy the exact static method the target class declares;
        // a name the class lacks fails at compile time rather than being skipped at run time.
        EarBudsBatteryR.scheduleHintBlur(accessibilityService.getApplicationContext());
        // The 3 class runs before the 2 class, and their R forms follow in the order 2R then 3R.
        // The numbers in the class names set nothing; only the line position decides when each
        // class is reached.
        EarBudsBattery3.updateAllWidgets(accessibilityService.getApplicationContext());
        // Each line calls getApplicationContext again instead of using a local variable. On
        // Android that returns the same process-wide application object each time, so the
        // repetition does not change what each class receives.
        EarBudsBattery2.updateAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery2R.updateHintWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery3R.updateAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery4R.updateAllWidgets(accessibilityService.getApplicationContext());
        // From the 4 pair through the mini pair, each R form comes directly before its plain
        // partner, so a new numbered earbuds pair fits this stretch as R then plain.
        EarBudsBattery4.refreshAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery5R.refreshHintBlur(accessibilityService.getApplicationContext());
        EarBudsBattery5.refreshAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery6R.updateAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery6.refreshHintBlur(accessibilityService.getApplicationContext());
        // The R and plain 7 classes expose the same name, refreshWidgets. Because they are
        // different classes, each line still reaches only its own class's static method.
        EarBudsBattery7R.refreshWidgets(accessibilityService.getApplicationContext());
        EarBudsBattery7.refreshWidgets(accessibilityService.getApplicationContext());
        EarBudsBatteryMiniR.refreshHintBlur(accessibilityService.getApplicationContext());
        EarBudsBatteryMini.refreshWidgets(accessibilityService.getApplicationContext());
        // The oval earbuds lines and the long earbuds line after them all call R-suffixed classes,
        // and they close the earbuds stretch.
        EarBudsBatteryOvalR.updateWidgets(accessibilityService.getApplicationContext());
        EarBudsBatteryOval2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        EarBudsBatteryLongR.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Both mini percentage classes are imported from betttery_res, so a class without the R
        // suffix is not necessarily from the battery package; the import, not the name, tells
        // where each class lives.
        BatteryPercentageMiniR.refreshAll(accessibilityService.getApplicationContext());
        BatteryPercentageMini.refreshAll(accessibilityService.getApplicationContext());
        // Start of the launcher stretch, built from the apps and apps_res packages. The plain apps
        // classes run from the next line to the calculator line, a few battery lines follow, and
        // the apps_res R forms then come as a second run. This first line is the one R form placed
        // beside its plain partner instead of in that later run.
        OpenAmazonR.refreshWidgets(accessibilityService.getApplicationContext());
        OpenAmazon.refreshHintWidgets(accessibilityService.getApplicationContext());
        OpenCalendar.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenCamera.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenChatgpt.refreshHintWidgets(accessibilityService.getApplicationContext());
        // The class on this line and the one on the next have no import, so Java resolves them
        // from this file's own package rather than from apps, even though they sit inside the apps
        // run.
        OpenChatGptAiWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        ChatGptVoiceWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        OpemGimini.refreshHintWidgets(accessibilityService.getApplicationContext());
        OpenChrome.refreshHintWidgets(accessibilityService.getApplicationContext());
        // ClockWidgets is imported from apps, not from either clock package, which is why it
        // appears in this launcher run. Its apps_res form is called in the second run, in a
        // different relative position.
        ClockWidgets.refreshHintWidgets(accessibilityService.getApplicationContext());
        OpenContact.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenCopilot.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenDeepSeek.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenDial.refreshAll(accessibilityService.getApplicationContext());
        OpenDiscord.refreshAll(accessibilityService.getApplicationContext());
        OpenEmail.refreshAll(accessibilityService.getApplicationContext());
        // From here on, several launcher classes use an entry named after themselves instead of a
        // shared name such as refreshAll. The calls still follow the same pattern of one static
        // method taking the application context.
        OpenFacebook.refreshFacebookWidgets(accessibilityService.getApplicationContext());
        OpenFileManager.refreshFileManagerWidgets(accessibilityService.getApplicationContext());
        OpenGallery.refreshGalleryWidgets(accessibilityService.getApplicationContext());
        OpenGoogle.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenGoogleLense.updateAllWidgets(accessibilityService.getApplicationContext());
        // OpenMap sits out of alphabetical order. The sequence is not sorted, so position means
        // nothing beyond when each class is reached, and the second run keeps the map line in the
        // same relative place.
        OpenMap.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenGrok.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenIncognito.refreshAll(accessibilityService.getApplicationContext());
        OpenInsta.refreshAll(accessibilityService.getApplicationContext());
        OpenMessage.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenMXPlayer.refreshAll(accessibilityService.getApplicationContext());
        OpenNetflix.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenPerplexity.refreshHintWidgets(accessibilityService.getApplicationContext());
        OpenPhotos.refreshHintWidgets(accessibilityService.getApplicationContext());
        OpenPlaystore.refreshHintWidgets(accessibilityService.getApplicationContext());
        // The next three launcher classes are reached through updateHintWidgets, while their
        // apps_res forms in the second run use refreshAll or refreshAllWidgets, so the two forms
        // of one launcher need not share an entry name.
        OpenReddit.updateHintWidgets(accessibilityService.getApplicationContext());
        OpenSetting.updateHintWidgets(accessibilityService.getApplicationContext());
        OpenSnapchat.updateHintWidgets(accessibilityService.getApplicationContext());
        OpenSpotify.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenTelegram.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenThreads.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenTikTok.refreshTikTokWidgets(accessibilityService.getApplicationContext());
        OpenX.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenVLC.refreshVlcWidgets(accessibilityService.getApplicationContext());
        OpenWhatsapp.refreshWhatsappWidgets(accessibilityService.getApplicationContext());
        OpenYoutube.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenClaudeAi.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Last plain launcher line. In the second run the calculator's R form moves to the front
        // instead of staying at the end.
        OpenCalculator.updateAllWidgets(accessibilityService.getApplicationContext());
        // Battery lines sit between the two launcher runs. The plain emoji class and Battery5 come
        // from battery, while Battery5R, the emoji R form and BatteryProgress2R come from
        // betttery_res.
        BatteryWidgetEmoji.refreshWidgets(accessibilityService.getApplicationContext());
        Battery5R.updateAllWidgets(accessibilityService.getApplicationContext());
        Battery5.updateAllWidgets(accessibilityService.getApplicationContext());
        BatteryWidgetEmojiR.updateHints(accessibilityService.getApplicationContext());
        BatteryProgress2R.updateAllWidgets(accessibilityService.getApplicationContext());
        // Second launcher run, the apps_res R forms. It keeps largely the same order as the first
        // run, so a launcher added to one run can be matched by position in the other; only the
        // calculator is moved to the front here.
        OpenCalculatorR.refreshWidgets(accessibilityService.getApplicationContext());
        OpenCalendarR.refreshWidgets(accessibilityService.getApplicationContext());
        OpenCameraR.refreshWidgets(accessibilityService.getApplicationContext());
        OpenChatgptR.refreshWidgets(accessibilityService.getApplicationContext());
        // ChatGptWidgetProvider has no import, so it resolves from this file's own package.
        ChatGptWidgetProvider.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenChatGptVoiceR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpemGiminiR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenChromeR.refreshWidgets(accessibilityService.getApplicationContext());
        OpenContactR.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenCopilotR.updateAllWidgets(accessibilityService.getApplicationContext());
        OpenDeepSeekR.refreshAll(accessibilityService.getApplicationContext());
        OpenDialR.refreshAll(accessibilityService.getApplicationContext());
        OpenDiscordR.refreshAll(accessibilityService.getApplicationContext());
        OpenEmailR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenFacebookR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenFileManagerR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenGalleryR.refreshGalleryWidgets(accessibilityService.getApplicationContext());
        OpenGoogleR.refreshGoogleWidgets(accessibilityService.getApplicationContext());
        OpenGoogleLenseR.refreshGoogleLensWidgets(accessibilityService.getApplicationContext());
        // Like its plain form in the first run, the map R line keeps its place right after the
        // lens line, so both runs share that ordering.
        OpenMapR.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        OpenGrokR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenIncognitoR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenInstaR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenMessageR.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        // ClockWidgetsR sits after the message line here, whereas ClockWidgets sat much earlier in
        // the first run, just before the contact line.
        ClockWidgetsR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenMXPlayerR.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        OpenNetflixR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenPerplexityR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenPhotosR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenPlaystoreR.refreshAll(accessibilityService.getApplicationContext());
        OpenRedditR.refreshAll(accessibilityService.getApplicationContext());
        OpenSettingR.refreshAll(accessibilityService.getApplicationContext());
        OpenSnapchatR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenSpotifyR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenTelegramR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OpenThreadsR.updateThreadsBlurHints(accessibilityService.getApplicationContext());
        OpenTikTokR.updateTikTokBlurHints(accessibilityService.getApplicationContext());
        OpenXR.refreshXWidgets(accessibilityService.getApplicationContext());
        OpenVLCR.updateVlcBlurHints(accessibilityService.getApplicationContext());
        OpenWhatsappR.refreshWhatsappWidgets(accessibilityService.getApplicationContext());
        OpenYoutubeR.refreshYoutubeWidgets(accessibilityService.getApplicationContext());
        // Last apps_res launcher line. What follows is battery and system-toggle work, so new
        // launcher R forms belong above this point to keep the run together.
        OpenClaudeAiR.updateAllWidgets(accessibilityService.getApplicationContext());
        // BatteryPercentageWithProgressR has no import, so it resolves from this file's own
        // package.
        BatteryPercentageWithProgressR.showBatteryHintWidgets(accessibilityService.getApplicationContext());
        // BatteryWidget1R comes from betttery_res; its plain form BatteryWidget1 is called much
        // later, at the start of the second battery stretch.
        BatteryWidget1R.updateAllWidgets(accessibilityService.getApplicationContext());
        // Start of the system-toggle stretch. The oval and provider R classes here come from
        // small_system_res and their plain partners from small_system. The mobile-data trio runs
        // oval R, then provider R, then the plain provider.
        MobileDataWidgetOvalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MobileDataWidgetProviderR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MobileDataWidgetProvider.updateWidgets(accessibilityService.getApplicationContext());
        // The oval toggle lines from here to the dark-mode oval all call R-suffixed classes from
        // small_system_res, each with its own entry name, and they all run before any of the
        // square toggle providers below.
        BluetoothOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        WifiovalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        TorchOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        RotateOvalR.refreshHintBlur(accessibilityService.getApplicationContext());
        AirplaneOvalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        HotspotOvalR.updateWidgets(accessibilityService.getApplicationContext());
        DNDOvalR.updateHintWidgets(accessibilityService.getApplicationContext());
        LocationOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        VibrateOvalR.updateHintBlur(accessibilityService.getApplicationContext());
        DarkModeOvalR.refreshAll(accessibilityService.getApplicationContext());
        // Four torch lines run in a row: TorchWidget from small_system and three classes from
        // small_system_res. Each is a distinct class with its own static entry, so each line is
        // needed for its own widgets.
        TorchWidgetR.refreshWidgets(accessibilityService.getApplicationContext());
        TorchWidget.refreshAll(accessibilityService.getApplicationContext());
        TorchWidgeR.refreshWidgets(accessibilityService.getApplicationContext());
        TorchWidge.refreshWidgets(accessibilityService.getApplicationContext());
        // A run of creative-package classes starts here and lasts through the speed-test line. It
        // is placed between the torch lines and the calendar lines, and position is its only tie
        // to the toggles around it.
        RamWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        RomWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        DeviceIpWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        AndroidVersionWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        DeviceNameWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        // OwnerNameWidget's entry is refreshWidgetBackgrounds; like every other line, it takes
        // only the application context.
        OwnerNameWidget.refreshWidgetBackgrounds(accessibilityService.getApplicationContext());
        SpeedTestWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Three calender-package lines break into the toggle stretch. CalendarWidgetProvider and
        // its R form both come from the same calender package, with the plain form called first.
        CalenderOval.refreshAllWidgets(accessibilityService.getApplicationContext());
        CalendarWidgetProvider.refreshBlurHints(accessibilityService.getApplicationContext());
        CalendarWidgetProviderR.updateHintWidgets(accessibilityService.getApplicationContext());
        // Toggle providers resume as strict pairs from here to the dark-mode pair: each R class
        // from small_system_res is followed directly by its small_system partner, so a new toggle
        // pair fits this pattern as R then plain.
        BluetoothWidgetProviderR.updateAllWidgets(accessibilityService.getApplicationContext());
        BluetoothWidgetProvider.updateAllWidgets(accessibilityService.getApplicationContext());
        WifiWidgetProviderR.refreshAllWidgets(accessibilityService.getApplicationContext());
        WifiWidgetProvider.refreshWidgets(accessibilityService.getApplicationContext());
        AirplaneModeWidgetProviderR.refreshWidgets(accessibilityService.getApplicationContext());
        AirplaneModeWidgetProvider.updateAllWidgets(accessibilityService.getApplicationContext());
        AutoRotateWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        AutoRotateWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        HotspotWidgetProviderR.updateWidgets(accessibilityService.getApplicationContext());
        HotspotWidgetProvider.refreshWidgets(accessibilityService.getApplicationContext());
        DNDWidgetR.updateWidgets(accessibilityService.getApplicationContext());
        DNDWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        LocationWidgetR.refreshWidgets(accessibilityService.getApplicationContext());
        LocationWidget.updateWidgets(accessibilityService.getApplicationContext());
        VibrateWidgetR.updateHintBlur(accessibilityService.getApplicationContext());
        VibrateWidget.refreshAll(accessibilityService.getApplicationContext());
        // DarkModeWidgetR pairs with DarkModeWidgetProvider, whose name differs, and the two are
        // reached through different methods, refreshAll and refreshWidgets.
        DarkModeWidgetR.refreshAll(accessibilityService.getApplicationContext());
        DarkModeWidgetProvider.refreshWidgets(accessibilityService.getApplicationContext());
        // Start of a long calender-package stretch. In that package the plain and R forms live
        // side by side, as in earbuds, and the ClockNTrans classes are imported from calender
        // rather than from either clock package.
        CalenderNTrans9R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans4R.refreshWidgets(accessibilityService.getApplicationContext());
        ClockNTrans4.updateAllWidgets(accessibilityService.getApplicationContext());
        CalenderNTrans9.updateAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans3R.updateAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans3.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        // Analog6Widget to Analog8Widget come from analog_clock and appear here as plain classes
        // between calender lines. Analog8Widget's entry is refreshBlurWidgets, while the two
        // before it use refreshAllWidgets.
        Analog6Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        Analog7Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        Analog8Widget.refreshBlurWidgets(accessibilityService.getApplicationContext());
        CalendarClockWidgetR.refreshHintBlurWidgets(accessibilityService.getApplicationContext());
        EventCalenderWidgetR.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        // The progress lines run R-first as a group of three and then plain as a group of three,
        // each group ordered day, year, month, rather than alternating R and plain the way the
        // lines around them do.
        DayProgressWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        YearProgressR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MonthProgressWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        DayProgressWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        YearProgress.refreshYearProgressHints(accessibilityService.getApplicationContext());
        MonthProgressWidget.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        // The hours-count pair runs R then plain, as does the month-days pair below it; the
        // year-days line that follows calls only its R form.
        HoursCountWidgetR.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        HoursCountWidget.refreshAll(accessibilityService.getApplicationContext());
        MonthDaysCountWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MonthDaysCountWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        YearsDaysCountR.refreshHintBlur(accessibilityService.getApplicationContext());
        DateWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        AnalogDateWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        OvalCalenderR.refreshHintWidgets(accessibilityService.getApplicationContext());
        // DigitalClockVerticalR is imported from digital_clock, so this line belongs to that
        // package even though it sits inside the calender stretch.
        DigitalClockVerticalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        OvalCalender2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        OvalCalender3R.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Every NTrans pair in this stretch calls the R form before the plain one. The 9 pair at
        // the start of the stretch is the one split apart, with the 4 pair between its two lines.
        CalenderNTrans10R.refreshAllWidgets(accessibilityService.getApplicationContext());
        CalenderNTrans10.refreshBlurHints(accessibilityService.getApplicationContext());
        ClockNTransR.refreshAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        ClockNTrans8R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans8.updateAllWidgets(accessibilityService.getApplicationContext());
        // AllinfoWidget and its R form come from creative, not calender. Here the plain form comes
        // first, against the R-first habit of the pairs around it.
        AllinfoWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        AllinfoWidgetR.refreshHintBlur(accessibilityService.getApplicationContext());
        // Calander01WidgetR and Calander01Widget are both imported from calender, with the R form
        // first.
        Calander01WidgetR.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        Calander01Widget.updateAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans6R.updateAllWidgets(accessibilityService.getApplicationContext());
        ClockNTrans6.refreshWidgets(accessibilityService.getApplicationContext());
        EventWidgetlongR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // renderWidgets is this class's entry. It is called with the same application context as
        // every other line and sits between the two long event lines.
        CalanderVerticleWidget2R.renderWidgets(accessibilityService.getApplicationContext());
        EventWidgetlong2R.updateHintBlurs(accessibilityService.getApplicationContext());
        // Analog5Widget and Analog3Widget are called in that order, between the event lines and
        // the shape-clock stretch; their numbers do not set the order.
        Analog5Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        Analog3Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Shape-clock stretch from digital_clock. It runs ShapeClockYouR, then R forms 3 to 7,
        // then plain 3 to 7, then ShapeClockYou, and last the 2 pair, so an R form and its plain
        // partner can be far apart here.
        ShapeClockYouR.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou3R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou4R.refreshWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou5R.updateAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou6R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou7R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou3.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou4.refreshWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou5.updateAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou6.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou7.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou.refreshWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ShapeClockYou2.refreshWidgets(accessibilityService.getApplicationContext());
        // DigitalAnalogNew pair, R first; both forms come from digital_clock.
        DigitalAnalogNewR.refreshHintBlur(accessibilityService.getApplicationContext());
        DigitalAnalogNew.updateAllWidgets(accessibilityService.getApplicationContext());
        // DayTimeDigiClockR comes from digital_clock, but ClockWithR on the next line is imported
        // from betttery_res even though it sits among clock lines.
        DayTimeDigiClockR.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        ClockWithR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // AnalogTimeWidget is imported from calender, not analog_clock.
        AnalogTimeWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        ClockMiniR.refreshAllWidgets(accessibilityService.getApplicationContext());
        ClockMini.refreshAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigiR.updateAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigi.updateAllWidgets(accessibilityService.getApplicationContext());
        // Three photos-package classes interrupt the clock stretch. They come from photos, while
        // the R-suffixed photo classes called much later come from photos_res.
        PhotoCustom.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoCustomDuplicate.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoCircleWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        DigitalHybridClock.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Analog1Widget and Analog2Widget both come from analog_clock; Analog1Widget uses
        // updateAllWidgets while Analog2Widget uses refreshAllWidgets.
        Analog1Widget.updateAllWidgets(accessibilityService.getApplicationContext());
        Analog2Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigi9R.refreshAllWidgets(accessibilityService.getApplicationContext());
        Analog4Widget.refreshAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigi7.updateAllWidgets(accessibilityService.getApplicationContext());
        TimeWidgetOvalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Analog13WidgetR is imported from digital_clock, whereas every other numbered
        // AnalogWidget class called here is from analog_clock.
        Analog13WidgetR.updateHintWidgets(accessibilityService.getApplicationContext());
        // DigitalOceanClock is imported from analog_clock, not digital_clock, and its entry is
        // refreshHints.
        DigitalOceanClock.refreshHints(accessibilityService.getApplicationContext());
        NewClockDigi4.refreshHintWidgets(accessibilityService.getApplicationContext());
        NewClockDigi10.refreshWidgets(accessibilityService.getApplicationContext());
        NewClockDigi11.refreshHintBlur(accessibilityService.getApplicationContext());
        AnalogClockLargeR.refreshHints(accessibilityService.getApplicationContext());
        // NewClockDigi12R has no import, so it resolves from this file's own package, as do
        // NewClockDigi12 and the NewClockDigi13 pair further down. The other NewClockDigi classes
        // called here are imported from digital_clock.
        NewClockDigi12R.refreshAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigi8.updateAllWidgets(accessibilityService.getApplicationContext());
        DigitalOvalClockWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        Analog12Widget.updateAllWidgets(accessibilityService.getApplicationContext());
        // Second battery stretch. It starts with BatteryWidget1 from battery, whose R form was
        // called much earlier, just before the toggles, followed by dot, clock and data-usage
        // classes from betttery_res.
        BatteryWidget1.updateAllWidgets(accessibilityService.getApplicationContext());
        BatteryWidgetDotR.refreshWidgets(accessibilityService.getApplicationContext());
        BatteryWidgetDot5R.refreshWidgets(accessibilityService.getApplicationContext());
        BatteryWithClockRV.refreshWidgets(accessibilityService.getApplicationContext());
        BatteryDataUsage2R.refreshWidgets(accessibilityService.getApplicationContext());
        BatteryDataUsageR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // NewClockDigi12 comes from this file's package like its R form above, but the two are far
        // apart, with battery lines between them.
        NewClockDigi12.refreshAllWidgets(accessibilityService.getApplicationContext());
        // The NewClockDigi13 pair runs R first and also resolves from this file's package, having
        // no import.
        NewClockDigi13R.refreshAllWidgets(accessibilityService.getApplicationContext());
        NewClockDigi13.refreshAllWidgets(accessibilityService.getApplicationContext());
        // BatteryWidgetDot2R is from betttery_res and BatteryWidgetDot2 from battery. The two
        // share no entry name: one uses refreshHints, the other refreshAll.
        BatteryWidgetDot2R.refreshHints(accessibilityService.getApplicationContext());
        BatteryWidgetDot2.refreshAll(accessibilityService.getApplicationContext());
        // Both info-bar classes come from betttery_res, and only their R forms are called.
        BatteryInfoBarR.updateHintViews(accessibilityService.getApplicationContext());
        BatteryInfoBar2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        // BatteryWidgetR is imported from battery, not betttery_res, so the R suffix does not
        // always mean a _res package; its plain partner BatteryWidget is on the next line.
        BatteryWidgetR.refreshWidgets(accessibilityService.getApplicationContext());
        BatteryWidget.refreshHintWidgets(accessibilityService.getApplicationContext());
        // BatteryProgressR comes from betttery_res, and its entry is refreshBlurredHints.
        BatteryProgressR.refreshBlurredHints(accessibilityService.getApplicationContext());
        // Folder stretch. All five folder classes, plain and R, come from the single folder
        // package, and the square and standard pairs run R first.
        FolderSquareR.refreshHintWidgets(accessibilityService.getApplicationContext());
        FolderSquare.refreshAllWidgets(accessibilityService.getApplicationContext());
        FolderWidgetR.refreshHintWidgets(accessibilityService.getApplicationContext());
        FolderWidget.updateHintBlur(accessibilityService.getApplicationContext());
        FolderWidgetLargeR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // Four creative-package R classes follow, each with a different entry name; the
        // storage-progress one uses prepareHintBlur.
        DataUsageWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        RamStorageWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        MemoryWidgetProgressR.updateAllWidgets(accessibilityService.getApplicationContext());
        StorageWidgetProgressR.prepareHintBlur(accessibilityService.getApplicationContext());
        // BatteryWidgetOvalR is from betttery_res and ClockWidgetOvalR from digital_clock. They
        // sit together by position only, and the clock one's entry is updateAllClockWidgets.
        BatteryWidgetOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        ClockWidgetOvalR.updateAllClockWidgets(accessibilityService.getApplicationContext());
        // Sound and volume stretch: these six classes all come from small_system_res, with or
        // without the R suffix. The small_system form SoundModeWidgetSquare is called later, in
        // the middle of the search stretch, not next to its R form here.
        SoundModeWidgetSquareR.refreshHintWidgets(accessibilityService.getApplicationContext());
        SoundModeWidget.refreshWidgetHints(accessibilityService.getApplicationContext());
        SoundModeWidgetVertical.refreshHintBlur(accessibilityService.getApplicationContext());
        VolumeWidgetVertical.refreshWidgets(accessibilityService.getApplicationContext());
        VolumeWidgetHorizontal.refreshHintBlur(accessibilityService.getApplicationContext());
        SoundModeWidget2.refreshHintWidgets(accessibilityService.getApplicationContext());
        // This starts the AI and search widgets, from both the search and search_res packages. The
        // method names here (refreshBatteryHintWidgets, refreshBatteryHints) are whatever each
        // class declares. They do not follow the package the class lives in.
        AiGrockOval.updateAllWidgets(accessibilityService.getApplicationContext());
        // The oval lines here mix R-suffixed and plain names, yet several oval classes without the
        // R suffix are still imported from search_res, so the suffix does not mark the package in
        // this stretch.
        AiClaudeOval.refreshWidgets(accessibilityService.getApplicationContext());
        AiperplexOval.updateAllWidgets(accessibilityService.getApplicationContext());
        GaminiOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        AiChatOval.updateHintWidgets(accessibilityService.getApplicationContext());
        AiCopilotOval.refreshWidgets(accessibilityService.getApplicationContext());
        // This R class and its plain form a few lines down both come from search_res, and both use
        // the entry refreshBatteryHintWidgets.
        SearchGeminiIncog3R.refreshBatteryHintWidgets(accessibilityService.getApplicationContext());
        SearchAiR.refreshAllWidgets(accessibilityService.getApplicationContext());
        AiMixBar4R.refreshWidgets(accessibilityService.getApplicationContext());
        // SoundModeWidgetSquare, from small_system, is the plain partner of the square sound-mode
        // R class called in the sound stretch above; it sits here among search lines by position
        // only.
        SoundModeWidgetSquare.updateAllWidgets(accessibilityService.getApplicationContext());
        // SearchAi comes from search, while SearchAiR, a few lines up, comes from search_res.
        SearchAi.refreshBatteryHints(accessibilityService.getApplicationContext());
        SearchGeminiIncog3.refreshBatteryHintWidgets(accessibilityService.getApplicationContext());
        // Two creative bookmark R classes and a custom-package launcher class interrupt the search
        // stretch here.
        BookmarkListWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        BookmarkWidgetLongR.updateAllWidgets(accessibilityService.getApplicationContext());
        NameWidgetRWithAppLauncher.refreshAll(accessibilityService.getApplicationContext());
        // A run of oval classes from search_res begins, mostly R-suffixed; the sheet oval is the
        // one in this run without the suffix. The entry names vary from one class to the next.
        GoogleDriveOvalR.refreshHintWidgets(accessibilityService.getApplicationContext());
        YoutubeOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        CromeOvalR.updateHintBlur(accessibilityService.getApplicationContext());
        GoogleOvalR.updateAll(accessibilityService.getApplicationContext());
        PlaystoreOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        MailOvalR.refreshHintWidgets(accessibilityService.getApplicationContext());
        PhotoOvalR.refreshHintWidgets(accessibilityService.getApplicationContext());
        GoogleSheetOval.updateAllWidgets(accessibilityService.getApplicationContext());
        GoogleDocsOvalR.refreshHintWidgets(accessibilityService.getApplicationContext());
        GoogleMapsOvalR.updateAll(accessibilityService.getApplicationContext());
        GpayOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        // Here the R and plain forms both come from the search package, as with the next pair. By
        // contrast, the two search-box pairs below have their R forms in search_res and their
        // plain forms in search.
        SearchIncGemLenR.updateHintWidgets(accessibilityService.getApplicationContext());
        SearchIncGemLen.refreshAllWidgets(accessibilityService.getApplicationContext());
        SearchGeminiIncogR.refreshAllWidgets(accessibilityService.getApplicationContext());
        SearchGeminiIncog.refreshBatteryHintWidgets(accessibilityService.getApplicationContext());
        // SearchBoxR comes from search_res and SearchBox from search; each box pair here runs R
        // first.
        SearchBoxR.updateAllWidgets(accessibilityService.getApplicationContext());
        SearchBox.refreshSearchHints(accessibilityService.getApplicationContext());
        SearchBox2R.updateAllWidgets(accessibilityService.getApplicationContext());
        SearchBox2.refreshHintWidgets(accessibilityService.getApplicationContext());
        // The large all-in-one class and the search-bar classes from here on come from search_res.
        // The bars are called in the order 6, 7, 9, 4, 2, 8, 1, 5, so their numbers set nothing.
        GoogleAlllargeR.updateAllWidgets(accessibilityService.getApplicationContext());
        SearchBar6R.updateHintWidgets(accessibilityService.getApplicationContext());
        SearchBar7R.updateHintWidgets(accessibilityService.getApplicationContext());
        SearchBar9R.updateAllWidgets(accessibilityService.getApplicationContext());
        // SocialIconsWidget2 comes from custom and stands alone among search-bar lines; the other
        // social-icons classes are called later with the custom icons group.
        SocialIconsWidget2.updateAllWidgets(accessibilityService.getApplicationContext());
        SearchOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        SearchBar4R.refreshAll(accessibilityService.getApplicationContext());
        SearchBar2R.refreshHintWidgets(accessibilityService.getApplicationContext());
        SearchBar8R.updateAllWidgets(accessibilityService.getApplicationContext());
        SearchBar1R.refreshHintWidgets(accessibilityService.getApplicationContext());
        SearchBar5R.refreshAll(accessibilityService.getApplicationContext());
        // The AI mix-bar classes are spread across the stretch: 4R came earlier, 3R is here and 2R
        // is near the end, all from search_res.
        AiMixBar3R.refreshWidgets(accessibilityService.getApplicationContext());
        CloudeAskWidgetR.updateHintBlur(accessibilityService.getApplicationContext());
        ChatGPTAskWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        // Custom-package icons group. Here the social pair uses different entry names, while the
        // two icon pairs that follow share one name per pair.
        SocialIconsWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        SocialIconsWidgetR.refreshAll(accessibilityService.getApplicationContext());
        GoogleIconsWidgetR.showHintBlur(accessibilityService.getApplicationContext());
        AIIconsWidgetR.refreshAll(accessibilityService.getApplicationContext());
        AIIconsWidget.refreshAll(accessibilityService.getApplicationContext());
        GoogleIconsWidget.showHintBlur(accessibilityService.getApplicationContext());
        // AiMixBar2R sits between the icon lines and the name-launcher pair by position only.
        AiMixBar2R.updateAllWidgets(accessibilityService.getApplicationContext());
        // Both name-with-launcher classes come from custom and share refreshAll; a third custom
        // launcher class, with R placed mid-name, was called earlier in the search stretch.
        NameWidgetWithCustomAppLauncher.refreshAll(accessibilityService.getApplicationContext());
        NameWidgetWithCustomAppLauncherR.refreshAll(accessibilityService.getApplicationContext());
        // World-clock stretch, all from digital_clock. It runs plain 6 and 5 first, then the
        // unnumbered pair R first, then 2R and 3R, then the 4 pair R first.
        WorldClockWidget6.refreshWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget5.refreshWidgets(accessibilityService.getApplicationContext());
        WorldClockWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget3R.updateAllWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget4R.refreshWidgets(accessibilityService.getApplicationContext());
        WorldClockWidget4.updateAllWidgets(accessibilityService.getApplicationContext());
        // Four creative-package name and chat classes lead the contact stretch, each reached
        // through a different entry name.
        ContactNameWidgetProvider.refreshAllWidgets(accessibilityService.getApplicationContext());
        MassageNameWidgetOvel.refreshHintBlur(accessibilityService.getApplicationContext());
        WhatsappChatOvalWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        TelegramChatOvalWidgetR.prepareHintBlur(accessibilityService.getApplicationContext());
        // The contact providers from creative are not grouped by number: the 3 pair runs R then
        // plain, the 2 pair is split by the call and message lines, and the 4 and 5 pairs
        // interleave.
        ContactWidgetProviderLong.updateAllWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider3R.updateAllWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider3.showContactHints(accessibilityService.getApplicationContext());
        ContactWidgetProvider2R.updateWidgets(accessibilityService.getApplicationContext());
        // The call and message providers run as an R pair followed by the plain pair, both from
        // creative, rather than alternating per class.
        CallWidgetProviderR.refreshWidgets(accessibilityService.getApplicationContext());
        MessageWidgetProviderR.updateHintWidgets(accessibilityService.getApplicationContext());
        CallWidgetProvider.refreshWidgets(accessibilityService.getApplicationContext());
        MessageWidgetProvider.updateHintWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider2.refreshAllWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider4R.refreshWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider5.refreshHintWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider5R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider4.updateAllWidgets(accessibilityService.getApplicationContext());
        // ContactWidgetProviderR, with no number, uses refreshHints and sits among the numbered
        // ones; the 6 pair after it runs R first.
        ContactWidgetProviderR.refreshHints(accessibilityService.getApplicationContext());
        ContactWidgetProvider6R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ContactWidgetProvider6.refreshHintBlurWidgets(accessibilityService.getApplicationContext());
        // Alarm classes from digital_clock, all R-suffixed, each with its own entry name.
        AlarmOvalWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        AlarmOvalWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        AlarmClockWidgetBarR.refreshWidgets(accessibilityService.getApplicationContext());
        AlarmClock3R.refreshHints(accessibilityService.getApplicationContext());
        // The second event pair comes from creative and runs R first. The age-tracker pair after
        // it comes from tap_counter, and the class ending in Resp is called before the plain one.
        EventWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        EventWidget2.updateAllWidgets(accessibilityService.getApplicationContext());
        AgeTrackerWidgetProviderResp.refreshAllWidgets(accessibilityService.getApplicationContext());
        AgeTrackerWidgetProvider.refreshAllWidgets(accessibilityService.getApplicationContext());
        EventWidgetOvalR.refreshWidgets(accessibilityService.getApplicationContext());
        // Screen-time stretch from creative: the first pair runs plain then R, and the progress
        // pair runs R then plain.
        ScreenTimeWidget.refreshWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeProgressWidgetR.refreshHints(accessibilityService.getApplicationContext());
        ScreenTimeProgressWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        // StepCounterWidgetR, from pedometer, is reached through stopServiceIfNoWidgets. Whatever
        // that method does when called with the application context is what a colour change
        // triggers for this class.
        StepCounterWidgetR.stopServiceIfNoWidgets(accessibilityService.getApplicationContext());
        // Pedometer heart-rate and sleep-quality classes follow, every pair R first, with both
        // forms imported from the single pedometer package.
        HeartRateWidgetR.refreshHintWidgets(accessibilityService.getApplicationContext());
        HeartRateWidget.updateWidgets(accessibilityService.getApplicationContext());
        HeartRateWidget2R.refreshWidgets(accessibilityService.getApplicationContext());
        HeartRateWidget2.updateWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidgetR.refreshWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidget.refreshHintWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidget2R.refreshWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidget2.refreshWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidget3R.refreshAllWidgets(accessibilityService.getApplicationContext());
        SleepQualityWidget3.refreshAllWidgets(accessibilityService.getApplicationContext());
        // More pedometer step classes: the bar and two oval classes are called only in their R
        // forms, and the mini pair runs R then plain.
        StepCounterBarR.refreshWidgets(accessibilityService.getApplicationContext());
        StepCounterOval3R.updateAllWidgets(accessibilityService.getApplicationContext());
        StepCounterOval4R.updateAllWidgets(accessibilityService.getApplicationContext());
        StepCounterWidgetMiniR.refreshWidgets(accessibilityService.getApplicationContext());
        StepCounterWidgetMini.updateAllWidgets(accessibilityService.getApplicationContext());
        // Compass stretch, all from the compass package. It runs the unnumbered R form, then 5R,
        // then the unnumbered plain form, then the 3 and 4 pairs R first.
        CompassWidgetLargeR.refreshHintWidgets(accessibilityService.getApplicationContext());
        CompassWidgetLarge5R.updateAllWidgets(accessibilityService.getApplicationContext());
        CompassWidgetLarge.refreshWidgets(accessibilityService.getApplicationContext());
        CompassWidgetLarge3R.refreshWidgets(accessibilityService.getApplicationContext());
        CompassWidgetLarge3.refreshWidgetHints(accessibilityService.getApplicationContext());
        CompassWidgetLarge4R.updateAllWidgets(accessibilityService.getApplicationContext());
        CompassWidgetLarge4.updateAllWidgets(accessibilityService.getApplicationContext());
        // Step-calorie pairs from pedometer, each R first; the large R form uses refreshHintBlur
        // while its plain form uses refreshHintWidgets.
        StepCalorieCounterWidgetR.refreshCalorieHintWidgets(accessibilityService.getApplicationContext());
        StepCalorieCounterWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        StepCalorieCounterWidgetLargeR.refreshHintBlur(accessibilityService.getApplicationContext());
        StepCalorieCounterWidgetLarge.refreshHintWidgets(accessibilityService.getApplicationContext());
        // NoteWidgetR, from creative, sits between pedometer lines by position only.
        NoteWidgetR.updateHintWidgets(accessibilityService.getApplicationContext());
        StepCounterWidget2R.refreshWidgets(accessibilityService.getApplicationContext());
        StepCounterWidget2.refreshWidgets(accessibilityService.getApplicationContext());
        // Screen-time emoji stretch from creative. The unnumbered pair runs plain first, plain 2
        // and 3 follow, the 4 pair runs R first, then 5R and the oval R form, and 2R and 3R close
        // the stretch, far from their plain forms.
        ScreenTimeWidgetEmoji.refreshAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmojiR.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji2.refreshAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji3.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji4R.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji4.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji5R.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetOvelR.refreshBlurredBackgrounds(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji2R.updateAllWidgets(accessibilityService.getApplicationContext());
        ScreenTimeWidgetEmoji3R.updateAllWidgets(accessibilityService.getApplicationContext());
        // Both clipboard-list classes come from creative and share the entry refreshBookmarkHints;
        // because they are different classes, each call reaches only its own.
        ClipBoardListWidget.refreshBookmarkHints(accessibilityService.getApplicationContext());
        ClipBoardListWidgetR.refreshBookmarkHints(accessibilityService.getApplicationContext());
        // Style-note pair from quotes_and_facts, plain first; the reminder pair after it is from
        // creative and also runs plain first.
        StyleNoteWidget.refreshHintViews(accessibilityService.getApplicationContext());
        StyleNoteWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        ReminderWidgetProvider.updateAllHintWidgets(accessibilityService.getApplicationContext());
        ReminderWidgetProviderR.updateAllWidgets(accessibilityService.getApplicationContext());
        // Photo stretch. The love-square plain class comes from photos, and its R form and the
        // large love R form come from photos_res. The name pairs after it split the same way, with
        // R forms in photos_res and plain forms in photos.
        PhotoLoveSquare.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoLoveSquareR.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoLoveLargeR.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoWidgetNameR.refreshHints(accessibilityService.getApplicationContext());
        PhotoWidgetName.updateAllWidgets(accessibilityService.getApplicationContext());
        PhotoWidgetName2R.updateHints(accessibilityService.getApplicationContext());
        PhotoWidgetName2.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Both personalization classes come from photos_res without an R suffix.
        PersonalizationWidgeLarge.updateAllWidgets(accessibilityService.getApplicationContext());
        PersonalizationWidgeOval.updateAllWidgets(accessibilityService.getApplicationContext());
        // Tap-quota classes from tap_counter: the unnumbered pair runs plain first and the 2 pair
        // R first.
        TapQuotas.updateHintWidgets(accessibilityService.getApplicationContext());
        TapQuotasR.refreshAllWidgets(accessibilityService.getApplicationContext());
        TapQuotas2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        TapQuotas2.updateHintWidgets(accessibilityService.getApplicationContext());
        // Quotes-and-facts stretch. Every class here comes from quotes_and_facts, and the pairs
        // switch between plain-first and R-first from one to the next.
        CustomQuotesWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        QuotesWidget.updateHintWidgets(accessibilityService.getApplicationContext());
        QuotesWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        JokesWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        JokesWidget.refreshAllWidgets(accessibilityService.getApplicationContext());
        DailyTipsWidget.updateHintWidgets(accessibilityService.getApplicationContext());
        DailyTipsWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        FactsWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        FactsWidget.refreshWidgets(accessibilityService.getApplicationContext());
        // Music stretch: the R-suffixed classes and the oval class come first, all from music_res,
        // and the plain forms from music follow as a group.
        MusicBar2R.refreshHintWidgets(accessibilityService.getApplicationContext());
        MusicSmallR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MusicSimpleR.updateHintWidgets(accessibilityService.getApplicationContext());
        MusicSimple2R.refreshHintWidgets(accessibilityService.getApplicationContext());
        // MusicDiskR's entry is showMobileDataHint; like every line here, it receives only the
        // application context.
        MusicDiskR.showMobileDataHint(accessibilityService.getApplicationContext());
        // MusicLargeR's entry point is named startBlurRefresh.
        MusicLargeR.startBlurRefresh(accessibilityService.getApplicationContext());
        MusicLarge2R.refreshHintBlur(accessibilityService.getApplicationContext());
        MusicBarR.startHintBlurs(accessibilityService.getApplicationContext());
        // MusicOval comes from music_res without the R suffix, so the suffix alone does not say
        // which package a music class is imported from.
        MusicOval.refreshHintBlur(accessibilityService.getApplicationContext());
        // The plain music classes from the music package start here, each with an entry name that
        // differs from the one its R form uses above.
        MusicSmall.refreshHintBlurWidgets(accessibilityService.getApplicationContext());
        MusicSimple.updateHintBlur(accessibilityService.getApplicationContext());
        MusicSimple2.refreshHintBlur(accessibilityService.getApplicationContext());
        MusicDisk.refreshHintBlurs(accessibilityService.getApplicationContext());
        // Weather stretch. WeatherLong has no R suffix yet comes from weather_res, like its R form
        // on the next line. In this stretch the plain-named classes come from weather and the R
        // forms from weather_res unless an import says otherwise.
        WeatherLong.updateHintBlur(accessibilityService.getApplicationContext());
        WeatherLongR.updateAllWidgets(accessibilityService.getApplicationContext());
        // Sun and moon oval classes, all R forms from weather_res, each with a different entry
        // name.
        SunriseOvalR.refreshHintWidgets(accessibilityService.getApplicationContext());
        SunsetOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        MoonriseOvalR.refreshAllWidgets(accessibilityService.getApplicationContext());
        MoonsetOvalR.refreshHintBlurWidgets(accessibilityService.getApplicationContext());
        WeatherOvalR.updateAllWidgets(accessibilityService.getApplicationContext());
        WeatherOval2R.updateHintBlur(accessibilityService.getApplicationContext());
        // AirQualityWidgetR is from weather_res and AirQualityWidget from weather; the UV pair
        // after it runs the other way round, plain first.
        AirQualityWidgetR.refreshAllWidgets(accessibilityService.getApplicationContext());
        AirQualityWidget.refreshHintBlur(accessibilityService.getApplicationContext());
        UVWidget.refreshHintBlur(accessibilityService.getApplicationContext());
        UVWidgetR.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Weather3DayForecastWidget has no import and resolves from this file's package. It is a
        // separate class from ThreeDayWeatherWidget and its R form, which are called further down.
        Weather3DayForecastWidget.refreshHintWidgets(accessibilityService.getApplicationContext());
        LocationAndWeatherWidget2R.refreshBlurredHints(accessibilityService.getApplicationContext());
        // WeatherWidgetProvider3 also has no import and resolves from this file's package, whereas
        // WeatherWidgetProvider, WeatherWidgetProvider2 and their R forms are imported from
        // weather and weather_res.
        WeatherWidgetProvider3.refreshWidgetBlurHints(accessibilityService.getApplicationContext());
        // LocationAndWeatherWidget2 comes from weather_res without the R suffix, as does its R
        // form two lines up.
        LocationAndWeatherWidget2.refreshAllWidgets(accessibilityService.getApplicationContext());
        WeatherWidgetProvider.refreshAllWidgets(accessibilityService.getApplicationContext());
        WeatherWidgetProviderR.updateHintBlurWidgets(accessibilityService.getApplicationContext());
        WeatherWidgetProvider2R.refreshAll(accessibilityService.getApplicationContext());
        WeatherWidgetProvider2.refreshAllBlurred(accessibilityService.getApplicationContext());
        // The sun-times pairs run R first; both R forms come from weather_res and both plain forms
        // from weather.
        SunTimesProviderR.refreshWidgets(accessibilityService.getApplicationContext());
        SunTimesProvider.refreshHintBlur(accessibilityService.getApplicationContext());
        SunTimesProvider2R.refreshHintWidgets(accessibilityService.getApplicationContext());
        SunTimesProvider2.refreshHintWidgets(accessibilityService.getApplicationContext());
        // Both moon-times classes are imported from weather_res, and the plain one's entry is
        // showMobileDataHints.
        MoonTimesProviderR.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        MoonTimesProvider.showMobileDataHints(accessibilityService.getApplicationContext());
        // MoonPhaseIconWidgetR comes from weather_res and MoonPhaseIconWidget from weather, called
        // R first.
        MoonPhaseIconWidgetR.refreshHintViews(accessibilityService.getApplicationContext());
        MoonPhaseIconWidget.showDataHint(accessibilityService.getApplicationContext());
        // Visibility pair, R first, split across weather_res and weather.
        VisibilityWidgetR.updateAllWidgets(accessibilityService.getApplicationContext());
        VisibilityWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        // WeatherBigL3 and WeatherBigL4 both come from weather_res and use different entry names,
        // updateHintBlur and refreshHintBlur.
        WeatherBigL3.updateHintBlur(accessibilityService.getApplicationContext());
        WeatherBigL4.refreshHintBlur(accessibilityService.getApplicationContext());
        // ThreeDayWeatherWidget from weather and its R form from weather_res run plain first, as
        // does the simple-provider pair after them.
        ThreeDayWeatherWidget.updateAllWidgets(accessibilityService.getApplicationContext());
        ThreeDayWeatherWidgetR.updateAll(accessibilityService.getApplicationContext());
        WeatherSimpleProvider.refreshHintWidgets(accessibilityService.getApplicationContext());
        WeatherSimpleProviderR.refreshAllWidgets(accessibilityService.getApplicationContext());
        // WeatherLargeR is called alone, without a plain partner; the wind-speed pair after it
        // runs R first.
        WeatherLargeR.refreshHintWidgets(accessibilityService.getApplicationContext());
        WindSpeedProviderR.refreshAllWidgets(accessibilityService.getApplicationContext());
        WindSpeedProvider.refreshAllWidgets(accessibilityService.getApplicationContext());
        // The ClockCalWidget2 pair comes from calender, far from the other calender lines;
        // Analog9Widget, two lines down, is from analog_clock.
        ClockCalWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        ClockCalWidget2.updateAllWidgets(accessibilityService.getApplicationContext());
        Analog9Widget.refreshBlurWidgets(accessibilityService.getApplicationContext());
        // Stopwatch, pomodoro and habit pairs from creative, each called R first.
        StopWatchWidgetR.updateBlurredWidgets(accessibilityService.getApplicationContext());
        StopWatchWidget.updateHintBlur(accessibilityService.getApplicationContext());
        PomodoroWidgetR.updateHintWidgets(accessibilityService.getApplicationContext());
        PomodoroWidget.updateHintWidgets(accessibilityService.getApplicationContext());
        HabitWidgetR.updateHintWidgets(accessibilityService.getApplicationContext());
        HabitWidget.refreshWidgets(accessibilityService.getApplicationContext());
        // Water-intake classes from pedometer close the sequence: the 3 pair runs R first, the 2
        // pair plain first, and the unnumbered pair plain first.
        WaterIntakeWidget3R.refreshHintWidgets(accessibilityService.getApplicationContext());
        WaterIntakeWidget3.refreshBlurredWidgets(accessibilityService.getApplicationContext());
        WaterIntakeWidget2.updateHintWidgets(accessibilityService.getApplicationContext());
        WaterIntakeWidget2R.refreshAllWidgets(accessibilityService.getApplicationContext());
        WaterIntakeWidget.refreshHintBlur(accessibilityService.getApplicationContext());
        // Last call. The method returns only after every line above has returned, and nothing is
        // logged afterwards, so the first log line is the only trace this path leaves. A new
        // widget class that should react to wallpaper changes on this path needs its own line
        // somewhere in this sequence.
        WaterIntakeWidgetR.refreshHintBlur(accessibilityService.getApplicationContext());
    }
}
