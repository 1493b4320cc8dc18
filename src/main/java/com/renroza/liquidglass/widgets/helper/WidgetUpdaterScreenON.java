/*
 * Refreshes the app's placed home-screen widgets in one pass on the caller's thread. First it
 * turns every widget id that WidgetPlacementTracker reports into its provider ComponentName,
 * keeping only ids the AppWidgetManager still knows. Then it walks a fixed sequence of provider
 * classes, and for each one checks membership in that set, which also removes it. When a class is
 * present, it fetches its ids through WidgetUtils and calls onUpdate on a new provider instance;
 * five sound-mode classes get an explicit update broadcast instead. Blocks run strictly in source
 * order, and nothing catches exceptions, so one throwing provider stops every later refresh.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot5;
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
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidget;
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
import com.renroza.liquidglass.widgets.componants.creative.DeviceTempOval;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;
import com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.InternerSpeedTestOval;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidget;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidget;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamWidget;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetSR;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.RomWidget;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetSR;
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
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.Uptimewidget;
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
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi10;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi4;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi7;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi8;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9;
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
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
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
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidgetR;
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
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget2;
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
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidget2R;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidgetR;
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
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2R;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotasR;

import java.util.HashSet;
import java.util.Set;

import unnamed.NewClockDigi13R;
import unnamed.OpenChatGptAiWidget;
import unnamed.NewClockDigi13;
import unnamed.SearchOvalWidget;
import unnamed.ChatGptWidgetProvider;
import unnamed.DinoWidgetProvider;
import unnamed.BatteryPercentageWithProgress4;
import unnamed.DinoWidgetProvider2;
import unnamed.BatteryPercentageWithProgress3;
import unnamed.BatteryPercentageWithProgress;
import unnamed.BatteryPercentageWithProgressR;
import unnamed.BatteryVerticalWidget;
import unnamed.TicTacToeWidget;
import unnamed.AppLauncherWidgetProvider2;
import unnamed.AppLauncherWidgetProvider;
import unnamed.TruthAndDareWidget;
import unnamed.TruthDareWidgetProvider;
import unnamed.WatchBatteryWidget2;
import unnamed.WidgetPlacementTracker;
import unnamed.DiceSpinnerWidget;
import unnamed.WidgetUtils;
import unnamed.WatchBatteryWidget;
import unnamed.DiceSpinnerWidget2;
import unnamed.TicTacToeWidget2;
import unnamed.TicTacToeWidget3;
import unnamed.ChatGptVoiceWidget;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatGptVoiceR;
import unnamed.Analog10Widget;
import unnamed.Analog11Widget;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import unnamed.NewClockDigi12;
import unnamed.Analog13Widget;
import unnamed.NewClockDigi12R;

public class WidgetUpdaterScreenON {
    /**
     * Logcat tag shared by every message below. Each message is written only after its onUpdate
     * call returns, so a message that is present means that call finished without throwing.
     */
    private static final String TAG = "WidgetUpdater";

    /**
     * Entry point, static and stateless between calls: the provider set, the WidgetManager and
     * every provider instance are rebuilt on each call, so nothing from a previous run affects
     * which widgets are refreshed now.
     */
    public static void updateAllWidgets(Context context) {
        // Obtained once and passed to every onUpdate and WidgetUtils call below, so all providers
        // see the same manager instance during this pass.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Collect the providers of all placed widgets
        Set<ComponentName> activeProviders = new HashSet<>();
        // The tracker's ids arrive as Objects and are cast one by one. A tracked id whose widget
        // was removed from the host still appears here, but the null check below keeps it out of
        // the set.
        for (Object widgetId : WidgetPlacementTracker.getWidgetIds(context)) {
            // The cast assumes every element the tracker yields is an Integer; any other element
            // type throws ClassCastException here, before any widget is touched. getAppWidgetInfo
            // returns null for an id the AppWidgetManager does not know.
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo((Integer) widgetId);
            // Both the info and its provider must be non-null before the provider can be added. An
            // id with no info is dropped silently, so its provider class is only refreshed if
            // another tracked id resolves to it.
            if (info != null && info.provider != null) {
                // HashSet keeps one entry per provider. Three placed copies of one widget, say ids
                // 4, 9 and 15, add the same ComponentName three times but leave a single entry, so
                // the class is handled in one block, not three.
                activeProviders.add(info.provider);
            }
        }

        // Anonymous WidgetManager whose isWidgetActive is driven only by the set built above. It
        // captures context and activeProviders, which is allowed because both are effectively
        // final. Each block below asks it once per class.
        WidgetManager widgetManager = new WidgetManager(context) {
            @Override
            public boolean isWidgetActive(Class<?> widgetClass) {
                // A ComponentName is built from the context's package name and the class's full
                // name. HashSet lookup uses ComponentName equality on those two strings, so the
                // class must match the provider recorded in the widget's AppWidgetProviderInfo
                // exactly.
                ComponentName component = new ComponentName(context, widgetClass);
                // Set.remove returns true only when the entry was present, and it deletes that
                // entry in the same step. A class therefore answers true at most once per call: a
                // second check for the same class later in this method returns false.
                return activeProviders.remove(component);  // removes so it's not double-updated later
            }
        };

        // Template for every block below: check that the provider is in the set, fetch its ids
        // through WidgetUtils, skip it when none come back, otherwise call onUpdate on a new
        // instance and log. Being in the set and having a non-empty id array are tested separately
        // because they come from different sources.
        if (widgetManager.isWidgetActive(ClockWidgets.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgets.class);
            // Guards against an empty array: the tracker may still list an id after WidgetUtils
            // stops reporting any for this class. In that case no instance is created and nothing
            // is logged.
            if (ids.length > 0) {
                // A new provider object is created on every pass, so any instance fields start at
                // their declared defaults. No per-instance state survives from one call of
                // updateAllWidgets to the next.
                ClockWidgets clockWidget = new ClockWidgets();
                // A direct method call, not a broadcast: onUpdate runs synchronously on this
                // thread, and the next block waits for it to return. A slow provider therefore
                // delays every widget checked after it.
                clockWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockWidgets updated.");
            }
        }
        // Each provider class is a separate set entry. With ids 21 and 22 placed for this class,
        // the check removes its single entry, and onUpdate receives whatever array WidgetUtils
        // returns, for example {21, 22}, in one call.
        if (widgetManager.isWidgetActive(OpenCamera.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCamera.class);
            if (ids.length > 0) {
                OpenCamera openCamera = new OpenCamera();
                openCamera.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenCamera Widget updated.");
            }
        }
        // The space before .class is ignored by the compiler, so this is an ordinary class literal
        // and the check works exactly like the others.
        if (widgetManager.isWidgetActive(Calander01WidgetR .class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander01WidgetR .class);
            if (ids.length > 0) {
                Calander01WidgetR provider = new Calander01WidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Calander01WidgetR updated.");
            }
        }
        // Only the R-suffixed class is tested here; the class with the same name minus the suffix
        // has its own entry and its own later block, so refreshing this one never refreshes that
        // one.
        if (widgetManager.isWidgetActive(OpenDeepSeekR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDeepSeekR.class);
            if (ids.length > 0) {
                OpenDeepSeekR openDeepSeek = new OpenDeepSeekR();
                openDeepSeek.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenDeepSeekR Widget updated.");
            }
        }
        // This class and the class of the same name without the suffix both go through their own
        // check, so a screen holding one of each causes two onUpdate calls with two separate id
        // arrays.
        if (widgetManager.isWidgetActive(OpenCameraR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCameraR.class);
            if (ids.length > 0) {
                OpenCameraR openCamera = new OpenCameraR();
                openCamera.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenCameraR Widget updated.");
            }
        }
        // Runs after the camera blocks and before the next group only because of source order.
        // Moving the block changes when its onUpdate runs relative to the others, not whether it
        // runs.
        if (widgetManager.isWidgetActive(OpenChatGptVoiceR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatGptVoiceR.class);
            if (ids.length > 0) {
                OpenChatGptVoiceR chatGptVoice = new OpenChatGptVoiceR();
                chatGptVoice.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenChatGptVoiceR Widget updated.");
            }
        }
        // If the tracker lists id 30 for this provider but getAppWidgetInfo(30) returned null, the
        // class never entered the set, so this check is false and the widget is skipped on this
        // pass.
        if (widgetManager.isWidgetActive(OpemGiminiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpemGiminiR.class);
            if (ids.length > 0) {
                OpemGiminiR gemini = new OpemGiminiR();
                gemini.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenGiminiR Widget updated.");
            }
        }
        // Like every block, nothing here catches exceptions. If this onUpdate throws, the
        // exception leaves updateAllWidgets and no block below it runs, including those for
        // unrelated classes.
        if (widgetManager.isWidgetActive(OpenChromeR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChromeR.class);
        if (ids.length > 0) {
            OpenChromeR chrome = new OpenChromeR();
            chrome.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenChromeR Widget updated.");
        }
    }
        // Removal inside isWidgetActive means a class can be checked more than once in this method
        // and still get at most one onUpdate per call, because only the first check can return
        // true.
        if (widgetManager.isWidgetActive(OpenChatgptR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatgptR.class);
            if (ids.length > 0) {
                OpenChatgptR chatgpt = new OpenChatgptR();
                chatgpt.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenChatgptR Widget updated.");
            }
        }
        // The ids passed to onUpdate come from WidgetUtils rather than from the tracker, so they
        // can differ from the ids that made this class active; onUpdate handles exactly the array
        // returned here.
        if (widgetManager.isWidgetActive(OpenDial.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDial.class);
            if (ids.length > 0) {
                OpenDial openDial = new OpenDial();
                openDial.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenDial Widget updated.");
            }
        }
        // This non-R class and its R counterpart in the next block are two separate entries in the
        // set; each one's membership is decided only by ids that resolve to that exact class.
        if (widgetManager.isWidgetActive(Battery5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Battery5.class);
            if (ids.length > 0) {
                Battery5 provider = new Battery5();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryDataUsage Widget updated.");
            }
        }
        // Example: tracker ids 5 (this class) and 6 (the previous block's class) give two set
        // entries; the previous block removes its own, this one removes this one, and each
        // onUpdate receives only its own array.
        if (widgetManager.isWidgetActive(Battery5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Battery5R.class);
            if (ids.length > 0) {
                Battery5R provider = new Battery5R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryDataUsage Widget updated.");
            }
        }
        // A fresh instance per call also means onUpdate cannot rely on fields set by an earlier
        // pass; anything it needs to keep between passes must be stored outside the instance.
        if (widgetManager.isWidgetActive(TapQuotas.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotas.class);
            if (ids.length > 0) {
                TapQuotas provider = new TapQuotas();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TapQuotas Widget updated.");
            }
        }
        // When no placed widget resolves to this class, remove returns false, WidgetUtils is never
        // called, and the block costs one hash lookup.
        if (widgetManager.isWidgetActive(TapQuotasR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotasR.class);
            if (ids.length > 0) {
                TapQuotasR provider = new TapQuotasR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TapQuotasR Widget updated.");
            }
        }
        // The R variant with the 2 suffix is tested before its plain counterpart in the next
        // block; both run in the same pass if both are placed, and the order decides only which
        // onUpdate runs first.
        if (widgetManager.isWidgetActive(TapQuotas2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotas2R.class);
            if (ids.length > 0) {
                TapQuotas2R provider = new TapQuotas2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TapQuotas2R Widget updated.");
            }
        }
        // Being tested after its R sibling means this class's widgets are redrawn slightly later
        // in the pass; with nothing shared between the two instances, the order has no other
        // effect.
        if (widgetManager.isWidgetActive(TapQuotas2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotas2.class);
            if (ids.length > 0) {
                TapQuotas2 provider = new TapQuotas2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TapQuotas2 Widget updated.");
            }
        }
        // Every block hands onUpdate the same appWidgetManager obtained at the top, so all calls
        // in one pass use one manager instance.
        if (widgetManager.isWidgetActive(BatteryDataUsageR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryDataUsageR.class);
            if (ids.length > 0) {
                BatteryDataUsageR provider = new BatteryDataUsageR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryDataUsageR updated.");
            }
        }
        // The 2R class is a separate entry from the R class in the block above; placing only this
        // one leaves the other's check false.
        if (widgetManager.isWidgetActive(BatteryDataUsage2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryDataUsage2R.class);
            if (ids.length > 0) {
                BatteryDataUsage2R provider = new BatteryDataUsage2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryDataUsageR updated.");
            }
        }
        // For a placed instance with id 44, the flow is: entry removed, WidgetUtils yields {44},
        // one instance built, onUpdate(context, manager, {44}) called, message logged after it
        // returns.
        if (widgetManager.isWidgetActive(MemoryWidgetProgressR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidgetProgressR.class);
            if (ids.length > 0) {
                MemoryWidgetProgressR provider = new MemoryWidgetProgressR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MemoryWidgetProgressR updated.");
            }
        }
        // The space before .class is legal Java and leaves the literal unchanged; the
        // ComponentName built inside isWidgetActive is the same as without it.
        if (widgetManager.isWidgetActive(StorageWidgetProgressR .class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StorageWidgetProgressR .class);
            if (ids.length > 0) {
                StorageWidgetProgressR provider = new StorageWidgetProgressR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StorageWidgetProgressR updated.");
            }
        }
        // The braces of this block are indented one level less, but the block still sits inside
        // updateAllWidgets and behaves like the others.
        if (widgetManager.isWidgetActive(DinoWidgetProvider.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DinoWidgetProvider.class);
        if (ids.length > 0) {
            DinoWidgetProvider dino = new DinoWidgetProvider();
            dino.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ChromeDino Widget updated.");
        }
    }
        // The tracker decides only whether this block's body runs. The ids WidgetUtils returns
        // decide which widgets the provider redraws, and an empty array ends the block before any
        // instance exists.
        if (widgetManager.isWidgetActive(TruthAndDareWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TruthAndDareWidget.class);
            if (ids.length > 0) {
                TruthAndDareWidget gameWidget = new TruthAndDareWidget();
                gameWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TruthAndDareWidget updated.");
            }
        }
        // Two different provider classes here each need their own check: the set holds exact
        // ComponentNames, so finding one never implies the other is present.
        if (widgetManager.isWidgetActive(DinoWidgetProvider2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DinoWidgetProvider2.class);
            if (ids.length > 0) {
                DinoWidgetProvider2 dino = new DinoWidgetProvider2();
                dino.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ChromeDinoR updated.");
            }
        }
        // The log line sits after onUpdate. If onUpdate throws, the message is never written and
        // every block after this one is skipped.
        if (widgetManager.isWidgetActive(DiceSpinnerWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceSpinnerWidget.class);
            if (ids.length > 0) {
                DiceSpinnerWidget diceWidget = new DiceSpinnerWidget();
                diceWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DiceSpinnerWidget updated.");
            }
        }
        // With ids {2, 11, 27} returned for this class, one onUpdate call handles all three; the
        // method never loops over ids itself, that is left to the provider.
        if (widgetManager.isWidgetActive(DiceSpinnerWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DiceSpinnerWidget2.class);
            if (ids.length > 0) {
                DiceSpinnerWidget2 diceWidget = new DiceSpinnerWidget2();
                diceWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DiceSpinnerWidget updated.");
            }
        }
        // A separate class from the one three blocks up, even if the two draw similar layouts;
        // each has its own set entry and its own onUpdate call.
        if (widgetManager.isWidgetActive(TruthDareWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TruthDareWidgetProvider.class);
            if (ids.length > 0) {
                TruthDareWidgetProvider gameWidget = new TruthDareWidgetProvider();
                gameWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TruthAndDareWidget updated.");
            }
        }
        // Reached only after every earlier block has returned, because every call in this method
        // is synchronous; a widget's position in this list sets its place in the refresh order.
        if (widgetManager.isWidgetActive(OpenMessage.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMessage.class);
            if (ids.length > 0) {
                OpenMessage openMessage = new OpenMessage();
                openMessage.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenMessage Widget updated.");
            }
        }
        // This R class is checked long before its plain counterpart further down; their order does
        // not matter because neither block reads anything the other writes in this method.
        if (widgetManager.isWidgetActive(OpenMXPlayerR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMXPlayerR.class);
            if (ids.length > 0) {
                OpenMXPlayerR mxPlayer = new OpenMXPlayerR();
                mxPlayer.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenMXPlayerR Widget updated.");
            }
        }
        // Only the R class is tested here. The class of the same name without the suffix was
        // tested in the first block, and its entry, if any, was already removed there.
        if (widgetManager.isWidgetActive(ClockWidgetsR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetsR.class);
            if (ids.length > 0) {
                ClockWidgetsR clockWidget = new ClockWidgetsR();
                clockWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockWidgets updated.");
            }
        }
        // The plain class of the same name was already handled near the top; this check only
        // concerns the R class's own entry.
        if (widgetManager.isWidgetActive(OpenDialR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDialR.class);
        if (ids.length > 0) {
            OpenDialR dialR = new OpenDialR();
            dialR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenDialR Widget updated.");
        }
    }
        // Example: with only the non-R sibling placed, the set holds that sibling's name but not
        // this one, so remove returns false here and WidgetUtils is not called.
        if (widgetManager.isWidgetActive(OpenDiscordR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDiscordR.class);
            if (ids.length > 0) {
                OpenDiscordR discordR = new OpenDiscordR();
                discordR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenDiscordR Widget updated.");
            }
        }
        // Each block declares its own ids and provider locals inside the if, so names like
        // provider or widget can repeat from block to block without clashing.
        if (widgetManager.isWidgetActive(OpenEmailR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenEmailR.class);
            if (ids.length > 0) {
                OpenEmailR emailR = new OpenEmailR();
                emailR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenEmailR Widget updated.");
            }
        }
        // Precondition: the class must have a ComponentName in the set; the ComponentName is built
        // from the app context's package, so the match assumes the provider is declared under that
        // package.
        if (widgetManager.isWidgetActive(OpenFacebookR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFacebookR.class);
            if (ids.length > 0) {
                OpenFacebookR facebookR = new OpenFacebookR();
                facebookR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenFacebookR Widget updated.");
            }
        }
        // onUpdate is invoked on an object that was never delivered a broadcast, so it receives
        // only the three arguments passed here; nothing else about its context is set up by this
        // method.
        if (widgetManager.isWidgetActive(OpenFileManagerR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFileManagerR.class);
            if (ids.length > 0) {
                OpenFileManagerR fileManagerR = new OpenFileManagerR();
                fileManagerR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenFileManagerR Widget updated.");
            }
        }
        // The array WidgetUtils returns is passed to onUpdate as is; the method neither sorts nor
        // filters it, so any id in it is handed to the provider.
        if (widgetManager.isWidgetActive(OpenGalleryR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGalleryR.class);
            if (ids.length > 0) {
                OpenGalleryR galleryR = new OpenGalleryR();
                galleryR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenGalleryR Widget updated.");
            }
        }
        // Empty id arrays are the common skip path: the check here removes the entry whether or
        // not onUpdate ends up running, so a later check for this class in the same pass would
        // still return false.
        if (widgetManager.isWidgetActive(OpenContactR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenContactR.class);
            if (ids.length > 0) {
                OpenContactR contactR = new OpenContactR();
                contactR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenContactR Widget updated.");
            }
        }
        // The local is named ramWidgetR, but it holds a new instance of the non-R class, which is
        // the class that was checked.
        if (widgetManager.isWidgetActive(RamWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidget.class);
            if (ids.length > 0) {
                RamWidget ramWidgetR = new RamWidget();
                ramWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidget updated.");
            }
        }
        // The R variant whose plain counterpart has its own block further down. Removing this
        // entry leaves the plain class's entry untouched.
        if (widgetManager.isWidgetActive(RamWidgetSR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidgetSR.class);
            if (ids.length > 0) {
                RamWidgetSR ramWidgetSR = new RamWidgetSR();
                ramWidgetSR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidgetSR updated.");
            }
        }
        // The R class with the S2 suffix is tested before the plain S2 class; both refresh in one
        // pass when both are placed.
        if (widgetManager.isWidgetActive(RamWidgetS2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidgetS2R.class);
            if (ids.length > 0) {
                RamWidgetS2R ramWidgetS2R = new RamWidgetS2R();
                ramWidgetS2R.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidgetS2R updated.");
            }
        }
        // Like its neighbours, this R block is independent: whether it runs depends only on its
        // own ComponentName being in the set.
        if (widgetManager.isWidgetActive(RomWidgetS2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidgetS2R.class);
            if (ids.length > 0) {
                RomWidgetS2R romWidgetS2R = new RomWidgetS2R();
                romWidgetS2R.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RomWidgetS2R updated.");
            }
        }
        // The plain S2 class is tested after its R counterpart; a screen with two S2 widgets and
        // no R widget causes one onUpdate call here and none above.
        if (widgetManager.isWidgetActive(RamWidgetS2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidgetS2.class);
            if (ids.length > 0) {
                RamWidgetS2 ramWidgetS2 = new RamWidgetS2();
                ramWidgetS2.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidgetS2 updated.");
            }
        }
        // If onUpdate of the block above threw, this block would not run, since no try/catch
        // surrounds any call in this method.
        if (widgetManager.isWidgetActive(RomWidgetS2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidgetS2.class);
            if (ids.length > 0) {
                RomWidgetS2 romWidgetS2 = new RomWidgetS2();
                romWidgetS2.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RomWidgetS2 updated.");
            }
        }
        // Example: tracker ids 12 and 13, both for this class, make one set entry; it is removed
        // here and onUpdate gets the WidgetUtils array, for instance {12, 13}.
        if (widgetManager.isWidgetActive(RomWidgetSR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidgetSR.class);
            if (ids.length > 0) {
                RomWidgetSR romWidgetSR = new RomWidgetSR();
                romWidgetSR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RomWidgetSR updated.");
            }
        }
        // The S class without a number is yet another distinct provider; its entry is unaffected
        // by the S2 and SR checks above.
        if (widgetManager.isWidgetActive(RamWidgetS.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamWidgetS.class);
            if (ids.length > 0) {
                RamWidgetS ramWidgetS = new RamWidgetS();
                ramWidgetS.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidgetS updated.");
            }
        }
        // Blocks for related classes are interleaved rather than grouped; the order matters only
        // for when each onUpdate runs, since no block reads another's result.
        if (widgetManager.isWidgetActive(RomWidgetS.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidgetS.class);
            if (ids.length > 0) {
                RomWidgetS romWidgetS = new RomWidgetS();
                romWidgetS.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RomWidgetS updated.");
            }
        }
        // The R class is checked before the non-R class in the next block; each is refreshed
        // through its own instance, so no state passes between them here.
        if (widgetManager.isWidgetActive(StopWatchWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidgetR.class);
            if (ids.length > 0) {
                StopWatchWidgetR stopWatchWidgetR = new StopWatchWidgetR();
                stopWatchWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StopWatchWidgetR updated.");
            }
        }
        // Creating the instance only after the id check avoids constructing a provider when
        // WidgetUtils returns an empty array.
        if (widgetManager.isWidgetActive(StopWatchWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StopWatchWidget.class);
            if (ids.length > 0) {
                StopWatchWidget stopWatchWidget = new StopWatchWidget();
                stopWatchWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StopWatchWidget updated.");
            }
        }
        // The call runs to completion before the next block starts; widgets of this class are
        // redrawn before any checked later in the method.
        if (widgetManager.isWidgetActive(PomodoroWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PomodoroWidgetR.class);
            if (ids.length > 0) {
                PomodoroWidgetR pomodoroWidgetR = new PomodoroWidgetR();
                pomodoroWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PomodoroWidgetR updated.");
            }
        }
        // Second of a pair: this plain class has a ComponentName distinct from the R class just
        // above, so each needs its own membership check.
        if (widgetManager.isWidgetActive(PomodoroWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PomodoroWidget.class);
            if (ids.length > 0) {
                PomodoroWidget pomodoroWidget = new PomodoroWidget();
                pomodoroWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PomodoroWidget updated.");
            }
        }
        // If the tracker lists ids for this class but WidgetUtils returns an empty array, the
        // entry is still removed by the check and the block ends without creating a provider.
        if (widgetManager.isWidgetActive(HabitWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HabitWidgetR.class);
            if (ids.length > 0) {
                HabitWidgetR habitWidgetR = new HabitWidgetR();
                habitWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HabitWidgetR updated.");
            }
        }
        // onUpdate here belongs to the plain class; the R class of the block above was refreshed
        // separately with its own ids.
        if (widgetManager.isWidgetActive(HabitWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HabitWidget.class);
            if (ids.length > 0) {
                HabitWidget habitWidget = new HabitWidget();
                habitWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HabitWidget updated.");
            }
        }
        // The local is named ramWidget, but it holds a new instance of the class checked in this
        // block, and only that instance's onUpdate is called.
        if (widgetManager.isWidgetActive(DeviceIpWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceIpWidget.class);
            if (ids.length > 0) {
                DeviceIpWidget ramWidget = new DeviceIpWidget();
                ramWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidget updated.");
            }
        }
        // Same pattern as the block above: the local's name is reused, but the object is a new
        // instance of the class tested here.
        if (widgetManager.isWidgetActive(AndroidVersionWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AndroidVersionWidget.class);
            if (ids.length > 0) {
                AndroidVersionWidget ramWidget = new AndroidVersionWidget();
                ramWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamWidget updated.");
            }
        }
        // One hash lookup decides this block; when the class is absent the remaining three
        // statements are skipped entirely.
        if (widgetManager.isWidgetActive(DeviceNameWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceNameWidget.class);
            if (ids.length > 0) {
                DeviceNameWidget deviceNameWidget = new DeviceNameWidget();
                deviceNameWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DeviceNameWidget updated.");
            }
        }
        // Any ids this provider has are redrawn only if some tracked id resolved to it; widgets
        // the tracker never recorded are not reached by this method.
        if (widgetManager.isWidgetActive(OwnerNameWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OwnerNameWidget.class);
            if (ids.length > 0) {
                OwnerNameWidget ownerNameWidget = new OwnerNameWidget();
                ownerNameWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OwnerNameWidget updated.");
            }
        }
        // This provider's onUpdate runs on the caller's thread; if it does slow work inline, every
        // later block waits for it.
        if (widgetManager.isWidgetActive(SpeedTestWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SpeedTestWidget.class);
            if (ids.length > 0) {
                SpeedTestWidget speedTestWidget = new SpeedTestWidget();
                speedTestWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SpeedTestWidget updated.");
            }
        }
        // A different class from the one above even though the local name is reused; the name has
        // no effect on which provider runs.
        if (widgetManager.isWidgetActive(InternerSpeedTestOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, InternerSpeedTestOval.class);
            if (ids.length > 0) {
                InternerSpeedTestOval speedTestWidget = new InternerSpeedTestOval();
                speedTestWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "InternerSpeedTestOval updated.");
            }
        }
        // The local named speedTestWidget holds a new instance of the class this block tested, and
        // that is the onUpdate that runs.
        if (widgetManager.isWidgetActive(DeviceTempOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DeviceTempOval.class);
            if (ids.length > 0) {
                DeviceTempOval speedTestWidget = new DeviceTempOval();
                speedTestWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DeviceTempOval updated.");
            }
        }
        // The class name is written with a lowercase w, and ComponentName matching is
        // case-sensitive, so the literal must match the provider's registered name exactly, casing
        // included.
        if (widgetManager.isWidgetActive(Uptimewidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Uptimewidget.class);
            if (ids.length > 0) {
                Uptimewidget uptimeWidget = new Uptimewidget();
                uptimeWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "UptimeWidget updated.");
            }
        }
        // Example: one placed widget, id 77: entry removed, WidgetUtils yields {77}, one onUpdate
        // call, then the message is logged.
        if (widgetManager.isWidgetActive(MemoryWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MemoryWidget.class);
            if (ids.length > 0) {
                MemoryWidget memoryWidget = new MemoryWidget();
                memoryWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MemoryWidget updated.");
            }
        }
        // An R class with no plain counterpart in this method; only its own ComponentName makes
        // the block run.
        if (widgetManager.isWidgetActive(DataUsageWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DataUsageWidgetR.class);
            if (ids.length > 0) {
                DataUsageWidgetR dataUsageWidgetR = new DataUsageWidgetR();
                dataUsageWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DataUsageWidget updated.");
            }
        }
        // Independent of the separate RAM and ROM blocks above; this provider's entry is removed
        // only here.
        if (widgetManager.isWidgetActive(RamStorageWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RamStorageWidgetR.class);
            if (ids.length > 0) {
                RamStorageWidgetR ramStorageWidgetR = new RamStorageWidgetR();
                ramStorageWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RamStorageWidgetR updated.");
            }
        }
        // The plain class checked last of its group; its R-suffixed relatives were each handled by
        // their own earlier blocks.
        if (widgetManager.isWidgetActive(RomWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RomWidget.class);
            if (ids.length > 0) {
                RomWidget romWidget = new RomWidget();
                romWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RomWidget updated.");
            }
        }
        // This block and a few below use a shallower indent, but that has no effect: each if is
        // still a plain statement inside updateAllWidgets.
        if (widgetManager.isWidgetActive(SearchAi.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchAi.class);
        if (ids.length > 0) {
            SearchAi searchAi = new SearchAi();
            searchAi.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchAi Widget updated.");
        }
    }
    // The R variant immediately follows its plain counterpart; both checks run in every pass and
    // each can be true independently.
    if (widgetManager.isWidgetActive(SearchAiR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchAiR.class);
        if (ids.length > 0) {
            SearchAiR searchAiR = new SearchAiR();
            searchAiR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchAiR updated.");
        }
    }
        // If this provider's entry was never added because getAppWidgetInfo returned null for
        // every tracked id, the block is skipped even when WidgetUtils would report ids for it.
        if (widgetManager.isWidgetActive(OpenSetting.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSetting.class);
            if (ids.length > 0) {
                OpenSetting openSetting = new OpenSetting();
                openSetting.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenSetting Widget updated.");
            }
        }
        // Source order puts this plain class before its 3R and 3 relatives below; the three
        // entries are distinct and each is removed by its own check.
        if (widgetManager.isWidgetActive(SearchGeminiIncog.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncog.class);
        if (ids.length > 0) {
            SearchGeminiIncog searchIncognito = new SearchGeminiIncog();
            searchIncognito.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchGeminiIncog Widget updated.");
        }
    }
    // The 3R class is tested before the plain 3 class; the two may be placed together, giving two
    // onUpdate calls in this order.
    if (widgetManager.isWidgetActive(SearchGeminiIncog3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncog3R.class);
        if (ids.length > 0) {
            SearchGeminiIncog3R widget = new SearchGeminiIncog3R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchGeminiIncog2R updated.");
        }
    }
    // The plain 3 class comes from the search_res package while the 3R class above also does; the
    // package is part of the ComponentName, so each import must point at the class the widget was
    // registered with.
    if (widgetManager.isWidgetActive(SearchGeminiIncog3.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncog3.class);
        if (ids.length > 0) {
            SearchGeminiIncog3 widget = new SearchGeminiIncog3();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchGeminiIncog2R updated.");
        }
    }
        // Each AiMixBar variant has its own block; placing only the 3R variant leaves this check
        // false.
        if (widgetManager.isWidgetActive(AiMixBar2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar2R.class);
            if (ids.length > 0) {
                AiMixBar2R widget = new AiMixBar2R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // Example: ids {8} for this class and {9} for the 2R class above give two entries, two
        // checks that return true, and two separate onUpdate calls.
        if (widgetManager.isWidgetActive(AiMixBar3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar3R.class);
            if (ids.length > 0) {
                AiMixBar3R widget = new AiMixBar3R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // The provider is built fresh and discarded when the block ends; onUpdate must finish its
        // work within this call or hand it off elsewhere.
        if (widgetManager.isWidgetActive(CloudeAskWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CloudeAskWidgetR.class);
            if (ids.length > 0) {
                CloudeAskWidgetR widget = new CloudeAskWidgetR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CloudeAskWidgetR updated.");
            }
        }
        // Executed after the block above returns, because each onUpdate runs synchronously; a
        // throw here skips every block below.
        if (widgetManager.isWidgetActive(ChatGPTAskWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ChatGPTAskWidgetR.class);
            if (ids.length > 0) {
                ChatGPTAskWidgetR widget = new ChatGPTAskWidgetR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ChatGPTAskWidgetR updated.");
            }
        }
        // Tested after two unrelated R classes; the 4R variant's position in the list affects only
        // when it is redrawn.
        if (widgetManager.isWidgetActive(AiMixBar4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiMixBar4R.class);
            if (ids.length > 0) {
                AiMixBar4R widget = new AiMixBar4R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // Another distinct ComponentName; whether the 2R, 3R or 4R blocks ran has no bearing on
        // this check.
        if (widgetManager.isWidgetActive(AiGrockOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiGrockOval.class);
            if (ids.length > 0) {
                AiGrockOval widget = new AiGrockOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // With three placed widgets of this class (ids 3, 4 and 5), the set holds one entry, this
        // check removes it, and one onUpdate call handles the array WidgetUtils returns.
        if (widgetManager.isWidgetActive(AiClaudeOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiClaudeOval.class);
            if (ids.length > 0) {
                AiClaudeOval widget = new AiClaudeOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AiClaudeOval updated.");
            }
        }
        // If getWidgetIds returns an empty array for this class, the entry has still been consumed
        // by the check, so the class is not revisited later in this pass.
        if (widgetManager.isWidgetActive(AiCopilotOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiCopilotOval.class);
            if (ids.length > 0) {
                AiCopilotOval widget = new AiCopilotOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AiCopilotOval updated.");
            }
        }
        // Each oval-style R provider in this run of blocks has its own class and entry; the shared
        // suffix does not group them in any way in this code.
        if (widgetManager.isWidgetActive(GoogleDriveOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleDriveOvalR.class);
            if (ids.length > 0) {
                GoogleDriveOvalR widget = new GoogleDriveOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // A distinct set entry; nothing in the blocks above influences whether this check
        // succeeds.
        if (widgetManager.isWidgetActive(CromeOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CromeOvalR.class);
            if (ids.length > 0) {
                CromeOvalR widget = new CromeOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // onUpdate is called with context, the shared manager and this class's ids in that order,
        // which is the AppWidgetProvider.onUpdate signature.
        if (widgetManager.isWidgetActive(GoogleOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleOvalR.class);
            if (ids.length > 0) {
                GoogleOvalR widget = new GoogleOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // The check both tests and consumes the entry; a later mistaken second block for this
        // class would find it gone and do nothing.
        if (widgetManager.isWidgetActive(PlaystoreOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PlaystoreOvalR.class);
            if (ids.length > 0) {
                PlaystoreOvalR widget = new PlaystoreOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // If the ids returned are {14, 14}, both are passed on as given; this method does not
        // remove duplicates from the array, only from the provider set.
        if (widgetManager.isWidgetActive(PhotoOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoOvalR.class);
            if (ids.length > 0) {
                PhotoOvalR widget = new PhotoOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // As with every block, the message is written only when onUpdate returns normally.
        if (widgetManager.isWidgetActive(GaminiOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GaminiOvalR.class);
            if (ids.length > 0) {
                GaminiOvalR widget = new GaminiOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // A non-R class among R ones; the suffix plays no part in the check, which compares the
        // full class name.
        if (widgetManager.isWidgetActive(GoogleSheetOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleSheetOval.class);
            if (ids.length > 0) {
                GoogleSheetOval widget = new GoogleSheetOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleSheetOval updated.");
            }
        }
        // Independent of the other oval R blocks; each one's onUpdate is called only when its own
        // provider was collected at the top.
        if (widgetManager.isWidgetActive(GoogleMapsOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleMapsOvalR.class);
            if (ids.length > 0) {
                GoogleMapsOvalR widget = new GoogleMapsOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleMapsOvalR updated.");
            }
        }
        // Example: no widget of this class placed, so the set never held its name; remove returns
        // false and the block costs one lookup.
        if (widgetManager.isWidgetActive(GpayOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GpayOvalR.class);
            if (ids.length > 0) {
                GpayOvalR widget = new GpayOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleMapsOvalR updated.");
            }
        }
        // The provider instance lives only inside this block; it is unreachable once the if ends.
        if (widgetManager.isWidgetActive(GoogleDocsOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleDocsOvalR.class);
            if (ids.length > 0) {
                GoogleDocsOvalR widget = new GoogleDocsOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleDocsOvalR updated.");
            }
        }
        // Blocks like this one run in every pass, but once the set has been drained most of them
        // reduce to a lookup that returns false.
        if (widgetManager.isWidgetActive(MailOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MailOvalR.class);
            if (ids.length > 0) {
                MailOvalR widget = new MailOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MailOvalR updated.");
            }
        }
        // A thrown exception from this onUpdate would propagate to the caller of updateAllWidgets
        // and skip everything from the next block onward.
        if (widgetManager.isWidgetActive(YoutubeOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, YoutubeOvalR.class);
            if (ids.length > 0) {
                YoutubeOvalR widget = new YoutubeOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // This class's entry is removed only here; no other block in the method names it.
        if (widgetManager.isWidgetActive(AiperplexOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiperplexOval.class);
            if (ids.length > 0) {
                AiperplexOval widget = new AiperplexOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // Placed after related oval blocks by source order alone; moving it changes when it is
        // refreshed, nothing else.
        if (widgetManager.isWidgetActive(AiChatOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AiChatOval.class);
            if (ids.length > 0) {
                AiChatOval widget = new AiChatOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncog2R updated.");
            }
        }
        // The plain SearchGeminiIncog class was handled far above; this R class has its own entry
        // and its own check.
        if (widgetManager.isWidgetActive(SearchGeminiIncogR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchGeminiIncogR.class);
            if (ids.length > 0) {
                SearchGeminiIncogR widget = new SearchGeminiIncogR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // The numbered SearchBar R classes are checked out of numeric order (1, 2, 8, 4, 5, 6,
        // then 7 and 9); the order affects only when each one's onUpdate runs.
        if (widgetManager.isWidgetActive(SearchBar1R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar1R.class);
            if (ids.length > 0) {
                SearchBar1R widget = new SearchBar1R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // Example: ids {40} for this class and {41} for SearchBar1R produce two entries; each
        // block removes one and calls its own onUpdate.
        if (widgetManager.isWidgetActive(SearchBar2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar2R.class);
            if (ids.length > 0) {
                SearchBar2R widget = new SearchBar2R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // Tested before 4R through 7R purely by position; none of these blocks reads another's
        // output.
        if (widgetManager.isWidgetActive(SearchBar8R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar8R.class);
            if (ids.length > 0) {
                SearchBar8R widget = new SearchBar8R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchBar8R updated.");
            }
        }
        // If this class is placed but WidgetUtils returns no ids, the block ends after the length
        // check and nothing is logged for it.
        if (widgetManager.isWidgetActive(SearchBar4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar4R.class);
            if (ids.length > 0) {
                SearchBar4R widget = new SearchBar4R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // The shared appWidgetManager is passed straight through; the provider may use it to push
        // its views for the ids given.
        if (widgetManager.isWidgetActive(SearchBar5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar5R.class);
            if (ids.length > 0) {
                SearchBar5R widget = new SearchBar5R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // Another independent check; the number in the class name is part of the ComponentName and
        // has no meaning in this code.
        if (widgetManager.isWidgetActive(SearchBar6R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar6R.class);
            if (ids.length > 0) {
                SearchBar6R widget = new SearchBar6R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // An R oval class checked among the search bars; its position is arbitrary with respect to
        // correctness.
        if (widgetManager.isWidgetActive(SearchOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchOvalR.class);
            if (ids.length > 0) {
                SearchOvalR widget = new SearchOvalR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchOvalR updated.");
            }
        }
        // Checked after SearchOvalR and before 9R; each refresh completes before the next check
        // starts.
        if (widgetManager.isWidgetActive(SearchBar7R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar7R.class);
            if (ids.length > 0) {
                SearchBar7R widget = new SearchBar7R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchGeminiIncogR updated.");
            }
        }
        // Last of the numbered search bars; once this runs, their entries are gone from the set
        // for the rest of the pass.
        if (widgetManager.isWidgetActive(SearchBar9R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBar9R.class);
            if (ids.length > 0) {
                SearchBar9R widget = new SearchBar9R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchBar9R updated.");
            }
        }
        // The class name has the R in its middle, not at the end; only the exact name matters for
        // the ComponentName match.
        if (widgetManager.isWidgetActive(NameWidgetRWithAppLauncher.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetRWithAppLauncher.class);
            if (ids.length > 0) {
                NameWidgetRWithAppLauncher provider = new NameWidgetRWithAppLauncher();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NameWidgetRWithAppLauncher updated.");
            }
        }
        // This plain class and the R and 2 variants below are three separate entries and three
        // separate checks.
        if (widgetManager.isWidgetActive(SocialIconsWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SocialIconsWidget.class);
            if (ids.length > 0) {
                SocialIconsWidget provider = new SocialIconsWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NameWidgetRWithAppLauncher updated.");
            }
        }
        // The R variant runs right after its plain counterpart; with both placed, two onUpdate
        // calls follow one another.
        if (widgetManager.isWidgetActive(SocialIconsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SocialIconsWidgetR.class);
            if (ids.length > 0) {
                SocialIconsWidgetR provider = new SocialIconsWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SocialIconsWidgetR updated.");
            }
        }
        // Checked before its plain counterpart, which comes a few blocks later; order between them
        // is not significant.
        if (widgetManager.isWidgetActive(GoogleIconsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleIconsWidgetR.class);
            if (ids.length > 0) {
                GoogleIconsWidgetR provider = new GoogleIconsWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleIconsWidgetR updated.");
            }
        }
        // Example: only the plain class placed; this R check returns false and the plain class's
        // later block does the work.
        if (widgetManager.isWidgetActive(AIIconsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AIIconsWidgetR.class);
            if (ids.length > 0) {
                AIIconsWidgetR provider = new AIIconsWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AIIconsWidgetR updated.");
            }
        }
        // The plain class follows its R counterpart directly; each instance receives only its own
        // ids.
        if (widgetManager.isWidgetActive(AIIconsWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AIIconsWidget.class);
            if (ids.length > 0) {
                AIIconsWidget provider = new AIIconsWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AIIconsWidget updated.");
            }
        }
        // The plain counterpart of the R block three blocks up; its entry was not touched by that
        // block.
        if (widgetManager.isWidgetActive(GoogleIconsWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleIconsWidget.class);
            if (ids.length > 0) {
                GoogleIconsWidget provider = new GoogleIconsWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "GoogleIconsWidget updated.");
            }
        }
        // The 2 variant has its own ComponentName, unrelated to the plain and R variants above.
        if (widgetManager.isWidgetActive(SocialIconsWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SocialIconsWidget2.class);
            if (ids.length > 0) {
                SocialIconsWidget2 provider = new SocialIconsWidget2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NameWidgetRWithAppLauncher updated.");
            }
        }
        // The class lives in the unnamed package, so its ComponentName's class part is the name as
        // imported here; it still uses the context's package name.
        if (widgetManager.isWidgetActive(AppLauncherWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AppLauncherWidgetProvider.class);
            if (ids.length > 0) {
                AppLauncherWidgetProvider provider = new AppLauncherWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AppLauncherWidgetProvider updated.");
            }
        }
        // R list variant; whether it runs depends only on ids that resolved to this exact class.
        if (widgetManager.isWidgetActive(BookmarkListWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BookmarkListWidgetR.class);
            if (ids.length > 0) {
                BookmarkListWidgetR provider = new BookmarkListWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BookmarkListWidgetR updated.");
            }
        }
        // The long R variant is a separate provider from the list R variant just above.
        if (widgetManager.isWidgetActive(BookmarkWidgetLongR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BookmarkWidgetLongR.class);
            if (ids.length > 0) {
                BookmarkWidgetLongR provider = new BookmarkWidgetLongR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BookmarkWidgetLongR updated.");
            }
        }
        // The plain list class comes after its R forms; all three can refresh in one pass.
        if (widgetManager.isWidgetActive(BookmarkListWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BookmarkListWidget.class);
            if (ids.length > 0) {
                BookmarkListWidget provider = new BookmarkListWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BookmarkListWidget updated.");
            }
        }
        // A fresh instance is built even if the same class was refreshed on the last call of this
        // method, so per-instance caches never carry over.
        if (widgetManager.isWidgetActive(NameWidgetWithCustomAppLauncher.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetWithCustomAppLauncher.class);
            if (ids.length > 0) {
                NameWidgetWithCustomAppLauncher provider = new NameWidgetWithCustomAppLauncher();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NameWidgetWithCustomAppLauncher updated.");
            }
        }
        // R counterpart of the block above, checked immediately after it; each handles its own ids
        // only.
        if (widgetManager.isWidgetActive(NameWidgetWithCustomAppLauncherR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NameWidgetWithCustomAppLauncherR.class);
            if (ids.length > 0) {
                NameWidgetWithCustomAppLauncherR provider = new NameWidgetWithCustomAppLauncherR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NameWidgetWithCustomAppLauncherR updated.");
            }
        }
        // The second launcher provider is a different class from the first; both can be placed and
        // both refreshed in one pass.
        if (widgetManager.isWidgetActive(AppLauncherWidgetProvider2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AppLauncherWidgetProvider2.class);
            if (ids.length > 0) {
                AppLauncherWidgetProvider2 provider = new AppLauncherWidgetProvider2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AppLauncherWidgetProviderR updated.");
            }
        }
        // The R class is tested before its plain counterpart in the next block; nothing is shared
        // between them.
        if (widgetManager.isWidgetActive(SearchIncGemLenR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchIncGemLenR.class);
        if (ids.length > 0) {
            SearchIncGemLenR searchLen = new SearchIncGemLenR();
            searchLen.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchIncGemLenR updated.");
        }
    }

    // Example: with ids {17, 18} for this class and none for the R class, only this block calls
    // onUpdate.
    if (widgetManager.isWidgetActive(SearchIncGemLen.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchIncGemLen.class);
        if (ids.length > 0) {
            SearchIncGemLen searchLen = new SearchIncGemLen();
            searchLen.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchIncGemLen Widget updated.");
        }
    }
        // If the tracker lists this provider twice under different ids, it was still added once,
        // so this block calls onUpdate once with the array WidgetUtils returns.
        if (widgetManager.isWidgetActive(OpenTelegram.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTelegram.class);
        if (ids.length > 0) {
            OpenTelegram telegram = new OpenTelegram();
            telegram.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenTelegram Widget updated.");
        }
    }

    // The plain class; its R counterpart was handled much earlier and its entry removed there,
    // which does not affect this one.
    if (widgetManager.isWidgetActive(OpenChrome.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChrome.class);
        if (ids.length > 0) {
            OpenChrome chrome = new OpenChrome();
            chrome.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenChrome Widget updated.");
        }
    }

    // A separate entry from the R class tested earlier; both blocks must exist for both forms to
    // be refreshed.
    if (widgetManager.isWidgetActive(OpenFacebook.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFacebook.class);
        if (ids.length > 0) {
            OpenFacebook facebook = new OpenFacebook();
            facebook.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "Facebook Widget updated.");
        }
    }

    // The plain class is checked long after its R counterpart near the top; their order is
    // irrelevant to correctness.
    if (widgetManager.isWidgetActive(OpenDeepSeek.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDeepSeek.class);
        if (ids.length > 0) {
            OpenDeepSeek deepSeek = new OpenDeepSeek();
            deepSeek.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenDeepSeek Widget updated.");
        }
    }

    // Its R counterpart comes much later in the method; each relies on its own set entry.
    if (widgetManager.isWidgetActive(OpenGrok.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGrok.class);
        if (ids.length > 0) {
            OpenGrok grok = new OpenGrok();
            grok.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGrok Widget updated.");
        }
    }

    // onUpdate receives the ids array directly; the method never inspects the ids itself beyond
    // checking the length.
    if (widgetManager.isWidgetActive(OpenCopilot.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCopilot.class);
        if (ids.length > 0) {
            OpenCopilot copilot = new OpenCopilot();
            copilot.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCopilot Widget updated.");
        }
    }

    // The plain class is immediately followed by its R variant; with both placed, their onUpdate
    // calls run back to back.
    if (widgetManager.isWidgetActive(OpenPerplexity.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPerplexity.class);
        if (ids.length > 0) {
            OpenPerplexity perplexity = new OpenPerplexity();
            perplexity.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPerplexity Widget updated.");
        }
    }
    // R counterpart of the block above; its entry and ids are independent.
    if (widgetManager.isWidgetActive(OpenPerplexityR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPerplexityR.class);
        if (ids.length > 0) {
            OpenPerplexityR perplexity = new OpenPerplexityR();
            perplexity.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPerplexityR Widget updated.");
        }
    }
        // One of a run of R classes refreshed in sequence; each runs only if its own provider was
        // collected.
        if (widgetManager.isWidgetActive(OpenPhotosR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPhotosR.class);
        if (ids.length > 0) {
            OpenPhotosR photos = new OpenPhotosR();
            photos.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPhotosR Widget updated.");
        }
    }
        // Example: tracker ids 50 and 51 resolving here, WidgetUtils returns {50, 51}; one
        // instance redraws both.
        if (widgetManager.isWidgetActive(OpenPlaystoreR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPlaystoreR.class);
        if (ids.length > 0) {
            OpenPlaystoreR playstore = new OpenPlaystoreR();
            playstore.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPlaystoreR Widget updated.");
        }
    }
        // A throw inside this onUpdate would skip the rest of the method, since no block is
        // protected by try/catch.
        if (widgetManager.isWidgetActive(OpenRedditR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenRedditR.class);
        if (ids.length > 0) {
            OpenRedditR reddit = new OpenRedditR();
            reddit.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenRedditR Widget updated.");
        }
    }
        // The plain counterpart was handled earlier in its own block; this R check is unaffected
        // by it.
        if (widgetManager.isWidgetActive(OpenSettingR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSettingR.class);
        if (ids.length > 0) {
            OpenSettingR setting = new OpenSettingR();
            setting.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenSettingR Widget updated.");
        }
    }
        // Checked long before its plain counterpart further down; both can refresh in one pass.
        if (widgetManager.isWidgetActive(OpenSnapchatR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSnapchatR.class);
        if (ids.length > 0) {
            OpenSnapchatR snapchat = new OpenSnapchatR();
            snapchat.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenSnapchatR Widget updated.");
        }
    }
        // The length check protects against building a provider when the ids array is empty.
        if (widgetManager.isWidgetActive(OpenSpotifyR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSpotifyR.class);
        if (ids.length > 0) {
            OpenSpotifyR spotify = new OpenSpotifyR();
            spotify.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenSpotifyR Widget updated.");
        }
    }
        // The plain class; its R counterpart's block ran earlier and removed only that class's
        // entry.
        if (widgetManager.isWidgetActive(OpenFileManager.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenFileManager.class);
        if (ids.length > 0) {
            OpenFileManager fileManager = new OpenFileManager();
            fileManager.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenFileManager Widget updated.");
        }
    }

    // Example: only the R form placed; this check returns false, and the R block later does the
    // refresh.
    if (widgetManager.isWidgetActive(OpenInsta.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenInsta.class);
        if (ids.length > 0) {
            OpenInsta insta = new OpenInsta();
            insta.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenInsta Widget updated.");
        }
    }

    // Consumes this class's entry; the R form's entry, if present, waits for its own later block.
    if (widgetManager.isWidgetActive(OpenWhatsapp.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenWhatsapp.class);
        if (ids.length > 0) {
            OpenWhatsapp whatsapp = new OpenWhatsapp();
            whatsapp.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenWhatsapp Widget updated.");
        }
    }

    // A separate entry from the XR class tested later; the literal names the exact class compared.
    if (widgetManager.isWidgetActive(OpenX.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenX.class);
        if (ids.length > 0) {
            OpenX openX = new OpenX();
            openX.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenX Widget updated.");
        }
    }

    // Refreshed before its R counterpart further down; order matters only for timing.
    if (widgetManager.isWidgetActive(OpenYoutube.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenYoutube.class);
        if (ids.length > 0) {
            OpenYoutube openYoutube = new OpenYoutube();
            openYoutube.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenYoutube Widget updated.");
        }
    }
        // The local is named openYoutube, but it holds a new instance of the class tested in this
        // block, and that is the onUpdate that runs.
        if (widgetManager.isWidgetActive(OpenClaudeAi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenClaudeAi.class);
            if (ids.length > 0) {
                OpenClaudeAi openYoutube = new OpenClaudeAi();
                openYoutube.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenYoutube Widget updated.");
            }
        }
    // The plain class follows its R counterpart by some distance; each check is independent.
    if (widgetManager.isWidgetActive(OpenPlaystore.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPlaystore.class);
        if (ids.length > 0) {
            OpenPlaystore playstore = new OpenPlaystore();
            playstore.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPlaystore Widget updated.");
        }
    }

    // If onUpdate completes, the message is logged; if not, the method stops here.
    if (widgetManager.isWidgetActive(OpenCalculator.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalculator.class);
        if (ids.length > 0) {
            OpenCalculator calculator = new OpenCalculator();
            calculator.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCalculator Widget updated.");
        }
    }

    // The R class is checked before its plain counterpart, which appears later in the method.
    if (widgetManager.isWidgetActive(OpenCalendarR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
        if (ids.length > 0) {
            OpenCalendarR calendarR = new OpenCalendarR();
            calendarR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCalendarR Widget updated.");
        }
    }

        if (widgetManager.isWidgetActive(ClockWidgets.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgets.class);
        if (ids.length > 0) {
            ClockWidgets clockWidget = new ClockWidgets();
            clockWidget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClockWidgets updated.");
        }
    }

        // R form checked here; the plain form has its own block near the end.
        if (widgetManager.isWidgetActive(OpenAmazonR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenAmazonR.class);
        if (ids.length > 0) {
            OpenAmazonR amazon = new OpenAmazonR();
            amazon.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenAmazonR Widget updated.");
        }
    }

        // The R form follows its plain counterpart from earlier; each owns its set entry.
        if (widgetManager.isWidgetActive(OpenCalculatorR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalculatorR.class);
        if (ids.length > 0) {
            OpenCalculatorR calculator = new OpenCalculatorR();
            calculator.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCalculatorR Widget updated.");
        }
    }

        // Example: ids {60} here and {61} for the plain form give two entries and two calls, in
        // source order.
        if (widgetManager.isWidgetActive(OpenMessageR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMessageR.class);
        if (ids.length > 0) {
            OpenMessageR message = new OpenMessageR();
            message.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenMessageR Widget updated.");
        }
    }

        // The R form runs well before the plain form further down; no data passes between them.
        if (widgetManager.isWidgetActive(OpenNetflixR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenNetflixR.class);
        if (ids.length > 0) {
            OpenNetflixR netflix = new OpenNetflixR();
            netflix.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenNetflixR Widget updated.");
        }
    }

    // The plain form; its R counterpart is checked later, near the contact blocks.
    if (widgetManager.isWidgetActive(OpenGoogle.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogle.class);
        if (ids.length > 0) {
            OpenGoogle google = new OpenGoogle();
            google.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGoogle Widget updated.");
        }
    }

        // The R form of a class handled earlier; both may refresh in one pass.
        if (widgetManager.isWidgetActive(OpenCopilotR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCopilotR.class);
        if (ids.length > 0) {
            OpenCopilotR copilotR = new OpenCopilotR();
            copilotR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCopilotR Widget updated.");
        }
    }

    // The plain form is followed by the R form of a neighbour, then its own R form two blocks
    // later.
    if (widgetManager.isWidgetActive(OpenIncognito.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenIncognito.class);
        if (ids.length > 0) {
            OpenIncognito incognito = new OpenIncognito();
            incognito.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenIncognito Widget updated.");
        }
    }

    // R form; it consumes only its own entry, leaving the plain form's entry for its earlier or
    // later check.
    if (widgetManager.isWidgetActive(OpenInstaR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenInstaR.class);
        if (ids.length > 0) {
            OpenInstaR instaR = new OpenInstaR();
            instaR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenInstaR Widget updated.");
        }
    }

    // R counterpart of the block two above; each handles its own array of ids.
    if (widgetManager.isWidgetActive(OpenIncognitoR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenIncognitoR.class);
        if (ids.length > 0) {
            OpenIncognitoR incognitoR = new OpenIncognitoR();
            incognitoR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenIncognitoR Widget updated.");
        }
    }

    // Plain form of a class whose R form was refreshed near the top of the method.
    if (widgetManager.isWidgetActive(OpenDiscord.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenDiscord.class);
        if (ids.length > 0) {
            OpenDiscord discord = new OpenDiscord();
            discord.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenDiscord Widget updated.");
        }
    }

    // Like every block, it depends on getAppWidgetInfo having resolved at least one tracked id to
    // this class.
    if (widgetManager.isWidgetActive(OpenEmail.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenEmail.class);
        if (ids.length > 0) {
            OpenEmail email = new OpenEmail();
            email.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenEmail Widget updated.");
        }
    }

    // The plain form follows its R form from earlier; independent entries.
    if (widgetManager.isWidgetActive(OpenCalendar.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendar.class);
        if (ids.length > 0) {
            OpenCalendar calendar = new OpenCalendar();
            calendar.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenCalendar Widget updated.");
        }
    }

    // The plain form is checked before its R form a couple of blocks down.
    if (widgetManager.isWidgetActive(OpenThreads.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenThreads.class);
        if (ids.length > 0) {
            OpenThreads threads = new OpenThreads();
            threads.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenThreads Widget updated.");
        }
    }

    // Same pattern: plain first, R form two blocks later.
    if (widgetManager.isWidgetActive(OpenTikTok.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTikTok.class);
        if (ids.length > 0) {
            OpenTikTok tiktok = new OpenTikTok();
            tiktok.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenTikTok Widget updated.");
        }
    }

    // The R form of the class two blocks up; each refreshes only its own widgets.
    if (widgetManager.isWidgetActive(OpenThreadsR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenThreadsR.class);
        if (ids.length > 0) {
            OpenThreadsR threads = new OpenThreadsR();
            threads.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenThreadsR Widget updated.");
        }
    }

    // Example: both forms placed with ids {70} and {71}; two entries, two checks, two onUpdate
    // calls.
    if (widgetManager.isWidgetActive(OpenTikTokR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTikTokR.class);
        if (ids.length > 0) {
            OpenTikTokR tiktok = new OpenTikTokR();
            tiktok.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenTikTokR Widget updated.");
        }
    }

        // The R form of a class checked earlier; a separate ComponentName.
        if (widgetManager.isWidgetActive(OpenXR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenXR.class);
        if (ids.length > 0) {
            OpenXR openXR = new OpenXR();
            openXR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenXR Widget updated.");
        }
    }
        // R form of a plain class refreshed earlier; separate entry.
        if (widgetManager.isWidgetActive(OpenYoutubeR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenYoutubeR.class);
        if (ids.length > 0) {
            OpenYoutubeR youtubeR = new OpenYoutubeR();
            youtubeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenYoutubeR Widget updated.");
        }
    }

        // R form of the class whose block reused the openYoutube local name; independent check.
        if (widgetManager.isWidgetActive(OpenClaudeAiR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenClaudeAiR.class);
        if (ids.length > 0) {
            OpenClaudeAiR claudeR = new OpenClaudeAiR();
            claudeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenClaudeAiR Widget updated.");
        }
    }

    // R form; consumed only here.
    if (widgetManager.isWidgetActive(OpenWhatsappR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenWhatsappR.class);
        if (ids.length > 0) {
            OpenWhatsappR whatsappR = new OpenWhatsappR();
            whatsappR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenWhatsappR Widget updated.");
        }
    }

    // The R form is checked before its plain form in the next block.
    if (widgetManager.isWidgetActive(OpenVLCR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenVLCR.class);
        if (ids.length > 0) {
            OpenVLCR vlcR = new OpenVLCR();
            vlcR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenVLCR Widget updated.");
        }
    }

        // The plain form follows its R form; both can refresh in one pass.
        if (widgetManager.isWidgetActive(OpenVLC.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenVLC.class);
        if (ids.length > 0) {
            OpenVLC openVLC = new OpenVLC();
            openVLC.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenVLC Widget updated.");
        }
    }


        // Class name spelled as imported; ComponentName equality is exact, so the literal must
        // match the registered provider letter for letter.
        if (widgetManager.isWidgetActive(MassageNameWidgetOvel.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MassageNameWidgetOvel.class);
            if (ids.length > 0) {
                MassageNameWidgetOvel provider = new MassageNameWidgetOvel();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactPhotoWidget updated.");
            }
        }

        // An R class in the creative package; membership depends only on its own entry.
        if (widgetManager.isWidgetActive(TelegramChatOvalWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TelegramChatOvalWidgetR.class);
        if (ids.length > 0) {
            TelegramChatOvalWidgetR provider = new TelegramChatOvalWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ContactWidgetProvider3R updated.");
        }
    }

        // Example: one placed copy, id 88, gives WidgetUtils {88} and one onUpdate call.
        if (widgetManager.isWidgetActive(ContactWidgetProviderLong.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProviderLong.class);
            if (ids.length > 0) {
                ContactWidgetProviderLong provider = new ContactWidgetProviderLong();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProviderLong updated.");
            }
        }

        // Separate entry from the similarly built class two blocks up.
        if (widgetManager.isWidgetActive(WhatsappChatOvalWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WhatsappChatOvalWidgetR.class);
        if (ids.length > 0) {
            WhatsappChatOvalWidgetR provider = new WhatsappChatOvalWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "WhatsappChatOvalWidgetR updated.");
        }
    }

        // onUpdate is called on a fresh object, so nothing from an earlier pass is in its fields.
        if (widgetManager.isWidgetActive(ContactNameWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactNameWidgetProvider.class);
            if (ids.length > 0) {
                ContactNameWidgetProvider provider = new ContactNameWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactPhotoWidget updated.");
            }
        }

        // The R form of the contact provider; its plain and numbered forms each have their own
        // blocks.
        if (widgetManager.isWidgetActive(ContactWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProviderR.class);
            if (ids.length > 0) {
                ContactWidgetProviderR provider = new ContactWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Contact Widget updated.");
            }
        }

        // The 6R form is checked just before the plain 6 form.
        if (widgetManager.isWidgetActive(ContactWidgetProvider6R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider6R.class);
            if (ids.length > 0) {
                ContactWidgetProvider6R provider = new ContactWidgetProvider6R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider6R updated.");
            }
        }

        // The plain 6 form; its entry is independent of the 6R form above.
        if (widgetManager.isWidgetActive(ContactWidgetProvider6.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider6.class);
            if (ids.length > 0) {
                ContactWidgetProvider6 provider = new ContactWidgetProvider6();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider6 updated.");
            }
        }

        // The plain 2 form; the 2R form is checked much later.
        if (widgetManager.isWidgetActive(ContactWidgetProvider2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider2.class);
            if (ids.length > 0) {
                ContactWidgetProvider2 provider = new ContactWidgetProvider2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider2 updated.");
            }
        }

        // The plain 3 form; its 3R form comes near the end of the method.
        if (widgetManager.isWidgetActive(ContactWidgetProvider3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider3.class);
            if (ids.length > 0) {
                ContactWidgetProvider3 provider = new ContactWidgetProvider3();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider3 updated.");
            }
        }

        // The plain list provider; its R form appears much later in the method.
        if (widgetManager.isWidgetActive(TodoListWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProvider.class);
            if (ids.length > 0) {
                TodoListWidgetProvider provider = new TodoListWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Todo List Widget updated.");
            }
        }

        // R form checked first; the plain form follows directly.
        if (widgetManager.isWidgetActive(ReminderWidgetProviderR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ReminderWidgetProviderR.class);
        if (ids.length > 0) {
            ReminderWidgetProviderR provider = new ReminderWidgetProviderR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ReminderWidgetProviderR Widget updated.");
        }
    }

        // Plain form after its R form; two independent entries.
        if (widgetManager.isWidgetActive(ReminderWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ReminderWidgetProvider.class);
            if (ids.length > 0) {
                ReminderWidgetProvider provider = new ReminderWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ReminderWidgetProvider Widget updated.");
            }
        }

        // The plain form; the next block, which begins on the same source line as this block's
        // closing brace, is still a separate statement.
        if (widgetManager.isWidgetActive(OpenSnapchat.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSnapchat.class);
            if (ids.length > 0) {
                OpenSnapchat snapchat = new OpenSnapchat();
                snapchat.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenSnapchat Widget updated.");
            }
        } 		if (widgetManager.isWidgetActive(OpenSpotify.class)) {
        // This block begins on the closing-brace line above; the layout has no effect on
        // behaviour, and the check ran just before this line.
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenSpotify.class);
        if (ids.length > 0) {
            OpenSpotify spotify = new OpenSpotify();
            spotify.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenSpotify Widget updated.");
        }
    }
        // Plain form of a class whose R form was refreshed earlier.
        if (widgetManager.isWidgetActive(OpenReddit.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenReddit.class);
        if (ids.length > 0) {
            OpenReddit reddit = new OpenReddit();
            reddit.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenReddit Widget updated.");
        }
    }

    // Plain form; the R form was handled earlier in its own block.
    if (widgetManager.isWidgetActive(OpenNetflix.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenNetflix.class);
        if (ids.length > 0) {
            OpenNetflix netflix = new OpenNetflix();
            netflix.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenNetflix Widget updated.");
        }
    }

    // The local named openGallery holds a new instance of the class tested in this block.
    if (widgetManager.isWidgetActive(OpenPhotos.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenPhotos.class);
        if (ids.length > 0) {
            OpenPhotos openGallery = new OpenPhotos();
            openGallery.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenPhotos Widget updated.");
        }
    }
        // R form; the plain form is checked near the end of this group.
        if (widgetManager.isWidgetActive(OpenMapR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMapR.class);
        if (ids.length > 0) {
            OpenMapR mapR = new OpenMapR();
            mapR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenMapR Widget updated.");
        }
    }
        // The plain form of a class whose R form was refreshed near the top of the method.
        if (widgetManager.isWidgetActive(OpenMXPlayer.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMXPlayer.class);
        if (ids.length > 0) {
            OpenMXPlayer mxPlayer = new OpenMXPlayer();
            mxPlayer.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenMXPlayer Widget updated.");
        }
    }

        // The plain form; the R form was handled near the top.
        if (widgetManager.isWidgetActive(OpenChatgpt.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatgpt.class);
            if (ids.length > 0) {
                OpenChatgpt openChatgpt = new OpenChatgpt();
                openChatgpt.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OpenChatgpt Widget updated.");
            }
        }
    // An unnamed-package class; its ComponentName uses the imported name as its class part.
    if (widgetManager.isWidgetActive(ChatGptVoiceWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ChatGptVoiceWidget.class);
        if (ids.length > 0) {
            ChatGptVoiceWidget chatGptVoice = new ChatGptVoiceWidget();
            chatGptVoice.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenChatGptVoice Widget updated.");
        }
    }
    // The plain form; its R form was checked near the top.
    if (widgetManager.isWidgetActive(OpemGimini.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpemGimini.class);
        if (ids.length > 0) {
            OpemGimini gemini = new OpemGimini();
            gemini.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpemGimini Widget updated.");
        }
    }
    // The plain form is followed at once by its R form.
    if (widgetManager.isWidgetActive(OpenGoogleLense.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleLense.class);
        if (ids.length > 0) {
            OpenGoogleLense lense = new OpenGoogleLense();
            lense.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGoogleLense Widget updated.");
        }
    }
    // The R form of the block above; each handles only its own ids.
    if (widgetManager.isWidgetActive(OpenGoogleLenseR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleLenseR.class);
        if (ids.length > 0) {
            OpenGoogleLenseR lenseR = new OpenGoogleLenseR();
            lenseR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGoogleLenseR Widget updated.");
        }
    }
        // The R form of a plain class refreshed earlier.
        if (widgetManager.isWidgetActive(OpenGrokR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGrokR.class);
        if (ids.length > 0) {
            OpenGrokR grokR = new OpenGrokR();
            grokR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGrokR Widget updated.");
        }
    }
        // The unnamed-package class; it is refreshed only if its exact name was collected at the
        // top.
        if (widgetManager.isWidgetActive(OpenChatGptAiWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenChatGptAiWidget.class);
        if (ids.length > 0) {
            OpenChatGptAiWidget chatGptAi = new OpenChatGptAiWidget();
            chatGptAi.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "openChatGptAi Widget updated.");
        }
    }
        // Another unnamed-package provider; independent of the similar classes above.
        if (widgetManager.isWidgetActive(ChatGptWidgetProvider.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ChatGptWidgetProvider.class);
        if (ids.length > 0) {
            ChatGptWidgetProvider chatGptAiR = new ChatGptWidgetProvider();
            chatGptAiR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenChatGptAiR Widget updated.");
        }
    }
        // The plain form; its R form was refreshed a little earlier in this group.
        if (widgetManager.isWidgetActive(OpenMap.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenMap.class);
        if (ids.length > 0) {
            OpenMap googleMaps = new OpenMap();
            googleMaps.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenMap Widget updated.");
        }
    }

    // The plain form; the R form's block is earlier.
    if (widgetManager.isWidgetActive(OpenAmazon.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenAmazon.class);
        if (ids.length > 0) {
            OpenAmazon amazon = new OpenAmazon();
            amazon.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenAmazon Widget updated.");
        }
    }

    // Example: no ids returned, so the block ends after the length check without creating an
    // instance.
    if (widgetManager.isWidgetActive(OpenGallery.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGallery.class);
        if (ids.length > 0) {
            OpenGallery openGallery = new OpenGallery();
            openGallery.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGallery Widget updated.");
        }
    }
        // The R form of a plain class refreshed earlier.
        if (widgetManager.isWidgetActive(OpenGoogleR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenGoogleR.class);
        if (ids.length > 0) {
            OpenGoogleR google = new OpenGoogleR();
            google.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenGoogleR Widget updated.");
        }
    }

    // The plain form; its R form was refreshed near the top of the method.
    if (widgetManager.isWidgetActive(OpenContact.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenContact.class);
        if (ids.length > 0) {
            OpenContact openContact = new OpenContact();
            openContact.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenContact Widget updated.");
        }
    }
        // From here, blocks for the small_system providers refresh one class each, in source
        // order.
        if (widgetManager.isWidgetActive(MobileDataWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetProvider.class);
            if (ids.length > 0) {
                MobileDataWidgetProvider provider = new MobileDataWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MobileDataWidgetProvider updated.");
            }
        }
        // The extra indentation before the onUpdate call below is cosmetic; the call runs only
        // when ids is non-empty.
        if (widgetManager.isWidgetActive(QuickSettingsWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuickSettingsWidget.class);
            if (ids.length > 0) {
                QuickSettingsWidget quickSettingsWidget = new QuickSettingsWidget();
                    quickSettingsWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "QuickSettingsWidget updated.");
            }
        }
        // The 2 form is a different class from the plain form above.
        if (widgetManager.isWidgetActive(QuickSettingsWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuickSettingsWidget2.class);
            if (ids.length > 0) {
                QuickSettingsWidget2 quickSettingsWidget = new QuickSettingsWidget2();
                quickSettingsWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "QuickSettingsWidget2 updated.");
            }
        }
        // Independent entry; removed only by this check.
        if (widgetManager.isWidgetActive(BluetoothWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothWidgetProvider.class);
            if (ids.length > 0) {
                BluetoothWidgetProvider provider = new BluetoothWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BluetoothWidgetProvider updated.");
            }
        }
        // Example: ids {101, 102} for this class result in a single onUpdate call carrying both.
        if (widgetManager.isWidgetActive(WifiWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiWidgetProvider.class);
            if (ids.length > 0) {
                WifiWidgetProvider provider = new WifiWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WifiWidgetProvider updated.");
            }
        }
        // The plain form; its R forms come later.
        if (widgetManager.isWidgetActive(TorchWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidget.class);
            if (ids.length > 0) {
                TorchWidget provider = new TorchWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TorchWidget updated.");
            }
        }
        // The R form is checked before the plain form, which comes much later.
        if (widgetManager.isWidgetActive(VibrateWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidgetR.class);
            if (ids.length > 0) {
                VibrateWidgetR provider = new VibrateWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VibrateWidgetR updated.");
            }
        }

        // R form of the provider refreshed a few blocks up; separate entry.
        if (widgetManager.isWidgetActive(MobileDataWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetProviderR.class);
            if (ids.length > 0) {
                MobileDataWidgetProviderR provider = new MobileDataWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MobileDataWidgetProviderR updated.");
            }
        }
        // R form of the first quick-settings class; separate entry.
        if (widgetManager.isWidgetActive(QuickSettingsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuickSettingsWidgetR.class);
            if (ids.length > 0) {
                QuickSettingsWidgetR quickSettingsWidget = new QuickSettingsWidgetR();
                quickSettingsWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "QuickSettingsWidgetR updated.");
            }
        }
        // R form of the 2 class; separate entry.
        if (widgetManager.isWidgetActive(QuickSettingsWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuickSettingsWidget2R.class);
            if (ids.length > 0) {
                QuickSettingsWidget2R quickSettingsWidget = new QuickSettingsWidget2R();
                quickSettingsWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "QuickSettingsWidget2R updated.");
            }
        }
        // An oval R class with its own entry; unrelated to the blocks just above.
        if (widgetManager.isWidgetActive(MobileDataWidgetOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataWidgetOvalR.class);
            if (ids.length > 0) {
                MobileDataWidgetOvalR provider = new MobileDataWidgetOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MobileDataWidgetOvalR updated.");
            }
        }
        // Refreshed only if its own ComponentName was collected.
        if (widgetManager.isWidgetActive(BluetoothOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothOvalR.class);
            if (ids.length > 0) {
                BluetoothOvalR provider = new BluetoothOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BluetoothOvalR updated.");
            }
        }
        // Class name spelled with a lowercase o; the literal has to match exactly.
        if (widgetManager.isWidgetActive(WifiovalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiovalR.class);
            if (ids.length > 0) {
                WifiovalR provider = new WifiovalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WifiOval Widget updated.");
            }
        }
        // Independent of the plain and R forms handled elsewhere.
        if (widgetManager.isWidgetActive(TorchOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchOvalR.class);
            if (ids.length > 0) {
                TorchOvalR provider = new TorchOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TorchOval Widget updated.");
            }
        }
        // Example: one placed widget, id 120, gives one onUpdate call with {120}.
        if (widgetManager.isWidgetActive(RotateOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, RotateOvalR.class);
            if (ids.length > 0) {
                RotateOvalR provider = new RotateOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "RotateOval Widget updated.");
            }
        }
        // A separate entry from the hotspot provider classes below.
        if (widgetManager.isWidgetActive(HotspotOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotOvalR.class);
            if (ids.length > 0) {
                HotspotOvalR provider = new HotspotOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HotspotOval Widget updated.");
            }
        }
        // Its own entry; runs only when collected.
        if (widgetManager.isWidgetActive(VibrateOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateOvalR.class);
            if (ids.length > 0) {
                VibrateOvalR provider = new VibrateOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VibrateOval Widget updated.");
            }
        }
        // Independent; consumed here.
        if (widgetManager.isWidgetActive(DarkModeOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DarkModeOvalR.class);
            if (ids.length > 0) {
                DarkModeOvalR provider = new DarkModeOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DarkModeOvalR updated.");
            }
        }
        // Independent of the location classes further down.
        if (widgetManager.isWidgetActive(LocationOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationOvalR.class);
            if (ids.length > 0) {
                LocationOvalR provider = new LocationOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "LocationOval Widget updated.");
            }
        }
        // Independent entry; a throw here would skip the rest of the method.
        if (widgetManager.isWidgetActive(DNDOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDOvalR.class);
            if (ids.length > 0) {
                DNDOvalR provider = new DNDOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DNDOval Widget updated.");
            }
        }
        // The last oval R class in this group; independent of the rest.
        if (widgetManager.isWidgetActive(AirplaneOvalR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneOvalR.class);
        if (ids.length > 0) {
            AirplaneOvalR provider = new AirplaneOvalR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "AirplaneOval Widget updated.");
        }
    }
    // Instead of calling onUpdate directly, this block sends an explicit broadcast to the provider
    // class, which makes delivery asynchronous: the provider runs later on the app's main thread,
    // after this method has moved on.
    if (widgetManager.isWidgetActive(SoundModeWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget.class);
        if (ids.length > 0) {
            // Naming the class in the Intent makes it explicit, so only this receiver gets it, not
            // every provider in the app.
            Intent intent = new Intent(context, SoundModeWidget.class);
            // ACTION_APPWIDGET_UPDATE is the action AppWidgetProvider.onReceive dispatches to
            // onUpdate, so the provider's normal update path handles the broadcast.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids go in EXTRA_APPWIDGET_IDS, which AppWidgetProvider reads before calling
            // onUpdate; with ids {5, 6}, the provider receives exactly that array.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            // Returns at once; any exception from the provider occurs later in the receiver, not
            // here, so it cannot stop the remaining blocks.
            context.sendBroadcast(intent);
            // The message counts widgets, so with ids {5, 6} it reports 2; it is logged when the
            // broadcast is sent, not when the update finishes.
            Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
        }
    }
        // Broadcast path again: explicit intent to this class, delivered asynchronously to its
        // receiver.
        if (widgetManager.isWidgetActive(SoundModeWidgetVertical.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetVertical.class);
            if (ids.length > 0) {
                Intent intent = new Intent(context, SoundModeWidgetVertical.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The extra carries only this class's ids; the receiver gets nothing from the
                // other sound-mode blocks.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
                Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
            }
        }
        // Back to a direct synchronous onUpdate call for this class.
        if (widgetManager.isWidgetActive(VolumeWidgetVertical.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetVertical.class);
            if (ids.length > 0) {
                VolumeWidgetVertical provider = new VolumeWidgetVertical();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VolumeWidgetVertical updated.");
            }
        }
        // The R form of the volume provider; separate entry.
        if (widgetManager.isWidgetActive(VolumeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetR.class);
            if (ids.length > 0) {
                VolumeWidgetR provider = new VolumeWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VolumeWidgetR updated.");
            }
        }
        // The plain form; independent of the vertical and R forms.
        if (widgetManager.isWidgetActive(VolumeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidget.class);
            if (ids.length > 0) {
                VolumeWidget provider = new VolumeWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VolumeWidget updated.");
            }
        }
        // The horizontal form is a separate class and entry.
        if (widgetManager.isWidgetActive(VolumeWidgetHorizontal.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VolumeWidgetHorizontal.class);
            if (ids.length > 0) {
                VolumeWidgetHorizontal provider = new VolumeWidgetHorizontal();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VolumeWidgetHorizontal updated.");
            }
        }
        // Broadcast path: the update reaches the 2 form asynchronously through its own receiver.
        if (widgetManager.isWidgetActive(SoundModeWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidget2.class);
            if (ids.length > 0) {
                Intent intent = new Intent(context, SoundModeWidget2.class);
                // Setting the update action makes AppWidgetProvider route the intent to onUpdate.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
                Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
            }
        }
        // Broadcast path for the square form; asynchronous delivery.
        if (widgetManager.isWidgetActive(SoundModeWidgetSquare.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquare.class);
            if (ids.length > 0) {
                Intent intent = new Intent(context, SoundModeWidgetSquare.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                // sendBroadcast returns without waiting, so the next block runs before this
                // provider has redrawn.
                context.sendBroadcast(intent);
                Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
            }
        }
        // Broadcast path for the square R form; each broadcast targets one class only.
        if (widgetManager.isWidgetActive(SoundModeWidgetSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SoundModeWidgetSquareR.class);
            if (ids.length > 0) {
                Intent intent = new Intent(context, SoundModeWidgetSquareR.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Example: ids {33} yield one broadcast whose extra holds {33}.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
                Log.d(TAG, "Sent update broadcast for " + ids.length + " widgets");
            }
        }
        // Direct call again; the plain form precedes its R form.
        if (widgetManager.isWidgetActive(AutoRotateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AutoRotateWidget.class);
            if (ids.length > 0) {
                AutoRotateWidget provider = new AutoRotateWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AutoRotateWidget updated.");
            }
        }
        // R form right after the plain form; independent entry.
        if (widgetManager.isWidgetActive(AutoRotateWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AutoRotateWidgetR.class);
            if (ids.length > 0) {
                AutoRotateWidgetR provider = new AutoRotateWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AutoRotateWidgetR updated.");
            }
        }
        // R form of a plain class refreshed earlier.
        if (widgetManager.isWidgetActive(BluetoothWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BluetoothWidgetProviderR.class);
            if (ids.length > 0) {
                BluetoothWidgetProviderR provider = new BluetoothWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BluetoothWidgetProviderR updated.");
            }
        }
        // R form; the plain form comes later.
        if (widgetManager.isWidgetActive(DNDWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDWidgetR.class);
            if (ids.length > 0) {
                DNDWidgetR provider = new DNDWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DNDWidgetR updated.");
            }
        }
        // R form; the plain form comes later.
        if (widgetManager.isWidgetActive(LocationWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidgetR.class);
            if (ids.length > 0) {
                LocationWidgetR provider = new LocationWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "LocationWidgetR updated.");
            }
        }
        // R form; the plain form comes a few blocks down.
        if (widgetManager.isWidgetActive(HotspotWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotWidgetProviderR.class);
            if (ids.length > 0) {
                HotspotWidgetProviderR provider = new HotspotWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HotspotWidgetProviderR updated.");
            }
        }
        // R form of the plain class refreshed earlier in the group.
        if (widgetManager.isWidgetActive(TorchWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidgetR.class);
            if (ids.length > 0) {
                TorchWidgetR provider = new TorchWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TorchWidgetR updated.");
            }
        }
        // Class name without the final t; a separate class from the one above, with its own entry.
        if (widgetManager.isWidgetActive(TorchWidgeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidgeR.class);
            if (ids.length > 0) {
                TorchWidgeR provider = new TorchWidgeR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TorchWidgeR updated.");
            }
        }
        // The plain form of the class just above; separate entry.
        if (widgetManager.isWidgetActive(TorchWidge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TorchWidge.class);
            if (ids.length > 0) {
                TorchWidge provider = new TorchWidge();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TorchWidge updated.");
            }
        }
        // The plain form; its R form follows directly.
        if (widgetManager.isWidgetActive(AirplaneModeWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneModeWidgetProvider.class);
            if (ids.length > 0) {
                AirplaneModeWidgetProvider provider = new AirplaneModeWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AirplaneModeWidgetProvider updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(AirplaneModeWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AirplaneModeWidgetProviderR.class);
            if (ids.length > 0) {
                AirplaneModeWidgetProviderR provider = new AirplaneModeWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AirplaneModeWidgetProviderR updated.");
            }
        }
        // The plain form after its R form from above.
        if (widgetManager.isWidgetActive(HotspotWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HotspotWidgetProvider.class);
            if (ids.length > 0) {
                HotspotWidgetProvider provider = new HotspotWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HotspotWidgetProvider updated.");
            }
        }
        // The plain form; its R form was refreshed earlier.
        if (widgetManager.isWidgetActive(DNDWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DNDWidget.class);
            if (ids.length > 0) {
                DNDWidget provider = new DNDWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DNDWidget updated.");
            }
        }
        // The plain form; its R form was refreshed earlier.
        if (widgetManager.isWidgetActive(LocationWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWidget.class);
            if (ids.length > 0) {
                LocationWidget provider = new LocationWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "LocationWidget updated.");
            }
        }
        // The plain form; its R form was refreshed at the start of this group.
        if (widgetManager.isWidgetActive(VibrateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VibrateWidget.class);
            if (ids.length > 0) {
                VibrateWidget provider = new VibrateWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VibrateWidget updated.");
            }
        }
        // The R form is checked just before the plain form below.
        if (widgetManager.isWidgetActive(DarkModeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DarkModeWidgetR.class);
            if (ids.length > 0) {
                DarkModeWidgetR provider = new DarkModeWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "VibrateWidgetR updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(DarkModeWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DarkModeWidgetProvider.class);
            if (ids.length > 0) {
                DarkModeWidgetProvider provider = new DarkModeWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DarkModeWidgetProvider updated.");
            }
        }
        // From here, the clock and calendar providers are refreshed one class per block.
        if (widgetManager.isWidgetActive(DigitalOvalClockWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalOvalClockWidgetR.class);
            if (ids.length > 0) {
                DigitalOvalClockWidgetR analog = new DigitalOvalClockWidgetR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DigitalOvalClockWidgetR updated.");
            }
        }
        // Example: ids {200, 201} here give one onUpdate call carrying both.
        if (widgetManager.isWidgetActive(Analog1Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog1Widget.class);
            if (ids.length > 0) {
                Analog1Widget analog = new Analog1Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog1Widget updated.");
            }
        }
        // Separate class from the one above; its own entry and call.
        if (widgetManager.isWidgetActive(Analog2Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog2Widget.class);
            if (ids.length > 0) {
                Analog2Widget analog = new Analog2Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog2Widget updated.");
            }
        }
        // Independent entry; consumed only here.
        if (widgetManager.isWidgetActive(Analog3Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog3Widget.class);
            if (ids.length > 0) {
                Analog3Widget analog = new Analog3Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog3Widget updated.");
            }
        }

        // R form checked among the analog classes; its plain form comes later.
        if (widgetManager.isWidgetActive(ClockNTrans3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans3R.class);
            if (ids.length > 0) {
                ClockNTrans3R provider = new ClockNTrans3R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans3R updated.");
            }
        }
        // Independent of the ClockNTrans3R block above.
        if (widgetManager.isWidgetActive(Analog4Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog4Widget.class);
            if (ids.length > 0) {
                Analog4Widget analog = new Analog4Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog4Widget updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(Analog5Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog5Widget.class);
            if (ids.length > 0) {
                Analog5Widget analog = new Analog5Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog5Widget updated.");
            }
        }
        // Independent entry; synchronous call.
        if (widgetManager.isWidgetActive(Analog6Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog6Widget.class);
            if (ids.length > 0) {
                Analog6Widget analog = new Analog6Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog6Widget updated.");
            }
        }
        // Large R form with its own entry.
        if (widgetManager.isWidgetActive(AnalogClockLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogClockLargeR.class);
            if (ids.length > 0) {
                AnalogClockLargeR analog = new AnalogClockLargeR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AnalogClockLargeR updated.");
            }
        }
        // Independent; a throw here stops all later blocks.
        if (widgetManager.isWidgetActive(Analog7Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog7Widget.class);
            if (ids.length > 0) {
                Analog7Widget analog = new Analog7Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog7Widget updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(Analog8Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog8Widget.class);
            if (ids.length > 0) {
                Analog8Widget analog = new Analog8Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog8Widget updated.");
            }
        }
        // Local named analog holds a new instance of the class tested here.
        if (widgetManager.isWidgetActive(AnalogTimeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogTimeWidget.class);
            if (ids.length > 0) {
                AnalogTimeWidget analog = new AnalogTimeWidget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AnalogTimeWidget updated.");
            }
        }
        // Oval R form; independent.
        if (widgetManager.isWidgetActive(TimeWidgetOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeWidgetOvalR.class);
            if (ids.length > 0) {
                TimeWidgetOvalR analog = new TimeWidgetOvalR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TimeWidgetOvalR updated.");
            }
        }
        // Oval R form; independent.
        if (widgetManager.isWidgetActive(ClockWidgetOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWidgetOvalR.class);
            if (ids.length > 0) {
                ClockWidgetOvalR analog = new ClockWidgetOvalR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockWidgetOvalR updated.");
            }
        }
        // R form with its own entry.
        if (widgetManager.isWidgetActive(AlarmOvalWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmOvalWidgetR.class);
            if (ids.length > 0) {
                AlarmOvalWidgetR alarm = new AlarmOvalWidgetR();
                alarm.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AlarmOvalWidgetR updated.");
            }
        }
        // 2R form; a separate class from the R form above.
        if (widgetManager.isWidgetActive(AlarmOvalWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmOvalWidget2R.class);
            if (ids.length > 0) {
                AlarmOvalWidget2R alarm = new AlarmOvalWidget2R();
                alarm.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AlarmOvalWidget2R updated.");
            }
        }
        // Bar R form; independent entry.
        if (widgetManager.isWidgetActive(AlarmClockWidgetBarR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClockWidgetBarR.class);
            if (ids.length > 0) {
                AlarmClockWidgetBarR alarm = new AlarmClockWidgetBarR();
                alarm.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AlarmClockWidgetBarR Widget updated.");
            }
        }

        // 3R form; independent entry.
        if (widgetManager.isWidgetActive(AlarmClock3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClock3R.class);
            if (ids.length > 0) {
                AlarmClock3R alarm = new AlarmClock3R();
                alarm.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AlarmClock3R Widget updated.");
            }
        }

        // The numbered R shape classes 3R to 7R come before their plain counterparts.
        if (widgetManager.isWidgetActive(ShapeClockYou3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou3R.class);
            if (ids.length > 0) {
                ShapeClockYou3R shape = new ShapeClockYou3R();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou3R Widget updated.");
            }
        }

        // 4R form; independent entry.
        if (widgetManager.isWidgetActive(ShapeClockYou4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou4R.class);
            if (ids.length > 0) {
                ShapeClockYou4R shape = new ShapeClockYou4R();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou4R Widget updated.");
            }
        }

        // 5R form; independent entry.
        if (widgetManager.isWidgetActive(ShapeClockYou5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5R.class);
            if (ids.length > 0) {
                ShapeClockYou5R shape = new ShapeClockYou5R();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou5R Widget updated.");
            }
        }

        // 6R form; independent entry.
        if (widgetManager.isWidgetActive(ShapeClockYou6R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou6R.class);
            if (ids.length > 0) {
                ShapeClockYou6R shape = new ShapeClockYou6R();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou6R Widget updated.");
            }
        }

        // 7R form; independent entry.
        if (widgetManager.isWidgetActive(ShapeClockYou7R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7R.class);
            if (ids.length > 0) {
                ShapeClockYou7R shape = new ShapeClockYou7R();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou7R Widget updated.");
            }
        }

        // The plain 3 form; its 3R counterpart was checked above.
        if (widgetManager.isWidgetActive(ShapeClockYou3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou3.class);
            if (ids.length > 0) {
                ShapeClockYou3 shape = new ShapeClockYou3();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou3 Widget updated.");
            }
        }

        // The plain 4 form; independent of 4R.
        if (widgetManager.isWidgetActive(ShapeClockYou4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou4.class);
            if (ids.length > 0) {
                ShapeClockYou4 shape = new ShapeClockYou4();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou4 Widget updated.");
            }
        }

        // The plain 5 form; independent of 5R.
        if (widgetManager.isWidgetActive(ShapeClockYou5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou5.class);
            if (ids.length > 0) {
                ShapeClockYou5 shape = new ShapeClockYou5();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou5 Widget updated.");
            }
        }

        // The plain 6 form; independent of 6R.
        if (widgetManager.isWidgetActive(ShapeClockYou6.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou6.class);
            if (ids.length > 0) {
                ShapeClockYou6 shape = new ShapeClockYou6();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou6 Widget updated.");
            }
        }

        // The plain 7 form; independent of 7R.
        if (widgetManager.isWidgetActive(ShapeClockYou7.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou7.class);
            if (ids.length > 0) {
                ShapeClockYou7 shape = new ShapeClockYou7();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou7 Widget updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(AnalogDateWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogDateWidget.class);
            if (ids.length > 0) {
                AnalogDateWidget analog = new AnalogDateWidget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AnalogDateWidget updated.");
            }
        }
        // 2R form; independent entry.
        if (widgetManager.isWidgetActive(DateWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DateWidget2R.class);
            if (ids.length > 0) {
                DateWidget2R analog = new DateWidget2R();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DateWidget updated.");
            }
        }
        // Long R form; independent entry.
        if (widgetManager.isWidgetActive(EventWidgetlongR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidgetlongR.class);
            if (ids.length > 0) {
                EventWidgetlongR analog = new EventWidgetlongR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EventWidgetlongR updated.");
            }
        }
        // Long 2R form; separate class from the long R form.
        if (widgetManager.isWidgetActive(EventWidgetlong2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidgetlong2R.class);
            if (ids.length > 0) {
                EventWidgetlong2R analog = new EventWidgetlong2R();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EventWidgetlong2R updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(Analog9Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog9Widget.class);
            if (ids.length > 0) {
                Analog9Widget analog = new Analog9Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog9Widget updated.");
            }
        }
        // Independent entry; synchronous call.
        if (widgetManager.isWidgetActive(DigitalOceanClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalOceanClock.class);
            if (ids.length > 0) {
                DigitalOceanClock analog = new DigitalOceanClock();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DigitalOceanClock updated.");
            }
        }
        // Independent class; consumed only here.
        if (widgetManager.isWidgetActive(DigitalHybridClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalHybridClock.class);
            if (ids.length > 0) {
                DigitalHybridClock analog = new DigitalHybridClock();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DigitalOceanClock updated.");
            }
        }
        // An unnamed-package class; matched by its imported name.
        if (widgetManager.isWidgetActive(Analog10Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog10Widget.class);
            if (ids.length > 0) {
                Analog10Widget analog = new Analog10Widget();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog10Widget updated.");
            }
        }
        // The plain form; its numbered and R forms follow.
        if (widgetManager.isWidgetActive(ClockNTrans.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans.class);
            if (ids.length > 0) {
                ClockNTrans provider = new ClockNTrans();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans Widget updated.");
            }
        }
        // The 8 form precedes its 8R form.
        if (widgetManager.isWidgetActive(ClockNTrans8.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans8.class);
            if (ids.length > 0) {
                ClockNTrans8 provider = new ClockNTrans8();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans Widget updated.");
            }
        }
        // The 8R form follows its plain form.
        if (widgetManager.isWidgetActive(ClockNTrans8R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans8R.class);
            if (ids.length > 0) {
                ClockNTrans8R provider = new ClockNTrans8R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans Widget updated.");
            }
        }
        // The R form of the first class in this group.
        if (widgetManager.isWidgetActive(ClockNTransR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTransR.class);
            if (ids.length > 0) {
                ClockNTransR provider = new ClockNTransR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans Widget updated.");
            }
        }
        // The 9 form; its 9R form comes a few blocks later.
        if (widgetManager.isWidgetActive(CalenderNTrans9.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans9.class);
            if (ids.length > 0) {
                CalenderNTrans9 provider = new CalenderNTrans9();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The 10 form precedes its 10R form.
        if (widgetManager.isWidgetActive(CalenderNTrans10.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans10.class);
            if (ids.length > 0) {
                CalenderNTrans10 provider = new CalenderNTrans10();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }

        // The 10R form follows its plain form.
        if (widgetManager.isWidgetActive(CalenderNTrans10R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans10R.class);
            if (ids.length > 0) {
                CalenderNTrans10R provider = new CalenderNTrans10R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The 9R form of the class checked three blocks above.
        if (widgetManager.isWidgetActive(CalenderNTrans9R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderNTrans9R.class);
            if (ids.length > 0) {
                CalenderNTrans9R provider = new CalenderNTrans9R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(DayTimeDigiClock.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DayTimeDigiClock.class);
            if (ids.length > 0) {
                DayTimeDigiClock provider = new DayTimeDigiClock();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The R form follows its plain form.
        if (widgetManager.isWidgetActive(DayTimeDigiClockR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DayTimeDigiClockR.class);
            if (ids.length > 0) {
                DayTimeDigiClockR provider = new DayTimeDigiClockR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The 9 form precedes its 9R form.
        if (widgetManager.isWidgetActive(NewClockDigi9.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi9.class);
            if (ids.length > 0) {
                NewClockDigi9 provider = new NewClockDigi9();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The 9R form follows its plain form.
        if (widgetManager.isWidgetActive(NewClockDigi9R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi9R.class);
            if (ids.length > 0) {
                NewClockDigi9R provider = new NewClockDigi9R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The plain 3 form; its 3R form was refreshed earlier among the analog blocks.
        if (widgetManager.isWidgetActive(ClockNTrans3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans3.class);
            if (ids.length > 0) {
                ClockNTrans3 provider = new ClockNTrans3();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans3 Widget updated.");
            }
        }
        // The plain 4 form; its 4R form comes later.
        if (widgetManager.isWidgetActive(ClockNTrans4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4.class);
            if (ids.length > 0) {
                ClockNTrans4 provider = new ClockNTrans4();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans4 Widget updated.");
            }
        }
        // The plain 6 form precedes its 6R form.
        if (widgetManager.isWidgetActive(ClockNTrans6.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans6.class);
            if (ids.length > 0) {
                ClockNTrans6 provider = new ClockNTrans6();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans4 Widget updated.");
            }
        }
        // The 6R form follows its plain form.
        if (widgetManager.isWidgetActive(ClockNTrans6R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans6R.class);
            if (ids.length > 0) {
                ClockNTrans6R provider = new ClockNTrans6R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans4 Widget updated.");
            }
        }
        // The 2R form; its plain form comes later.
        if (widgetManager.isWidgetActive(ClockCalWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockCalWidget2R.class);
            if (ids.length > 0) {
                ClockCalWidget2R provider = new ClockCalWidget2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(YearProgressR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, YearProgressR.class);
            if (ids.length > 0) {
                YearProgressR provider = new YearProgressR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "YearProgressR updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(YearProgress.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, YearProgress.class);
            if (ids.length > 0) {
                YearProgress provider = new YearProgress();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "YearProgress updated.");
            }
        }
        // The plain form of the 2R class above.
        if (widgetManager.isWidgetActive(ClockCalWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockCalWidget2.class);
            if (ids.length > 0) {
                ClockCalWidget2 provider = new ClockCalWidget2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans2 Widget updated.");
            }
        }
        // Vertical 2R form; independent entry.
        if (widgetManager.isWidgetActive(CalanderVerticleWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalanderVerticleWidget2R.class);
            if (ids.length > 0) {
                CalanderVerticleWidget2R provider = new CalanderVerticleWidget2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CalanderVerticleWidget2R updated.");
            }
        }
        // Vertical R form; independent entry.
        if (widgetManager.isWidgetActive(DigitalClockVerticalR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockVerticalR.class);
        if (ids.length > 0) {
            DigitalClockVerticalR provider = new DigitalClockVerticalR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "DigitalClockVertical updated.");
        }
    }
        // The world clock R forms are checked before the plain forms.
        if (widgetManager.isWidgetActive(WorldClockWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidgetR.class);
        if (ids.length > 0) {
            WorldClockWidgetR provider = new WorldClockWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "WorldClockWidgetR Widget updated.");
        }
    }
        // The 3R form; independent entry.
        if (widgetManager.isWidgetActive(WorldClockWidget3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget3R.class);
            if (ids.length > 0) {
                WorldClockWidget3R provider = new WorldClockWidget3R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget3R Widget updated.");
            }
        }
        // The 4R form; its plain 4 form comes last in this run.
        if (widgetManager.isWidgetActive(WorldClockWidget4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget4R.class);
            if (ids.length > 0) {
                WorldClockWidget4R provider = new WorldClockWidget4R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget4R Widget updated.");
            }
        }
        // The 2R form; independent entry.
        if (widgetManager.isWidgetActive(WorldClockWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget2R.class);
            if (ids.length > 0) {
                WorldClockWidget2R provider = new WorldClockWidget2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget2R Widget updated.");
            }
        }
        // The plain form after all R forms.
        if (widgetManager.isWidgetActive(WorldClockWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget.class);
            if (ids.length > 0) {
                WorldClockWidget provider = new WorldClockWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget Widget updated.");
            }
        }
        // The 6 form; independent entry.
        if (widgetManager.isWidgetActive(WorldClockWidget6.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget6.class);
            if (ids.length > 0) {
                WorldClockWidget6 provider = new WorldClockWidget6();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget4 Widget updated.");
            }
        }
        // The 5 form; independent entry.
        if (widgetManager.isWidgetActive(WorldClockWidget5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget5.class);
            if (ids.length > 0) {
                WorldClockWidget5 provider = new WorldClockWidget5();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget5 Widget updated.");
            }
        }
        // The plain 4 form after its 4R form above.
        if (widgetManager.isWidgetActive(WorldClockWidget4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WorldClockWidget4.class);
            if (ids.length > 0) {
                WorldClockWidget4 provider = new WorldClockWidget4();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WorldClockWidget4 Widget updated.");
            }
        }

        // The 4R form of a plain class refreshed earlier.
        if (widgetManager.isWidgetActive(ClockNTrans4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockNTrans4R.class);
            if (ids.length > 0) {
                ClockNTrans4R provider = new ClockNTrans4R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ClockNTrans4R updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(CalenderOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalenderOval.class);
            if (ids.length > 0) {
                CalenderOval provider = new CalenderOval();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CalenderOval updated.");
            }
        }
        // The battery providers follow in source order; each is independent.
        if (widgetManager.isWidgetActive(BatteryWidget1.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget1.class);
            if (ids.length > 0) {
                BatteryWidget1 provider = new BatteryWidget1();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidget1 updated.");
            }
        }
        // Example: ids {300}; one onUpdate call for this class only.
        if (widgetManager.isWidgetActive(BatteryWidgetEmoji.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmoji.class);
            if (ids.length > 0) {
                BatteryWidgetEmoji analog = new BatteryWidgetEmoji();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        // The R form follows its plain form.
        if (widgetManager.isWidgetActive(BatteryWidgetEmojiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetEmojiR.class);
            if (ids.length > 0) {
                BatteryWidgetEmojiR analog = new BatteryWidgetEmojiR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidget updated.");
            }
        }
        // The R form of a plain class refreshed earlier; its position among battery blocks is
        // arbitrary.
        if (widgetManager.isWidgetActive(OpenTelegramR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenTelegramR.class);
        if (ids.length > 0) {
            OpenTelegramR telegramR = new OpenTelegramR();
            telegramR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OpenTelegramR Widget updated.");
        }
    }
        // The plain dot form; its R and numbered forms have their own blocks.
        if (widgetManager.isWidgetActive(BatteryWidgetDot.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot.class);
            if (ids.length > 0) {
                BatteryWidgetDot provider = new BatteryWidgetDot();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetDot updated.");
            }
        }
        // The 5 form precedes its 5R form.
        if (widgetManager.isWidgetActive(BatteryWidgetDot5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot5.class);
            if (ids.length > 0) {
                BatteryWidgetDot5 provider = new BatteryWidgetDot5();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetDot5 updated.");
            }
        }
        // The 5R form after its plain form.
        if (widgetManager.isWidgetActive(BatteryWidgetDot5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot5R.class);
            if (ids.length > 0) {
                BatteryWidgetDot5R provider = new BatteryWidgetDot5R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetDot5R updated.");
            }
        }
        // Class name ends in RV; only the exact name matters for the match.
        if (widgetManager.isWidgetActive(BatteryWithClockRV.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWithClockRV.class);
        if (ids.length > 0) {
            BatteryWithClockRV provider = new BatteryWithClockRV();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryWithClockR updated.");
        }
    }
        // Oval R form; independent.
        if (widgetManager.isWidgetActive(BatteryWidgetOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetOvalR.class);
            if (ids.length > 0) {
                BatteryWidgetOvalR provider = new BatteryWidgetOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetOvalR updated.");
            }
        }
        // Info bar R form; independent.
        if (widgetManager.isWidgetActive(BatteryInfoBarR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryInfoBarR.class);
            if (ids.length > 0) {
                BatteryInfoBarR provider = new BatteryInfoBarR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryInfoBarR updated.");
            }
        }
        // Info bar 2R form; separate from the R form.
        if (widgetManager.isWidgetActive(BatteryInfoBar2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryInfoBar2R.class);
            if (ids.length > 0) {
                BatteryInfoBar2R provider = new BatteryInfoBar2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryInfoBar2R updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(ClockWithR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockWithR.class);
        if (ids.length > 0) {
            ClockWithR provider = new ClockWithR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClockWithR updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(ClockMini.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMini.class);
        if (ids.length > 0) {
            ClockMini provider = new ClockMini();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClockMini updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(ClockMiniR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClockMiniR.class);
        if (ids.length > 0) {
            ClockMiniR provider = new ClockMiniR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClockMiniR updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(StepCounterWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget.class);
        if (ids.length > 0) {
            StepCounterWidget widget = new StepCounterWidget();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterWidget updated.");
        }
    }
    // The R form after its plain form.
    if (widgetManager.isWidgetActive(StepCounterWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetR.class);
        if (ids.length > 0) {
            StepCounterWidgetR widgetR = new StepCounterWidgetR();
            widgetR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterWidgetR updated.");
        }
    }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(SleepQualityWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidgetR.class);
        if (ids.length > 0) {
            SleepQualityWidgetR widgetR = new SleepQualityWidgetR();
            widgetR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SleepQualityWidgetR updated.");
        }
    }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(SleepQualityWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget.class);
        if (ids.length > 0) {
            SleepQualityWidget widget = new SleepQualityWidget();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SleepQualityWidget updated.");
        }
    }
        // The 2R form precedes the plain 2 form.
        if (widgetManager.isWidgetActive(SleepQualityWidget2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget2R.class);
        if (ids.length > 0) {
            SleepQualityWidget2R widget = new SleepQualityWidget2R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SleepQualityWidget2R updated.");
        }
    }
        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(SleepQualityWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget2.class);
            if (ids.length > 0) {
                SleepQualityWidget2 widget = new SleepQualityWidget2();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SleepQualityWidget2 updated.");
            }
        }
        // The 3R form precedes the plain 3 form.
        if (widgetManager.isWidgetActive(SleepQualityWidget3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget3R.class);
            if (ids.length > 0) {
                SleepQualityWidget3R widget = new SleepQualityWidget3R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SleepQualityWidget3R updated.");
            }
        }
        // The plain 3 form after its 3R form.
        if (widgetManager.isWidgetActive(SleepQualityWidget3.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget3.class);
        if (ids.length > 0) {
            SleepQualityWidget3 widget = new SleepQualityWidget3();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SleepQualityWidget3 updated.");
        }
    }
        // The 2 form precedes its 2R form.
        if (widgetManager.isWidgetActive(HeartRateWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget2.class);
            if (ids.length > 0) {
                HeartRateWidget2 widget = new HeartRateWidget2();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HeartRateWidget2 updated.");
            }
        }
        // The 2R form after the plain 2 form.
        if (widgetManager.isWidgetActive(HeartRateWidget2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget2R.class);
        if (ids.length > 0) {
            HeartRateWidget2R widget = new HeartRateWidget2R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "HeartRateWidget2R updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(HeartRateWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidget.class);
        if (ids.length > 0) {
            HeartRateWidget widget = new HeartRateWidget();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "HeartRateWidget updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(HeartRateWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HeartRateWidgetR.class);
        if (ids.length > 0) {
            HeartRateWidgetR widget = new HeartRateWidgetR();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "HeartRateWidgetR updated.");
        }
    }
        // The 4R form precedes the plain 4 form.
        if (widgetManager.isWidgetActive(StepCounterWidget4R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget4R.class);
        if (ids.length > 0) {
            StepCounterWidget4R widget = new StepCounterWidget4R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterWidget4R updated.");
        }
    }
        // The plain 4 form after its 4R form.
        if (widgetManager.isWidgetActive(StepCounterWidget4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget4.class);
            if (ids.length > 0) {
                StepCounterWidget4 widget = new StepCounterWidget4();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCounterWidget4 updated.");
            }
        }

        // The mini form; its R form comes two blocks later.
        if (widgetManager.isWidgetActive(StepCounterWidgetMini.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetMini.class);
        if (ids.length > 0) {
            StepCounterWidgetMini widget = new StepCounterWidgetMini();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterWidgetMini updated.");
        }
    }
        // The oval 3R form; independent.
        if (widgetManager.isWidgetActive(StepCounterOval3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval3R.class);
        if (ids.length > 0) {
            StepCounterOval3R widget = new StepCounterOval3R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterOval3R updated.");
        }
    }
        // The mini R form of the class two blocks up.
        if (widgetManager.isWidgetActive(StepCounterWidgetMiniR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidgetMiniR.class);
            if (ids.length > 0) {
                StepCounterWidgetMiniR widget = new StepCounterWidgetMiniR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCounterWidgetMiniR updated.");
            }
        }
        // The oval 4R form; independent.
        if (widgetManager.isWidgetActive(StepCounterOval4R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval4R.class);
        if (ids.length > 0) {
            StepCounterOval4R widget = new StepCounterOval4R();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterOval4R updated.");
        }
    }
        // The oval 5R form; independent.
        if (widgetManager.isWidgetActive(StepCounterOval5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOval5R.class);
            if (ids.length > 0) {
                StepCounterOval5R widget = new StepCounterOval5R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCounterOval5R updated.");
            }
        }
        // The bar R form; independent.
        if (widgetManager.isWidgetActive(StepCounterBarR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterBarR.class);
            if (ids.length > 0) {
                StepCounterBarR widget = new StepCounterBarR();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCounterBarR updated.");
            }
        }
        // The 2R form; its plain 2 form is checked near the end of this group.
        if (widgetManager.isWidgetActive(StepCounterWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget2R.class);
            if (ids.length > 0) {
                StepCounterWidget2R widgetR = new StepCounterWidget2R();
                widgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCounterWidgetR updated.");
            }
        }
        // The R form; its plain form comes later.
        if (widgetManager.isWidgetActive(StepCalorieCounterWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetR.class);
        if (ids.length > 0) {
            StepCalorieCounterWidgetR widbeR = new StepCalorieCounterWidgetR();
            widbeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCalorieCounterWidgetR updated.");
        }
    }
        // The large R form; its plain large form comes later.
        if (widgetManager.isWidgetActive(StepCalorieCounterWidgetLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetLargeR.class);
            if (ids.length > 0) {
                StepCalorieCounterWidgetLargeR widbeR = new StepCalorieCounterWidgetLargeR();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCalorieCounterWidgetLargeR updated.");
            }
        }
        // The R form; the plain form follows some blocks down.
        if (widgetManager.isWidgetActive(WaterIntakeWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidgetR.class);
        if (ids.length > 0) {
            WaterIntakeWidgetR widbeR = new WaterIntakeWidgetR();
            widbeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "WaterIntakeWidgetR updated.");
        }
    }
        // The 2R form precedes the plain 2 form.
        if (widgetManager.isWidgetActive(WaterIntakeWidget2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidget2R.class);
            if (ids.length > 0) {
                WaterIntakeWidget2R widbeR = new WaterIntakeWidget2R();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WaterIntakeWidget2R updated.");
            }
        }
        // The 3R form precedes the plain 3 form.
        if (widgetManager.isWidgetActive(WaterIntakeWidget3R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidget3R.class);
            if (ids.length > 0) {
                WaterIntakeWidget3R widbeR = new WaterIntakeWidget3R();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WaterIntakeWidget3R updated.");
            }
        }
        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(WaterIntakeWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidget2.class);
            if (ids.length > 0) {
                WaterIntakeWidget2 widbeR = new WaterIntakeWidget2();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WaterIntakeWidget2 updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(WaterIntakeWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidget.class);
        if (ids.length > 0) {
            WaterIntakeWidget widbeR = new WaterIntakeWidget();
            widbeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "WaterIntakeWidget updated.");
        }
    }
        // The plain 3 form after its 3R form.
        if (widgetManager.isWidgetActive(WaterIntakeWidget3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WaterIntakeWidget3.class);
            if (ids.length > 0) {
                WaterIntakeWidget3 widbeR = new WaterIntakeWidget3();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WaterIntakeWidget3 updated.");
            }
        }

        // The plain large form after its large R form.
        if (widgetManager.isWidgetActive(StepCalorieCounterWidgetLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidgetLarge.class);
            if (ids.length > 0) {
                StepCalorieCounterWidgetLarge widbeR = new StepCalorieCounterWidgetLarge();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCalorieCounterWidgetLarge updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(StepCalorieCounterWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCalorieCounterWidget.class);
            if (ids.length > 0) {
                StepCalorieCounterWidget widbeR = new StepCalorieCounterWidget();
                widbeR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StepCalorieCounterWidget updated.");
            }
        }

        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(StepCounterWidget2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterWidget2.class);
        if (ids.length > 0) {
            StepCounterWidget2 widgetR = new StepCounterWidget2();
            widgetR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StepCounterWidgetR updated.");
        }
    }
        // The plain form; its R form is checked near the end of the method.
        if (widgetManager.isWidgetActive(NewClockDigi.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi.class);
            if (ids.length > 0) {
                NewClockDigi analog = new NewClockDigi();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi Widget updated.");
            }
        }
        // The 4 form; independent entry.
        if (widgetManager.isWidgetActive(NewClockDigi4.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi4.class);
        if (ids.length > 0) {
            NewClockDigi4 analog = new NewClockDigi4();
            analog.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "NewClockDigi3 Widget updated.");
        }
    }
        // The 7 form; independent entry.
        if (widgetManager.isWidgetActive(NewClockDigi7.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi7.class);
            if (ids.length > 0) {
                NewClockDigi7 analog = new NewClockDigi7();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi7 updated.");
            }
        }

        // The 10 form; independent entry.
        if (widgetManager.isWidgetActive(NewClockDigi10.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi10.class);
        if (ids.length > 0) {
            NewClockDigi10 analog = new NewClockDigi10();
            analog.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "NewClockDigi7 updated.");
        }
    }
        // The 8 form; independent entry.
        if (widgetManager.isWidgetActive(NewClockDigi8.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi8.class);
            if (ids.length > 0) {
                NewClockDigi8 analog = new NewClockDigi8();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi8 updated.");
            }
        }
        // An unnamed-package class; its R form comes a few blocks later.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgress.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgress.class);
        if (ids.length > 0) {
            BatteryPercentageWithProgress provider = new BatteryPercentageWithProgress();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
        }
    }
        // The 2 form precedes its 2R form.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgress2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgress2.class);
            if (ids.length > 0) {
                BatteryPercentageWithProgress2 provider = new BatteryPercentageWithProgress2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
            }
        }
        // The 2R form after its plain 2 form.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgress2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgress2R.class);
        if (ids.length > 0) {
            BatteryPercentageWithProgress2R provider = new BatteryPercentageWithProgress2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
        }
    }
        // An unnamed-package 3 form; independent.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgress3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgress3.class);
            if (ids.length > 0) {
                BatteryPercentageWithProgress3 provider = new BatteryPercentageWithProgress3();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
            }
        }
        // An unnamed-package 4 form; independent.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgress4.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgress4.class);
        if (ids.length > 0) {
            BatteryPercentageWithProgress4 provider = new BatteryPercentageWithProgress4();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryPercentageWithProgress Widget updated.");
        }
    }
        // The R form of the first class in this group.
        if (widgetManager.isWidgetActive(BatteryPercentageWithProgressR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageWithProgressR.class);
            if (ids.length > 0) {
                BatteryPercentageWithProgressR provider = new BatteryPercentageWithProgressR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryPercentageWithProgressR updated.");
            }
        }
        // The plain form precedes its 2 form.
        if (widgetManager.isWidgetActive(WatchBatteryWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WatchBatteryWidget.class);
        if (ids.length > 0) {
            WatchBatteryWidget provider = new WatchBatteryWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "WatchBattery Widget updated.");
        }
    }
        // The 2 form after its plain form.
        if (widgetManager.isWidgetActive(WatchBatteryWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WatchBatteryWidget2.class);
            if (ids.length > 0) {
                WatchBatteryWidget2 provider = new WatchBatteryWidget2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WatchBattery Widget updated.");
            }
        }
        // An unnamed-package class distinct from the oval R class refreshed earlier.
        if (widgetManager.isWidgetActive(SearchOvalWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchOvalWidget.class);
            if (ids.length > 0) {
                SearchOvalWidget provider = new SearchOvalWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchOval Widget updated.");
            }
        }
        // The plain form; its R form follows.
        if (widgetManager.isWidgetActive(SearchBox.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox.class);
        if (ids.length > 0) {
            SearchBox provider = new SearchBox();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchOval Widget updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(SearchBoxR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBoxR.class);
            if (ids.length > 0) {
                SearchBoxR provider = new SearchBoxR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchOval Widget updated.");
            }
        }
        // The 2R form precedes the plain 2 form.
        if (widgetManager.isWidgetActive(SearchBox2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox2R.class);
            if (ids.length > 0) {
                SearchBox2R provider = new SearchBox2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "SearchBox2R updated.");
            }
        }
        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(SearchBox2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox2.class);
        if (ids.length > 0) {
            SearchBox2 provider = new SearchBox2();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "SearchBox2 updated.");
        }
    }
        // Independent entry.
        if (widgetManager.isWidgetActive(BatteryVerticalWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryVerticalWidget.class);
        if (ids.length > 0) {
            BatteryVerticalWidget provider = new BatteryVerticalWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryVertical Widget updated.");
        }
    }
        // Independent R class.
        if (widgetManager.isWidgetActive(GoogleAlllargeR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleAlllargeR.class);
        if (ids.length > 0) {
            GoogleAlllargeR provider = new GoogleAlllargeR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "GoogleAlllargeR updated.");
        }
    }
        // The plain form; its R form comes two blocks later.
        if (widgetManager.isWidgetActive(NoteWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NoteWidget.class);
            if (ids.length > 0) {
                NoteWidget provider = new NoteWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NoteWidget updated.");
            }
        }
        // The plain form; its R form comes two blocks later.
        if (widgetManager.isWidgetActive(ClipBoardListWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClipBoardListWidget.class);
        if (ids.length > 0) {
            ClipBoardListWidget provider = new ClipBoardListWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClipBoardListWidget updated.");
        }
    }
        // The R form of the class two blocks up.
        if (widgetManager.isWidgetActive(NoteWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NoteWidgetR.class);
        if (ids.length > 0) {
            NoteWidgetR provider = new NoteWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "NoteWidgetR updated.");
        }
    }
        // The R form of the class two blocks up.
        if (widgetManager.isWidgetActive(ClipBoardListWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ClipBoardListWidgetR.class);
        if (ids.length > 0) {
            ClipBoardListWidgetR provider = new ClipBoardListWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ClipBoardListWidgetR updated.");
        }
    }
        // The R form of a plain class refreshed much earlier.
        if (widgetManager.isWidgetActive(TodoListWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TodoListWidgetProviderR.class);
            if (ids.length > 0) {
                TodoListWidgetProviderR provider = new TodoListWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TodoListWidgetProviderR updated.");
            }
        }
        // The plain form of the R class refreshed near the top of the method.
        if (widgetManager.isWidgetActive(Calander01Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Calander01Widget.class);
            if (ids.length > 0) {
                Calander01Widget provider = new Calander01Widget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Calendar01Widget updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(BatteryWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetR.class);
        if (ids.length > 0) {
            BatteryWidgetR provider = new BatteryWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryWidgetR updated.");
        }
    }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(BatteryWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget.class);
        if (ids.length > 0) {
            BatteryWidget provider = new BatteryWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryWidget updated.");
        }
    }
        // The 1R form of the 1 form refreshed earlier.
        if (widgetManager.isWidgetActive(BatteryWidget1R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidget1R.class);
            if (ids.length > 0) {
                BatteryWidget1R provider = new BatteryWidget1R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidget1R updated.");
            }
        }
        // The progress R form; independent.
        if (widgetManager.isWidgetActive(BatteryProgressR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryProgressR.class);
        if (ids.length > 0) {
            BatteryProgressR provider = new BatteryProgressR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryWidget1R updated.");
        }
    }
        // The progress 2R form; separate from the R form.
        if (widgetManager.isWidgetActive(BatteryProgress2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryProgress2R.class);
            if (ids.length > 0) {
                BatteryProgress2R provider = new BatteryProgress2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidget1R updated.");
            }
        }
        // The dot R form of the plain dot class refreshed earlier.
        if (widgetManager.isWidgetActive(BatteryWidgetDotR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDotR.class);
            if (ids.length > 0) {
                BatteryWidgetDotR provider = new BatteryWidgetDotR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetDotR updated.");
            }
        }
        // The dot 2R form precedes the dot 2 form.
        if (widgetManager.isWidgetActive(BatteryWidgetDot2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot2R.class);
        if (ids.length > 0) {
            BatteryWidgetDot2R provider = new BatteryWidgetDot2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "BatteryWidgetDotR updated.");
        }
    }
        // The dot 2 form after its 2R form.
        if (widgetManager.isWidgetActive(BatteryWidgetDot2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryWidgetDot2.class);
            if (ids.length > 0) {
                BatteryWidgetDot2 provider = new BatteryWidgetDot2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryWidgetDotR updated.");
            }
        }
        // The plain shape form; the R and 2 forms follow.
        if (widgetManager.isWidgetActive(ShapeClockYou.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou.class);
            if (ids.length > 0) {
                ShapeClockYou shape = new ShapeClockYou();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYou Widget updated.");
            }
        }
        // The 2 form precedes its 2R form.
        if (widgetManager.isWidgetActive(ShapeClockYou2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou2.class);
        if (ids.length > 0) {
            ShapeClockYou2 shape = new ShapeClockYou2();
            shape.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ShapeClockYou Widget updated.");
        }
    }
        // The 2R form after its plain 2 form.
        if (widgetManager.isWidgetActive(ShapeClockYou2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYou2R.class);
        if (ids.length > 0) {
            ShapeClockYou2R shape = new ShapeClockYou2R();
            shape.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ShapeClockYou Widget updated.");
        }
    }
        // The R form of the plain shape class.
        if (widgetManager.isWidgetActive(ShapeClockYouR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ShapeClockYouR.class);
            if (ids.length > 0) {
                ShapeClockYouR shape = new ShapeClockYouR();
                shape.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ShapeClockYouR updated.");
            }
        }

        // The photo providers follow, each with its own entry.
        if (widgetManager.isWidgetActive(PhotoCustom.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);
        if (ids.length > 0) {
            PhotoCustom photoWidget = new PhotoCustom();
            photoWidget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "PhotoCircle Widget updated.");
        }
    }
        // Separate class from the one above despite the similar name.
        if (widgetManager.isWidgetActive(PhotoCustomDuplicate.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustomDuplicate.class);
            if (ids.length > 0) {
                PhotoCustomDuplicate photoDuplicateWidget = new PhotoCustomDuplicate();
                photoDuplicateWidget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PhotoCustomDuplicateR Widget updated.");
            }
        }
        // Independent entry.
        if (widgetManager.isWidgetActive(PhotoCircleWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCircleWidget.class);
            if (ids.length > 0) {
                PhotoCircleWidget photoWidgetRes = new PhotoCircleWidget();
                photoWidgetRes.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PhotoCustomRoundedR Widget updated.");
            }
        }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(PhotoLoveSquare.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoLoveSquare.class);
        if (ids.length > 0) {
            PhotoLoveSquare photoLoveSquare = new PhotoLoveSquare();
            photoLoveSquare.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "PhotoLoveSquare Widget updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(PhotoLoveSquareR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoLoveSquareR.class);
        if (ids.length > 0) {
            PhotoLoveSquareR photoLoveSquareR = new PhotoLoveSquareR();
            photoLoveSquareR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "PhotoLoveSquare Widget updated.");
        }
    }
        // The large R form; independent.
        if (widgetManager.isWidgetActive(PhotoLoveLargeR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoLoveLargeR.class);
        if (ids.length > 0) {
            PhotoLoveLargeR photoLoveLargeR = new PhotoLoveLargeR();
            photoLoveLargeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "PhotoLoveLargeR Widget updated.");
        }
    }
        // The earbuds providers follow, plain and numbered forms interleaved with their R forms.
        if (widgetManager.isWidgetActive(EarBudsBattery.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery.class);
        if (ids.length > 0) {
            EarBudsBattery provider = new EarBudsBattery();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery Widget updated.");
        }
    }
        // The 2R form; its plain 2 form comes last in this run.
        if (widgetManager.isWidgetActive(EarBudsBattery2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery2R.class);
            if (ids.length > 0) {
                EarBudsBattery2R provider = new EarBudsBattery2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery2R updated.");
            }
        }
        // The 3R form; its plain 3 form comes later.
        if (widgetManager.isWidgetActive(EarBudsBattery3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery3R.class);
        if (ids.length > 0) {
            EarBudsBattery3R provider = new EarBudsBattery3R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery2R updated.");
        }
    }
        // The 4R form precedes the plain 4 form.
        if (widgetManager.isWidgetActive(EarBudsBattery4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery4R.class);
            if (ids.length > 0) {
                EarBudsBattery4R provider = new EarBudsBattery4R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery4R updated.");
            }
        }
        // The plain 4 form after its 4R form.
        if (widgetManager.isWidgetActive(EarBudsBattery4.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery4.class);
        if (ids.length > 0) {
            EarBudsBattery4 provider = new EarBudsBattery4();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery4 updated.");
        }
    }
        // The 5R form precedes the plain 5 form.
        if (widgetManager.isWidgetActive(EarBudsBattery5R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery5R.class);
            if (ids.length > 0) {
                EarBudsBattery5R provider = new EarBudsBattery5R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery5R updated.");
            }
        }
        // The plain 5 form after its 5R form.
        if (widgetManager.isWidgetActive(EarBudsBattery5.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery5.class);
        if (ids.length > 0) {
            EarBudsBattery5 provider = new EarBudsBattery5();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery5 updated.");
        }
    }
        // The 6R form precedes the plain 6 form.
        if (widgetManager.isWidgetActive(EarBudsBattery6R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery6R.class);
            if (ids.length > 0) {
                EarBudsBattery6R provider = new EarBudsBattery6R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery6R updated.");
            }
        }
        // The plain 6 form after its 6R form.
        if (widgetManager.isWidgetActive(EarBudsBattery6.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery6.class);
        if (ids.length > 0) {
            EarBudsBattery6 provider = new EarBudsBattery6();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery6 updated.");
        }
    }
        // The 7R form precedes the plain 7 form.
        if (widgetManager.isWidgetActive(EarBudsBattery7R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery7R.class);
            if (ids.length > 0) {
                EarBudsBattery7R provider = new EarBudsBattery7R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery7R updated.");
            }
        }
        // The plain 7 form after its 7R form.
        if (widgetManager.isWidgetActive(EarBudsBattery7.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery7.class);
        if (ids.length > 0) {
            EarBudsBattery7 provider = new EarBudsBattery7();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery7 updated.");
        }
    }
        // The mini form precedes its R form.
        if (widgetManager.isWidgetActive(EarBudsBatteryMini.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryMini.class);
            if (ids.length > 0) {
                EarBudsBatteryMini provider = new EarBudsBatteryMini();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBatteryMini updated.");
            }
        }
        // The mini R form after its plain form.
        if (widgetManager.isWidgetActive(EarBudsBatteryMiniR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryMiniR.class);
            if (ids.length > 0) {
                EarBudsBatteryMiniR provider = new EarBudsBatteryMiniR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBatteryMiniR updated.");
            }
        }
        // The oval R form; independent.
        if (widgetManager.isWidgetActive(EarBudsBatteryOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryOvalR.class);
            if (ids.length > 0) {
                EarBudsBatteryOvalR provider = new EarBudsBatteryOvalR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBatteryOvalR updated.");
            }
        }
        // The oval 2R form; separate from the oval R form.
        if (widgetManager.isWidgetActive(EarBudsBatteryOval2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryOval2R.class);
            if (ids.length > 0) {
                EarBudsBatteryOval2R provider = new EarBudsBatteryOval2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBatteryOval2R updated.");
            }
        }
        // The long R form; independent.
        if (widgetManager.isWidgetActive(EarBudsBatteryLongR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryLongR.class);
            if (ids.length > 0) {
                EarBudsBatteryLongR provider = new EarBudsBatteryLongR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBatteryLongR updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(BatteryPercentageMiniR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageMiniR.class);
            if (ids.length > 0) {
                BatteryPercentageMiniR provider = new BatteryPercentageMiniR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryPercentageMiniR updated.");
            }
        }
        // The plain form after its R form; both live in the same package.
        if (widgetManager.isWidgetActive(BatteryPercentageMini.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, BatteryPercentageMini.class);
            if (ids.length > 0) {
                BatteryPercentageMini provider = new BatteryPercentageMini();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "BatteryPercentageMini updated.");
            }
        }
        // The plain 3 form after its 3R form.
        if (widgetManager.isWidgetActive(EarBudsBattery3.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery3.class);
        if (ids.length > 0) {
            EarBudsBattery3 provider = new EarBudsBattery3();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBattery2R updated.");
        }
    }
    // The R form of the first earbuds class.
    if (widgetManager.isWidgetActive(EarBudsBatteryR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBatteryR.class);
        if (ids.length > 0) {
            EarBudsBatteryR provider = new EarBudsBatteryR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EarBudsBatteryR updated.");
        }
    }
        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(EarBudsBattery2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EarBudsBattery2.class);
            if (ids.length > 0) {
                EarBudsBattery2 provider = new EarBudsBattery2();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EarBudsBattery2 Widget updated.");
            }
        }
        // The folder providers follow, each with its own entry.
        if (widgetManager.isWidgetActive(FolderWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidget.class);
            if (ids.length > 0) {
                FolderWidget provider = new FolderWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "FolderWidget updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(FolderWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetR.class);
        if (ids.length > 0) {
            FolderWidgetR provider = new FolderWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "FolderWidgetR updated.");
        }
    }
        // The square R form precedes the plain square form.
        if (widgetManager.isWidgetActive(FolderSquareR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderSquareR.class);
            if (ids.length > 0) {
                FolderSquareR provider = new FolderSquareR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "FolderWidgetR updated.");
            }
        }
        // The plain square form after its R form.
        if (widgetManager.isWidgetActive(FolderSquare.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderSquare.class);
        if (ids.length > 0) {
            FolderSquare provider = new FolderSquare();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "FolderWidgetR updated.");
        }
    }
        // The vertical form; independent.
        if (widgetManager.isWidgetActive(FolderWidgetVertical.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetVertical.class);
            if (ids.length > 0) {
                FolderWidgetVertical provider = new FolderWidgetVertical();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "FolderWidgetR updated.");
            }
        }
        // The large R form; independent.
        if (widgetManager.isWidgetActive(FolderWidgetLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderWidgetLargeR.class);
            if (ids.length > 0) {
                FolderWidgetLargeR provider = new FolderWidgetLargeR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "FolderWidgetR updated.");
            }
        }
        // An unnamed-package class; its numbered forms follow.
        if (widgetManager.isWidgetActive(TicTacToeWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget.class);
            if (ids.length > 0) {
                TicTacToeWidget provider = new TicTacToeWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TicTacToeWidget updated.");
            }
        }
        // The 2 form; separate class.
        if (widgetManager.isWidgetActive(TicTacToeWidget2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget2.class);
        if (ids.length > 0) {
            TicTacToeWidget2 provider = new TicTacToeWidget2();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "TicTacToeWidget updated.");
        }
    }
        // The 3 form; separate class.
        if (widgetManager.isWidgetActive(TicTacToeWidget3.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TicTacToeWidget3.class);
            if (ids.length > 0) {
                TicTacToeWidget3 provider = new TicTacToeWidget3();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "TicTacToeWidget updated.");
            }
        }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(DigitalAnalogNew.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNew.class);
            if (ids.length > 0) {
                DigitalAnalogNew analog = new DigitalAnalogNew();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DigitalAnalogNew Widget updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(DigitalAnalogNewR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalAnalogNewR.class);
        if (ids.length > 0) {
            DigitalAnalogNewR provider = new DigitalAnalogNewR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "DigitalAnalogNewR updated.");
        }
    }
        // The 3R form of the plain 3 form refreshed earlier.
        if (widgetManager.isWidgetActive(ContactWidgetProvider3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider3R.class);
        if (ids.length > 0) {
            ContactWidgetProvider3R provider = new ContactWidgetProvider3R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ContactWidgetProvider3R updated.");
        }
    }
        // The 4R form precedes the plain 4 form.
        if (widgetManager.isWidgetActive(ContactWidgetProvider4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider4R.class);
            if (ids.length > 0) {
                ContactWidgetProvider4R provider = new ContactWidgetProvider4R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider3R updated.");
            }
        }
        // The 5R form precedes the plain 5 form.
        if (widgetManager.isWidgetActive(ContactWidgetProvider5R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider5R.class);
        if (ids.length > 0) {
            ContactWidgetProvider5R provider = new ContactWidgetProvider5R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ContactWidgetProvider5R updated.");
        }
    }
        // The plain 4 form after its 4R form.
        if (widgetManager.isWidgetActive(ContactWidgetProvider4.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider4.class);
            if (ids.length > 0) {
                ContactWidgetProvider4 provider = new ContactWidgetProvider4();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider3R updated.");
            }
        }
        // The plain 5 form after its 5R form.
        if (widgetManager.isWidgetActive(ContactWidgetProvider5.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider5.class);
            if (ids.length > 0) {
                ContactWidgetProvider5 provider = new ContactWidgetProvider5();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ContactWidgetProvider5 updated.");
            }
        }
        // The compass providers follow: plain, 2, R and 2R.
        if (widgetManager.isWidgetActive(CompassWidgetLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLarge.class);
            if (ids.length > 0) {
                CompassWidgetLarge provider = new CompassWidgetLarge();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CompassWidget updated.");
            }
        }
        // The 2 form; separate class.
        if (widgetManager.isWidgetActive(CompassWidgetLarge2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLarge2.class);
        if (ids.length > 0) {
            CompassWidgetLarge2 provider = new CompassWidgetLarge2();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CompassWidget2 updated.");
        }
    }
        // The R form of the plain large class.
        if (widgetManager.isWidgetActive(CompassWidgetLargeR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLargeR.class);
            if (ids.length > 0) {
                CompassWidgetLargeR provider = new CompassWidgetLargeR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CompassWidgetLargeR updated.");
            }
        }
        // The 2R form of the 2 class.
        if (widgetManager.isWidgetActive(CompassWidgetLarge2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLarge2R.class);
        if (ids.length > 0) {
            CompassWidgetLarge2R provider = new CompassWidgetLarge2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CompassWidgetLargeR updated.");
        }
    }
        // The 2R form of the plain 2 form refreshed earlier.
        if (widgetManager.isWidgetActive(ContactWidgetProvider2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider2R.class);
        if (ids.length > 0) {
            ContactWidgetProvider2R provider = new ContactWidgetProvider2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ContactWidgetProvider2R updated.");
        }
    }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(CallWidgetProviderR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CallWidgetProviderR.class);
        if (ids.length > 0) {
            CallWidgetProviderR provider = new CallWidgetProviderR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CallWidgetProviderR updated.");
        }
    }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(MessageWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MessageWidgetProviderR.class);
            if (ids.length > 0) {
                MessageWidgetProviderR provider = new MessageWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MessageWidgetProviderR updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(CallWidgetProvider.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CallWidgetProvider.class);
        if (ids.length > 0) {
            CallWidgetProvider provider = new CallWidgetProvider();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CallWidgetProvider updated.");
        }
    }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(MessageWidgetProvider.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MessageWidgetProvider.class);
        if (ids.length > 0) {
            MessageWidgetProvider provider = new MessageWidgetProvider();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MessageWidgetProvider updated.");
        }
    }
        // The R form of the plain class refreshed earlier.
        if (widgetManager.isWidgetActive(WifiWidgetProviderR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiWidgetProviderR.class);
            if (ids.length > 0) {
                WifiWidgetProviderR provider = new WifiWidgetProviderR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "WifiWidgetProviderR updated.");
            }
        }
        // The screen-time providers follow, with plain, emoji and R forms interleaved.
        if (widgetManager.isWidgetActive(ScreenTimeWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidget.class);
        if (ids.length > 0) {
            ScreenTimeWidget provider = new ScreenTimeWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidget updated.");
        }
    }
        // The emoji form precedes its R form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji provider = new ScreenTimeWidgetEmoji();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmoji updated.");
        }
    }
        // The emoji R form after its plain form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmojiR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmojiR.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmojiR provider = new ScreenTimeWidgetEmojiR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmojiR updated.");
        }
    }
        // The emoji 2R form precedes the plain emoji 2 form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2R.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji2R provider = new ScreenTimeWidgetEmoji2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmojiR updated.");
        }
    }
        // The emoji 3R form precedes the plain emoji 3 form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3R.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji3R provider = new ScreenTimeWidgetEmoji3R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmoji3R updated.");
        }
    }
        // The plain emoji 2 form after its 2R form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji2.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji2 wgt = new ScreenTimeWidgetEmoji2();
            wgt.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmojiR updated.");
        }
    }

        // The plain emoji 3 form after its 3R form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji3.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji3.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji3 provider = new ScreenTimeWidgetEmoji3();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmoji3 updated.");
        }
    }
        // The emoji 4R form precedes the plain emoji 4 form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji4R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji4R.class);
            if (ids.length > 0) {
                ScreenTimeWidgetEmoji4R provider = new ScreenTimeWidgetEmoji4R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ScreenTimeWidgetEmoji4R updated.");
            }
        }
        // The plain emoji 4 form after its 4R form.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji4.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji4.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji4 provider = new ScreenTimeWidgetEmoji4();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmoji4 updated.");
        }
    }
        // The emoji 5R form; independent.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetEmoji5R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetEmoji5R.class);
        if (ids.length > 0) {
            ScreenTimeWidgetEmoji5R provider = new ScreenTimeWidgetEmoji5R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeWidgetEmoji5R updated.");
        }
    }
        // The oval R form; independent.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetOvelR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetOvelR.class);
            if (ids.length > 0) {
                ScreenTimeWidgetOvelR provider = new ScreenTimeWidgetOvelR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ScreenTimeWidgetOvelR updated.");
            }
        }
        // The R form of the first screen-time class.
        if (widgetManager.isWidgetActive(ScreenTimeWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetR.class);
            if (ids.length > 0) {
                ScreenTimeWidgetR provider = new ScreenTimeWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "ScreenTimeWidgetR updated.");
            }
        }
        // The progress R form precedes the plain progress form.
        if (widgetManager.isWidgetActive(ScreenTimeProgressWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeProgressWidgetR.class);
        if (ids.length > 0) {
            ScreenTimeProgressWidgetR provider = new ScreenTimeProgressWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeProgressWidget updated.");
        }
    }
        // The plain progress form after its R form.
        if (widgetManager.isWidgetActive(ScreenTimeProgressWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeProgressWidget.class);
        if (ids.length > 0) {
            ScreenTimeProgressWidget widgetS = new ScreenTimeProgressWidget();
            widgetS.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "ScreenTimeProgressWidget updated.");
        }
    }
        // The calendar providers follow.
        if (widgetManager.isWidgetActive(CalendarWidgetProvider.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarWidgetProvider.class);
        if (ids.length > 0) {
            CalendarWidgetProvider provider = new CalendarWidgetProvider();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CalendarWidgetProvider updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(CalendarWidgetProviderR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarWidgetProviderR.class);
        if (ids.length > 0) {
            CalendarWidgetProviderR provider = new CalendarWidgetProviderR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CalendarWidgetProviderR updated.");
        }
    }
        // The clock R form; independent.
        if (widgetManager.isWidgetActive(CalendarClockWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CalendarClockWidgetR.class);
        if (ids.length > 0) {
            CalendarClockWidgetR provider = new CalendarClockWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CalendarClockWidgetR updated.");
        }
    }
        // Independent R class.
        if (widgetManager.isWidgetActive(EventCalenderWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventCalenderWidgetR.class);
            if (ids.length > 0) {
                EventCalenderWidgetR provider = new EventCalenderWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EventCalenderWidgetR updated.");
            }
        }
        // The R form precedes its plain form, which comes later.
        if (widgetManager.isWidgetActive(MonthProgressWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MonthProgressWidgetR.class);
            if (ids.length > 0) {
                MonthProgressWidgetR provider = new MonthProgressWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MonthProgressWidgetR updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(HoursCountWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HoursCountWidgetR.class);
        if (ids.length > 0) {
            HoursCountWidgetR provider = new HoursCountWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "HoursCountWidgetR updated.");
        }
    }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(HoursCountWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, HoursCountWidget.class);
            if (ids.length > 0) {
                HoursCountWidget provider = new HoursCountWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "HoursCountWidget updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(MonthDaysCountWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MonthDaysCountWidgetR.class);
        if (ids.length > 0) {
            MonthDaysCountWidgetR provider = new MonthDaysCountWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MonthDaysCountWidgetR updated.");
        }
    }
        // Independent R class.
        if (widgetManager.isWidgetActive(YearsDaysCountR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, YearsDaysCountR.class);
            if (ids.length > 0) {
                YearsDaysCountR provider = new YearsDaysCountR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "YearsDaysCountR updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(MonthDaysCountWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MonthDaysCountWidget.class);
        if (ids.length > 0) {
            MonthDaysCountWidget provider = new MonthDaysCountWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MonthDaysCountWidget updated.");
        }
    }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(DayProgressWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DayProgressWidgetR.class);
            if (ids.length > 0) {
                DayProgressWidgetR provider = new DayProgressWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DayProgressWidgetR updated.");
            }
        }
        // The plain form of the R class checked earlier in this run.
        if (widgetManager.isWidgetActive(MonthProgressWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MonthProgressWidget.class);
            if (ids.length > 0) {
                MonthProgressWidget provider = new MonthProgressWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MonthProgressWidget updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(DayProgressWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DayProgressWidget.class);
            if (ids.length > 0) {
                DayProgressWidget provider = new DayProgressWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DayProgressWidget updated.");
            }
        }
        // The oval calendar R forms follow in order.
        if (widgetManager.isWidgetActive(OvalCalenderR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalenderR.class);
        if (ids.length > 0) {
            OvalCalenderR provider = new OvalCalenderR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OvalCalenderR updated.");
        }
    }
        // The 2R form; separate class.
        if (widgetManager.isWidgetActive(OvalCalender2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender2R.class);
            if (ids.length > 0) {
                OvalCalender2R provider = new OvalCalender2R();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "OvalCalender2R updated.");
            }
        }
        // The 3R form; separate class.
        if (widgetManager.isWidgetActive(OvalCalender3R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, OvalCalender3R.class);
        if (ids.length > 0) {
            OvalCalender3R provider = new OvalCalender3R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "OvalCalender3R updated.");
        }
    }
        // The quote and fact providers follow.
        if (widgetManager.isWidgetActive(QuotesWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidget.class);
            if (ids.length > 0) {
                QuotesWidget provider = new QuotesWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "QuotesWidget updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(QuotesWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
        if (ids.length > 0) {
            QuotesWidgetR provider = new QuotesWidgetR();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "QuotesWidgetR updated.");
        }
    }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(JokesWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, JokesWidgetR.class);
            if (ids.length > 0) {
                JokesWidgetR provider = new JokesWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "JokesWidgetR updated.");
            }
        }
        // The R form precedes its plain form.
        if (widgetManager.isWidgetActive(DailyTipsWidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DailyTipsWidgetR.class);
            if (ids.length > 0) {
                DailyTipsWidgetR provider = new DailyTipsWidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "DailyTipsWidgetR updated.");
            }
        }
        // The plain form after its R form.
        if (widgetManager.isWidgetActive(DailyTipsWidget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, DailyTipsWidget.class);
        if (ids.length > 0) {
            DailyTipsWidget provider = new DailyTipsWidget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "DailyTipsWidget updated.");
        }
    }
        // The plain form of the R class checked three blocks above.
        if (widgetManager.isWidgetActive(JokesWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, JokesWidget.class);
            if (ids.length > 0) {
                JokesWidget provider = new JokesWidget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "JokesWidget updated.");
            }
        }
        // The music providers follow.
        if (widgetManager.isWidgetActive(MusicSmall.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmall.class);
        if (ids.length > 0) {
            MusicSmall musicWidget = new MusicSmall();
            musicWidget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicSmall Widget updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(MusicSmallR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSmallR.class);
            if (ids.length > 0) {
                MusicSmallR musicWidgetR = new MusicSmallR();
                musicWidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MusicSmall Widget updated.");
            }
        }
        // The bar 2R form; independent.
        if (widgetManager.isWidgetActive(MusicBar2R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBar2R.class);
            if (ids.length > 0) {
                MusicBar2R musicR = new MusicBar2R();
                musicR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MusicBar2R Widget updated.");
            }
        }
    // The plain form; its R form comes later.
    if (widgetManager.isWidgetActive(MusicSimple.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple.class);
        if (ids.length > 0) {
            MusicSimple musicSimple = new MusicSimple();
            musicSimple.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicSimple Widget updated.");
        }
    }
    // The 2 form precedes its 2R form.
    if (widgetManager.isWidgetActive(MusicSimple2.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple2.class);
        if (ids.length > 0) {
            MusicSimple2 musicSimple = new MusicSimple2();
            musicSimple.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicSimple Widget updated.");
        }
    }
    // The 2R form after its plain 2 form.
    if (widgetManager.isWidgetActive(MusicSimple2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimple2R.class);
        if (ids.length > 0) {
            MusicSimple2R musicSimple2R = new MusicSimple2R();
            musicSimple2R.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicSimple Widget updated.");
        }
    }
        // The R form of the plain form above.
        if (widgetManager.isWidgetActive(MusicSimpleR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicSimpleR.class);
            if (ids.length > 0) {
                MusicSimpleR musicSimpleR = new MusicSimpleR();
                musicSimpleR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MusicSimple Widget updated.");
            }
        }
        // Independent class from the music_res package.
        if (widgetManager.isWidgetActive(MusicOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicOval.class);
            if (ids.length > 0) {
                MusicOval musicSimple = new MusicOval();
                musicSimple.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MusicSimple Widget updated.");
            }
        }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(MusicDisk.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDisk.class);
        if (ids.length > 0) {
            MusicDisk musicSimple = new MusicDisk();
            musicSimple.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MuwsicDisk Widget updated.");
        }
    }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(MusicDiskR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicDiskR.class);
            if (ids.length > 0) {
                MusicDiskR musicSimple = new MusicDiskR();
                musicSimple.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "MuwsicDisk Widget updated.");
            }
        }
        // The bar R form; independent.
        if (widgetManager.isWidgetActive(MusicBarR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicBarR.class);
        if (ids.length > 0) {
            MusicBarR musicBar = new MusicBarR();
            musicBar.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicSecond Widget updated.");
        }
    }
        // The large R form; independent.
        if (widgetManager.isWidgetActive(MusicLargeR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLargeR.class);
        if (ids.length > 0) {
            MusicLargeR musicLargeR = new MusicLargeR();
            musicLargeR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicLargeR Widget updated.");
        }
    }
        // The large 2R form; separate class.
        if (widgetManager.isWidgetActive(MusicLarge2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MusicLarge2R.class);
        if (ids.length > 0) {
            MusicLarge2R musicLarge2R = new MusicLarge2R();
            musicLarge2R.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "MusicLarge2R Widget updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(PhotoWidgetName.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetName.class);
            if (ids.length > 0) {
                PhotoWidgetName photoWidypeName = new PhotoWidgetName();
                photoWidypeName.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PhotoWidgetName updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(PhotoWidgetNameR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetNameR.class);
            if (ids.length > 0) {
                PhotoWidgetNameR photoWidypeName = new PhotoWidgetNameR();
                photoWidypeName.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PhotoWidgetName updated.");
            }
        }

        // The 2R form; its plain 2 form comes later.
        if (widgetManager.isWidgetActive(PhotoWidgetName2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetName2R.class);
        if (ids.length > 0) {
            PhotoWidgetName2R provider = new PhotoWidgetName2R();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "PhotoWidgetName2R updated.");
        }
    }

        // The large form; independent.
        if (widgetManager.isWidgetActive(PersonalizationWidgeLarge.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PersonalizationWidgeLarge.class);
            if (ids.length > 0) {
                PersonalizationWidgeLarge widget = new PersonalizationWidgeLarge();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PersonalizationWidgeLarge updated.");
            }
        }

        // The oval form; independent.
        if (widgetManager.isWidgetActive(PersonalizationWidgeOval.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PersonalizationWidgeOval.class);
            if (ids.length > 0) {
                PersonalizationWidgeOval widget = new PersonalizationWidgeOval();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PersonalizationWidgeOval updated.");
            }
        }

        // The plain 2 form after its 2R form.
        if (widgetManager.isWidgetActive(PhotoWidgetName2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetName2.class);
            if (ids.length > 0) {
                PhotoWidgetName2 photoWidypeName = new PhotoWidgetName2();
                photoWidypeName.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "PhotoWidgetName2 updated.");
            }
        }
        // Independent R class.
        if (widgetManager.isWidgetActive(FactsWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, FactsWidgetR.class);
        if (ids.length > 0) {
            FactsWidgetR facts = new FactsWidgetR();
            facts.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "FactsWidgetR updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(CustomQuotesWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class);
            if (ids.length > 0) {
                CustomQuotesWidget quotes = new CustomQuotesWidget();
                quotes.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CustomQuotesWidget updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(CustomQuotesWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidgetR.class);
        if (ids.length > 0) {
            CustomQuotesWidgetR quotesR = new CustomQuotesWidgetR();
            quotesR.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "CustomQuotesWidgetR updated.");
        }
    }
        // The plain form precedes its R form.
        if (widgetManager.isWidgetActive(StyleNoteWidget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StyleNoteWidget.class);
            if (ids.length > 0) {
                StyleNoteWidget facts = new StyleNoteWidget();
                facts.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "StyleNoteWidget updated.");
            }
        }
        // The R form after its plain form.
        if (widgetManager.isWidgetActive(StyleNoteWidgetR.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, StyleNoteWidgetR.class);
        if (ids.length > 0) {
            StyleNoteWidgetR widget = new StyleNoteWidgetR();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "StyleNoteWidgetR updated.");
        }
    }

        // An unnamed-package class.
        if (widgetManager.isWidgetActive(Analog11Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog11Widget.class);
            if (ids.length > 0) {
                Analog11Widget provider = new Analog11Widget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog11Widget updated.");
            }
        }

        // Independent class.
        if (widgetManager.isWidgetActive(Analog12Widget.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog12Widget.class);
            if (ids.length > 0) {
                Analog12Widget provider = new Analog12Widget();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog12Widget updated.");
            }
        }

        // An unnamed-package class; its R form follows.
        if (widgetManager.isWidgetActive(Analog13Widget.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog13Widget.class);
        if (ids.length > 0) {
            Analog13Widget provider = new Analog13Widget();
            provider.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "Analog13Widget updated.");
        }
    }

        // The R form after its plain form.
        if (widgetManager.isWidgetActive(Analog13WidgetR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog13WidgetR.class);
            if (ids.length > 0) {
                Analog13WidgetR provider = new Analog13WidgetR();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "Analog13WidgetR updated.");
            }
        }

        // The R form of the plain class refreshed earlier.
        if (widgetManager.isWidgetActive(NewClockDigiR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigiR.class);
            if (ids.length > 0) {
                NewClockDigiR analog = new NewClockDigiR();
                analog.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigiR updated.");
            }
        }

        // The 12R form precedes the plain 12 form.
        if (widgetManager.isWidgetActive(NewClockDigi12R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi12R.class);
            if (ids.length > 0) {
                NewClockDigi12R widget = new NewClockDigi12R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi12R updated.");
            }
        }
        // The plain 12 form after its 12R form.
        if (widgetManager.isWidgetActive(NewClockDigi12.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi12.class);
        if (ids.length > 0) {
            NewClockDigi12 widget = new NewClockDigi12();
            widget.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "NewClockDigi12 updated.");
        }
    }
        // The plain 13 form precedes its 13R form.
        if (widgetManager.isWidgetActive(NewClockDigi13.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi13.class);
            if (ids.length > 0) {
                NewClockDigi13 widget = new NewClockDigi13();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi12 updated.");
            }
        }

        // The 13R form after its plain form.
        if (widgetManager.isWidgetActive(NewClockDigi13R.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, NewClockDigi13R.class);
            if (ids.length > 0) {
                NewClockDigi13R widget = new NewClockDigi13R();
                widget.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "NewClockDigi12 updated.");
            }
        }

        // Independent class.
        if (widgetManager.isWidgetActive(AgeTrackerWidgetProvider.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AgeTrackerWidgetProvider.class);
            if (ids.length > 0) {
                AgeTrackerWidgetProvider provider = new AgeTrackerWidgetProvider();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "CountdownWidgetProvider updated.");
            }
        }

        // The Resp form; separate class.
        if (widgetManager.isWidgetActive(AgeTrackerWidgetProviderResp.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, AgeTrackerWidgetProviderResp.class);
            if (ids.length > 0) {
                AgeTrackerWidgetProviderResp provider = new AgeTrackerWidgetProviderResp();
                provider.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "AgeTrackerWidgetProviderResp updated.");
            }
        }
        // The 2R form precedes the plain 2 form.
        if (widgetManager.isWidgetActive(EventWidget2R.class)) {
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidget2R.class);
        if (ids.length > 0) {
            EventWidget2R eventwidget2R = new EventWidget2R();
            eventwidget2R.onUpdate(context, appWidgetManager, ids);
            Log.d(TAG, "EventWidget2R updated.");
        }
    }
        // The oval R form; independent.
        if (widgetManager.isWidgetActive(EventWidgetOvalR.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidgetOvalR.class);
            if (ids.length > 0) {
                EventWidgetOvalR eventwidgetR = new EventWidgetOvalR();
                eventwidgetR.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EventWidget updated.");
            }
        }
        // The last block. Any provider still in the set after it has no block in this method and
        // is not refreshed here; the set is discarded when the method returns.
        if (widgetManager.isWidgetActive(EventWidget2.class)) {
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, EventWidget2.class);
            if (ids.length > 0) {
                EventWidget2 eventwidget2 = new EventWidget2();
                eventwidget2.onUpdate(context, appWidgetManager, ids);
                Log.d(TAG, "EventWidget2 updated.");
            }
        }


    }
}
