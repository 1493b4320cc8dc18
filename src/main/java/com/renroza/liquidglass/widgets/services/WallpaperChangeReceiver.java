/*
 * Responds to the system wallpaper-changed broadcast by choosing how the glass widgets should
 * react and then refreshing them. onReceive works through its checks in a fixed order: a live
 * glass wallpaper, static mode with baked glass, an earlier setup recorded in preferences, and a
 * second setup flag read through GlassState. Each of these early paths ends in
 * GlassState.refreshWidgets and returns. The restore path may also adopt a still wallpaper and
 * post a notification that opens GlassWallpaperActivity. Only the final path calls the widget
 * classes one at a time, including an inline background-thread blur for FolderWidgetVertical.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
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
import com.renroza.liquidglass.widgets.helper.CaptureDebt;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

import unnamed.BatteryPercentageWithProgressR;
import unnamed.NewClockDigi13;
import unnamed.BatteryPercentageWithProgress3;
import unnamed.NewClockDigi13R;
import unnamed.NewClockDigi12;
import unnamed.BigTextStyle;
import unnamed.GlassState;
import unnamed.NewClockDigi12R;
import unnamed.WeatherWidgetProvider3;
import unnamed.Weather3DayForecastWidget;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import unnamed.NotificationBuilder;
import unnamed.ChatGptVoiceWidget;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatGptVoiceR;
import unnamed.OpenChatGptAiWidget;
import unnamed.ChatGptWidgetProvider;
import unnamed.WallpaperHandoff;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

/**
 * The receiver keeps no instance state. Each delivery reads its decisions again from GlassState,
 * GlassMode, SharedPreferences and WallpaperManager. Two broadcasts in quick succession are
 * therefore handled independently, and the outcome depends only on what is stored at that moment.
 * Intents with any action other than ACTION_WALLPAPER_CHANGED are dropped before any state is read
 * or changed.
 */
public class WallpaperChangeReceiver extends BroadcastReceiver {
    /**
     * The value is assigned in the static block rather than at the declaration, so it is not a
     * compile-time constant. Other classes that read NONE fetch it at run time, which forces this
     * class to initialise, instead of having the literal 0 copied into their own bytecode.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }

    /**
     * The branches run in priority order, and the first one that matches returns, so later checks
     * never run once an earlier one has applied. For example, if a live glass wallpaper is active
     * and ever_run is also true, only the live branch runs: no restore flag, no notification and
     * no hint sweep. Everything except the FolderWidgetVertical tasks runs synchronously inside
     * this call. The whole sweep therefore counts against the time the system allows a receiver's
     * onReceive.
     */
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // A null intent returns before the application context is fetched or lastCaptureTime is
        // reset, so it leaves no trace in shared state.
        if (intent == null) {
            return;
        }
        // The constant is the receiver of equals, so an intent with a null action compares false
        // and returns here instead of throwing a NullPointerException.
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            return;
        }
        // Every call below receives this application context rather than ctx. This includes the
        // HandlerThread tasks, which keep running after onReceive returns. Nothing that outlives
        // this call holds the context that was handed to the receiver.
        final Context app = ctx.getApplicationContext();

        // The reset happens after the action check and before any branch. Every path that follows,
        // from the live-wallpaper refresh to the full hint sweep, starts with lastCaptureTime at
        // 0.
        GlassState.lastCaptureTime = 0L;

        // Live glass wallpaper is active: just refresh, no hint needed.
        if (GlassState.isLiveWallpaperActive(app)) {
            // This check comes before the baked-glass test, so a live glass wallpaper takes
            // priority even when baked glass exists and static mode is set. Unlike the static
            // branch below, this path records no capture debt and leaves the restore flag as it
            // is.
            Log.d("WallpaperChangeRcv", "Live glass wallpaper active — refreshing widgets, no hint needed");
            GlassState.refreshWidgets(app);
            return;
        }

        // Static mode keeps the baked glass: mark every widget as owing a
        // capture and refresh.
        if (GlassState.hasBakedGlass(app) && !GlassMode.isDynamic(app)) {
            // This branch needs both conditions. With baked glass in dynamic mode, the test is
            // false and control falls through to the ever_run check. In static mode with no baked
            // glass, it is also false. Only static mode together with baked glass stops here.
            Log.d("WallpaperChangeRcv", "Static mode — keeping the baked glass, refresh only");
            // The debt is recorded before refreshWidgets runs, so the refresh that follows already
            // has every widget marked. The reason string is the only per-call detail passed in.
            CaptureDebt.everyoneOwes(app, "wallpaper changed");
            GlassState.refreshWidgets(app);
            return;
        }

        // Glass is off but was set up before: offer to restore it.
        SharedPreferences p = app.getSharedPreferences("com.renroza.glass.widgets.GlassWallpaperPrefs",
                Context.MODE_PRIVATE);
        // The key is read with a default of false, so a preference file that was never written, or
        // one without the key, behaves the same as an explicit false. Either case skips the
        // restore branch.
        boolean ever = p.getBoolean("ever_run", false);
        if (ever) {
            Log.d("WallpaperChangeRcv", "Glass is off but is this user's setup — offering to restore it");
            // The restore flag is set before any wallpaper inspection. It stays true even when no
            // notification is posted, for example in static mode, when another live wallpaper took
            // over, or when adoption fails.
            GlassState.setRestorePending(app, true);
            // When a still image replaced the live wallpaper, adopt it and
            // post a notification that restores the glass.
            WallpaperManager wm = WallpaperManager.getInstance(app);
            // If the WallpaperManager is unavailable, the notification logic is skipped entirely.
            // Control still reaches the refresh below with the restore flag already set.
            if (wm != null) {
                // When this branch sees static mode, hasBakedGlass must have been false, because
                // static mode with baked glass already returned above. That is why this case logs
                // that there is nothing to restore and does no adoption.
                if (!GlassMode.isDynamic(app)) {
                    Log.d("WallpaperHandoff", "Static mode — no live wallpaper to restore");
                } else if (wm.getWallpaperInfo() != null) {
                    // getWallpaperInfo is non-null only while a live wallpaper is set, and null
                    // means the current wallpaper is a still image. When another live wallpaper
                    // replaced the glass, there is no still image to take over, so only the log
                    // runs.
                    Log.d("WallpaperHandoff", "Replaced by another live wallpaper — nothing to adopt");
                } else {
                    // adoptStillWallpaper's boolean result alone decides whether a notification is
                    // posted. A false result leaves the restore flag set and proceeds to the
                    // refresh without telling the user anything.
                    boolean adopted = WallpaperHandoff.adoptStillWallpaper(app);
                    Log.d("WallpaperHandoff", "Replaced by a still image; adopted=" + adopted);
                    if (adopted) {
                        // The try block covers everything from fetching NotificationManager to
                        // notify. Any exception while the channel, intent or notification is being
                        // built is logged in the catch below and swallowed. Control then continues
                        // to refreshWidgets, so a notification failure never blocks the widget
                        // refresh.
                        try {
                            NotificationManager nm = (NotificationManager) app.getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            // If the system service lookup yields null, no channel or notification
                            // is created. The try block then ends quietly, with no log entry,
                            // unlike a thrown exception.
                            if (nm != null) {
                                // The channel is created on every adoption with the same id. When
                                // a channel with that id already exists, the platform keeps its
                                // importance and may update only its name. Repeated wallpaper
                                // changes therefore leave a single restore channel, not one per
                                // broadcast.
                                nm.createNotificationChannel(new NotificationChannel("glass_wallpaper_restore",
                                        app.getString(R.string.glass_restore_channel),
                                        NotificationManager.IMPORTANCE_DEFAULT));
                                // Request code 0 with FLAG_UPDATE_CURRENT means that a later
                                // adoption reuses the same PendingIntent and replaces its extras
                                // rather than adding a second one. FLAG_IMMUTABLE sets the
                                // mutability that newer Android versions require. NEW_TASK is
                                // needed because the activity starts from a non-activity context,
                                // and CLEAR_TOP brings an existing instance to the front with the
                                // restore_now extra.
                                PendingIntent restoreIntent = PendingIntent.getActivity(app, 0,
                                        new Intent(app, GlassWallpaperActivity.class)
                                                .putExtra("restore_now", true)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // The channel id passed here is the same literal used when the
                                // channel was created above. Recent Android versions do not show a
                                // notification posted to a channel id that does not exist, so the
                                // two strings must stay equal.
                                NotificationBuilder builder = new NotificationBuilder(app, "glass_wallpaper_restore");
                                // A notification needs a small icon to be posted. Here it is taken
                                // from the launcher mipmap and set directly on the builder's
                                // notification field.
                                builder.notification.icon = R.mipmap.ic_launcher;
                                // The title and the body are both passed through
                                // NotificationBuilder.limitLength before storage. The collapsed
                                // text and the expanded big-text style use the same restore
                                // string, so both views show the same message.
                                builder.contentTitle = NotificationBuilder.limitLength(
                                        app.getString(R.string.glass_restore_title));
                                builder.contentText = NotificationBuilder.limitLength(
                                        app.getString(R.string.glass_restore_text));
                                // The big-text style carries the same limited restore text, so the
                                // expanded notification repeats the collapsed body and does not
                                // add further detail.
                                BigTextStyle style = new BigTextStyle(0);
                                style.text = NotificationBuilder.limitLength(
                                        app.getString(R.string.glass_restore_text));
                                builder.setStyle(style);
                                // With auto-cancel set, tapping the notification both launches the
                                // restore intent and removes the notification. It does not stay
                                // behind after the user has acted on it.
                                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                                builder.contentIntent = restoreIntent;
                                // The fixed notification id means that each successful adoption
                                // replaces any restore prompt already showing, instead of stacking
                                // a new one. Cancelling it elsewhere requires the same id.
                                nm.notify(27745, builder.build());
                            }
                        } catch (Exception e) {
                            // A failure is logged at warning level with its stack trace. Control
                            // then leaves the try block and reaches the refresh below, exactly as
                            // it would after a successful post.
                            Log.w("WallpaperHandoff", "postRestorePrompt failed", e);
                        }
                    }
                }
            }
            // This refresh runs on every path through the restore branch, whether or not a
            // notification was posted. The return that follows keeps the hint sweep below from
            // also running.
            GlassState.refreshWidgets(app);
            return;
        }

        // Live-glass setup: refresh only, no hint sweep.
        if (GlassState.prefs(app).getBoolean("ever_run", false)) {
            // This branch is reached only when the file read above has no true ever_run. It reads
            // the same key from whatever store GlassState.prefs returns. If that store is the same
            // file as p, this test is always false here, because a true value already returned
            // above.
            Log.d("WallpaperChangeRcv", "Live-glass setup — refresh only, no hint sweep");
            GlassState.refreshWidgets(app);
            return;
        }

        // Otherwise refresh the hint on every widget.
        Log.d("WallpaperChangeRcv", "Wallpaper changed — refreshing hint on all widgets");

        // From here to the end, nothing returns early and no call sits in a try/catch. An
        // exception from any class stops every call after it, and the widgets further down keep
        // what they showed before the wallpaper change. Each call is static and takes only app. No
        // call reads another's result, so the order affects timing and how far a failure reaches,
        // not what each widget ends up showing.
        BatteryPercentageWithProgress3.refreshHint(app);
        BatteryPercentageWithProgress2.refreshHintWidgets(app);
        BatteryPercentageWithProgress2R.refreshBatteryHintWidgets(app);

        // The plain and R-suffixed earbuds classes are interleaved rather than kept in strict
        // pairs: EarBudsBatteryR runs before EarBudsBattery3, and EarBudsBattery2R runs after
        // EarBudsBattery2. The entry point names differ from class to class, such as
        // scheduleHintBlur, updateHintWidgets and refreshWidgets. There is no shared interface, so
        // each line compiles against its own class's method.
        EarBudsBattery.refreshAllWidgets(app);
        EarBudsBatteryR.scheduleHintBlur(app);
        EarBudsBattery3.updateAllWidgets(app);
        EarBudsBattery2.updateAllWidgets(app);
        EarBudsBattery2R.updateHintWidgets(app);
        EarBudsBattery3R.updateAllWidgets(app);
        EarBudsBattery4R.updateAllWidgets(app);
        EarBudsBattery4.refreshAllWidgets(app);
        EarBudsBattery5R.refreshHintBlur(app);
        EarBudsBattery5.refreshAllWidgets(app);
        EarBudsBattery6R.updateAllWidgets(app);
        EarBudsBattery6.refreshHintBlur(app);
        EarBudsBattery7R.refreshWidgets(app);
        EarBudsBattery7.refreshWidgets(app);
        EarBudsBatteryMiniR.refreshHintBlur(app);
        EarBudsBatteryMini.refreshWidgets(app);
        EarBudsBatteryOvalR.updateWidgets(app);
        EarBudsBatteryOval2R.refreshAllWidgets(app);
        EarBudsBatteryLongR.refreshHintWidgets(app);
        // The mini battery-percentage pair and the Battery5 pair each call the R-suffixed class
        // first. If a class's method hands its work to another thread, this call returns before
        // that work ends. The sweep moves on at once and never waits on or joins any class's work.
        BatteryPercentageMiniR.refreshAll(app);
        BatteryPercentageMini.refreshAll(app);
        Battery5R.updateAllWidgets(app);
        Battery5.updateAllWidgets(app);
        // The plain app-launcher classes come next. A widget class missing from this list is
        // simply not refreshed by the sweep, because nothing here finds widget classes
        // automatically. A new widget type needs both its own line here and the matching import
        // above.
        OpenAmazon.refreshHintWidgets(app);
        OpenAmazonR.refreshWidgets(app);
        OpenCalendar.updateAllWidgets(app);
        OpenCamera.updateAllWidgets(app);
        OpenChatgpt.refreshHintWidgets(app);
        // Some classes in this run come from the unnamed package rather than the app's componants
        // packages. The import block above is the only place that separates them, since the call
        // shape is the same as for the others.
        OpenChatGptAiWidget.refreshAllWidgets(app);
        ChatGptVoiceWidget.updateAllWidgets(app);
        OpemGimini.refreshHintWidgets(app);
        OpenChrome.refreshHintWidgets(app);
        ClockWidgets.refreshHintWidgets(app);
        OpenContact.refreshAllWidgets(app);
        OpenCopilot.refreshAllWidgets(app);
        OpenDeepSeek.refreshAllWidgets(app);
        OpenDial.refreshAll(app);
        OpenDiscord.refreshAll(app);
        OpenEmail.refreshAll(app);
        OpenFacebook.refreshFacebookWidgets(app);
        OpenFileManager.refreshFileManagerWidgets(app);
        OpenGallery.refreshGalleryWidgets(app);
        OpenGoogle.updateAllWidgets(app);
        OpenGoogleLense.updateAllWidgets(app);
        OpenMap.refreshAllWidgets(app);
        OpenGrok.updateAllWidgets(app);
        OpenIncognito.refreshAll(app);
        OpenInsta.refreshAll(app);
        OpenMessage.refreshAllWidgets(app);
        OpenMXPlayer.refreshAll(app);
        OpenNetflix.refreshAllWidgets(app);
        OpenPerplexity.refreshHintWidgets(app);
        OpenPhotos.refreshHintWidgets(app);
        OpenPlaystore.refreshHintWidgets(app);
        OpenReddit.updateHintWidgets(app);
        OpenSetting.updateHintWidgets(app);
        OpenSnapchat.updateHintWidgets(app);
        OpenSpotify.refreshAllWidgets(app);
        OpenTelegram.refreshAllWidgets(app);
        OpenThreads.refreshAllWidgets(app);
        OpenTikTok.refreshTikTokWidgets(app);
        OpenX.refreshAllWidgets(app);
        OpenVLC.refreshVlcWidgets(app);
        OpenWhatsapp.refreshWhatsappWidgets(app);
        OpenYoutube.refreshAllWidgets(app);
        OpenClaudeAi.refreshHintWidgets(app);

        // The calculator and three battery calls sit between the plain and R launcher runs.
        // Because the calls are independent, this placement changes only when they run, not how
        // they render.
        OpenCalculator.updateAllWidgets(app);
        BatteryWidgetEmoji.refreshWidgets(app);
        BatteryWidgetEmojiR.updateHints(app);
        BatteryProgress2R.updateAllWidgets(app);

        // The R-suffixed launchers follow roughly the order of the plain run above, but not
        // exactly. ChatGptWidgetProvider and OpenChatGptVoiceR come between OpenChatgptR and
        // OpemGiminiR, and ClockWidgetsR falls after OpenMessageR. Matching the two lists line by
        // line therefore does not show which classes are missing from either one.
        OpenCalculatorR.refreshWidgets(app);
        OpenCalendarR.refreshWidgets(app);
        OpenCameraR.refreshWidgets(app);
        OpenChatgptR.refreshWidgets(app);
        ChatGptWidgetProvider.refreshAllWidgets(app);
        OpenChatGptVoiceR.refreshAllWidgets(app);
        OpemGiminiR.refreshAllWidgets(app);
        OpenChromeR.refreshWidgets(app);
        OpenContactR.updateAllWidgets(app);
        OpenCopilotR.updateAllWidgets(app);
        OpenDeepSeekR.refreshAll(app);
        OpenDialR.refreshAll(app);
        OpenDiscordR.refreshAll(app);
        OpenEmailR.refreshAllWidgets(app);
        OpenFacebookR.refreshAllWidgets(app);
        OpenFileManagerR.refreshAllWidgets(app);
        OpenGalleryR.refreshGalleryWidgets(app);
        OpenGoogleR.refreshGoogleWidgets(app);
        OpenGoogleLenseR.refreshGoogleLensWidgets(app);
        OpenMapR.updateHintBlurWidgets(app);
        OpenGrokR.refreshAllWidgets(app);
        OpenIncognitoR.refreshAllWidgets(app);
        OpenInstaR.refreshAllWidgets(app);
        OpenMessageR.updateHintBlurWidgets(app);
        ClockWidgetsR.refreshAllWidgets(app);
        OpenMXPlayerR.updateHintBlurWidgets(app);
        OpenNetflixR.refreshAllWidgets(app);
        OpenPerplexityR.refreshAllWidgets(app);
        OpenPhotosR.refreshAllWidgets(app);
        OpenPlaystoreR.refreshAll(app);
        OpenRedditR.refreshAll(app);
        OpenSettingR.refreshAll(app);
        OpenSnapchatR.refreshAllWidgets(app);
        OpenSpotifyR.refreshAllWidgets(app);
        OpenTelegramR.refreshAllWidgets(app);
        OpenThreadsR.updateThreadsBlurHints(app);
        OpenTikTokR.updateTikTokBlurHints(app);
        OpenXR.refreshXWidgets(app);
        OpenVLCR.updateVlcBlurHints(app);
        OpenWhatsappR.refreshWhatsappWidgets(app);
        OpenYoutubeR.refreshYoutubeWidgets(app);
        OpenClaudeAiR.updateAllWidgets(app);

        // These two battery calls use different entry names, showBatteryHintWidgets and
        // updateAllWidgets. Each class's own method name has to be used, because no common method
        // is called across the sweep.
        BatteryPercentageWithProgressR.showBatteryHintWidgets(app);
        BatteryWidget1R.updateAllWidgets(app);

        // The mobile-data classes run as an oval R, a provider R and a plain provider, all in
        // sequence. A failure in the oval class would also skip both provider refreshes and
        // everything after them.
        MobileDataWidgetOvalR.refreshAllWidgets(app);
        MobileDataWidgetProviderR.refreshAllWidgets(app);
        MobileDataWidgetProvider.updateWidgets(app);

        // In this run only the oval R-suffixed toggles are called, one after another. Their
        // non-oval counterparts are refreshed further down in separate groups, so one toggle type
        // can be refreshed at two separate points in the sweep.
        BluetoothOvalR.updateAllWidgets(app);
        WifiovalR.refreshAllWidgets(app);
        TorchOvalR.refreshWidgets(app);
        RotateOvalR.refreshHintBlur(app);
        AirplaneOvalR.refreshAllWidgets(app);
        HotspotOvalR.updateWidgets(app);
        DNDOvalR.updateHintWidgets(app);
        LocationOvalR.refreshWidgets(app);
        VibrateOvalR.updateHintBlur(app);
        DarkModeOvalR.refreshAll(app);

        // The torch variants come first, followed by the device-information classes. The two torch
        // pairs are each called R first. The device-information classes have no R counterparts
        // called anywhere in this sweep.
        TorchWidgetR.refreshWidgets(app);
        TorchWidget.refreshAll(app);
        TorchWidgeR.refreshWidgets(app);
        TorchWidge.refreshWidgets(app);
        RamWidget.updateAllWidgets(app);
        RomWidget.updateAllWidgets(app);
        DeviceIpWidget.refreshAllWidgets(app);
        AndroidVersionWidget.refreshAllWidgets(app);
        DeviceNameWidget.updateAllWidgets(app);
        OwnerNameWidget.refreshWidgetBackgrounds(app);
        SpeedTestWidget.refreshAllWidgets(app);

        // The oval calendar and both calendar providers run here, well before the long
        // clock-and-calendar run below. Changing their position affects only how early they
        // refresh during a wallpaper change.
        CalenderOval.refreshAllWidgets(app);
        CalendarWidgetProvider.refreshBlurHints(app);
        CalendarWidgetProviderR.updateHintWidgets(app);

        // The Bluetooth and Wi-Fi providers run as R-then-plain pairs. Their oval variants were
        // already handled in the oval toggle run above.
        BluetoothWidgetProviderR.updateAllWidgets(app);
        BluetoothWidgetProvider.updateAllWidgets(app);
        WifiWidgetProviderR.refreshAllWidgets(app);
        WifiWidgetProvider.refreshWidgets(app);

        // The remaining system toggles follow the same R-then-plain pattern, each pair on adjacent
        // lines. Removing one class means deleting just its line, because no neighbouring call
        // depends on it.
        AirplaneModeWidgetProviderR.refreshWidgets(app);
        AirplaneModeWidgetProvider.updateAllWidgets(app);
        AutoRotateWidgetR.refreshAllWidgets(app);
        AutoRotateWidget.refreshAllWidgets(app);
        HotspotWidgetProviderR.updateWidgets(app);
        HotspotWidgetProvider.refreshWidgets(app);
        DNDWidgetR.updateWidgets(app);
        DNDWidget.refreshAllWidgets(app);
        LocationWidgetR.refreshWidgets(app);
        LocationWidget.updateWidgets(app);
        VibrateWidgetR.updateHintBlur(app);
        VibrateWidget.refreshAll(app);
        DarkModeWidgetR.refreshAll(app);
        DarkModeWidgetProvider.refreshWidgets(app);

        // The longest single run mixes calendar, clock, progress and count classes, with no
        // consistent order of R and plain variants. ClockNTrans4R comes before ClockNTrans4, but
        // CalenderNTrans9R is separated from CalenderNTrans9 by two lines.
        CalenderNTrans9R.refreshAllWidgets(app);
        ClockNTrans4R.refreshWidgets(app);
        ClockNTrans4.updateAllWidgets(app);
        CalenderNTrans9.updateAllWidgets(app);
        ClockNTrans3R.updateAllWidgets(app);
        ClockNTrans3.updateHintBlurWidgets(app);
        Analog6Widget.refreshAllWidgets(app);
        Analog7Widget.refreshAllWidgets(app);
        Analog8Widget.refreshBlurWidgets(app);
        // CalendarClockWidgetR, EventCalenderWidgetR and the progress classes appear in the middle
        // of the clock run. Any exception from one of them would also stop every folder, search,
        // weather and health refresh below.
        CalendarClockWidgetR.refreshHintBlurWidgets(app);
        EventCalenderWidgetR.updateHintBlurWidgets(app);
        DayProgressWidgetR.refreshAllWidgets(app);
        YearProgressR.refreshAllWidgets(app);
        MonthProgressWidgetR.refreshAllWidgets(app);
        DayProgressWidget.refreshAllWidgets(app);
        YearProgress.refreshYearProgressHints(app);
        MonthProgressWidget.refreshBlurredWidgets(app);
        HoursCountWidgetR.refreshBlurredWidgets(app);
        HoursCountWidget.refreshAll(app);
        MonthDaysCountWidgetR.refreshAllWidgets(app);
        MonthDaysCountWidget.refreshAllWidgets(app);
        YearsDaysCountR.refreshHintBlur(app);
        DateWidget2R.refreshAllWidgets(app);
        AnalogDateWidget.refreshAllWidgets(app);
        OvalCalenderR.refreshHintWidgets(app);
        DigitalClockVerticalR.refreshAllWidgets(app);
        OvalCalender2R.refreshAllWidgets(app);
        OvalCalender3R.refreshAllWidgets(app);
        CalenderNTrans10R.refreshAllWidgets(app);
        CalenderNTrans10.refreshBlurHints(app);
        ClockNTransR.refreshAllWidgets(app);
        ClockNTrans.updateHintBlurWidgets(app);
        ClockNTrans8R.refreshAllWidgets(app);
        ClockNTrans8.updateAllWidgets(app);
        AllinfoWidget.refreshAllWidgets(app);
        AllinfoWidgetR.refreshHintBlur(app);
        Calander01WidgetR.refreshBlurredWidgets(app);
        Calander01Widget.updateAllWidgets(app);
        ClockNTrans6R.updateAllWidgets(app);
        ClockNTrans6.refreshWidgets(app);
        EventWidgetlongR.refreshAllWidgets(app);
        CalanderVerticleWidget2R.renderWidgets(app);
        EventWidgetlong2R.updateHintBlurs(app);

        // The analog and shape clocks follow. The R versions of ShapeClockYou3 to ShapeClockYou7
        // all run before their plain counterparts, while ShapeClockYou2R comes right before
        // ShapeClockYou2 near the end of the group.
        Analog5Widget.refreshAllWidgets(app);
        Analog3Widget.refreshAllWidgets(app);
        ShapeClockYouR.refreshAllWidgets(app);
        ShapeClockYou3R.refreshAllWidgets(app);
        ShapeClockYou4R.refreshWidgets(app);
        ShapeClockYou5R.updateAllWidgets(app);
        ShapeClockYou6R.refreshAllWidgets(app);
        ShapeClockYou7R.refreshAllWidgets(app);
        ShapeClockYou3.refreshAllWidgets(app);
        ShapeClockYou4.refreshWidgets(app);
        ShapeClockYou5.updateAllWidgets(app);
        ShapeClockYou6.refreshAllWidgets(app);
        ShapeClockYou7.refreshAllWidgets(app);
        ShapeClockYou.refreshWidgets(app);
        ShapeClockYou2R.refreshAllWidgets(app);
        ShapeClockYou2.refreshWidgets(app);
        DigitalAnalogNewR.refreshHintBlur(app);
        DigitalAnalogNew.updateAllWidgets(app);
        DayTimeDigiClockR.refreshBlurredWidgets(app);
        ClockWithR.refreshHint(app);
        AnalogTimeWidget.updateAllWidgets(app);
        ClockMiniR.refreshAllWidgets(app);
        ClockMini.refreshAllWidgets(app);
        NewClockDigiR.updateAllWidgets(app);
        NewClockDigi.updateAllWidgets(app);
        // Three photo classes appear inside the clock run, among the clock calls. Their position
        // has no link to the clocks around them beyond running order.
        PhotoCustom.updateAllWidgets(app);
        PhotoCustomDuplicate.updateAllWidgets(app);
        PhotoCircleWidget.updateAllWidgets(app);
        DigitalHybridClock.refreshAllWidgets(app);

        // Analog1 and Analog2 come between the clock run and the battery-and-clock mix below.
        // NewClockDigi9R is the only class of its series called here.
        Analog1Widget.updateAllWidgets(app);
        Analog2Widget.refreshAllWidgets(app);
        NewClockDigi9R.refreshAllWidgets(app);

        // This group mixes more clocks with battery and data-usage classes. BatteryWidget1 runs
        // here, far below BatteryWidget1R, which ran right after the R launchers.
        Analog4Widget.refreshAllWidgets(app);
        NewClockDigi7.updateAllWidgets(app);
        TimeWidgetOvalR.refreshAllWidgets(app);
        Analog13WidgetR.updateHintWidgets(app);
        DigitalOceanClock.refreshHints(app);
        NewClockDigi4.refreshHintWidgets(app);
        NewClockDigi10.refreshWidgets(app);
        NewClockDigi11.refreshHintBlur(app);
        AnalogClockLargeR.refreshHints(app);
        NewClockDigi12R.refreshAllWidgets(app);
        NewClockDigi8.updateAllWidgets(app);
        DigitalOvalClockWidgetR.refreshAllWidgets(app);
        Analog12Widget.updateAllWidgets(app);
        BatteryWidget1.updateAllWidgets(app);
        BatteryWidgetDotR.refreshWidgets(app);
        BatteryWidgetDot5R.refreshWidgets(app);
        BatteryWithClockRV.refreshWidgets(app);
        BatteryDataUsage2R.refreshWidgets(app);
        BatteryDataUsageR.refreshAllWidgets(app);

        // The unnamed-package NewClockDigi12 and NewClockDigi13 classes are refreshed here,
        // separately from NewClockDigi12R above. They are followed by the remaining battery dot,
        // info-bar and progress classes.
        NewClockDigi12.refreshAllWidgets(app);
        NewClockDigi13R.refreshAllWidgets(app);
        NewClockDigi13.refreshAllWidgets(app);
        BatteryWidgetDot2R.refreshHints(app);
        BatteryWidgetDot2.refreshAll(app);
        BatteryInfoBarR.updateHintViews(app);
        BatteryInfoBar2R.refreshAllWidgets(app);
        BatteryWidgetR.refreshWidgets(app);
        BatteryWidget.refreshHintWidgets(app);
        BatteryProgressR.refreshBlurredHints(app);

        // The folder classes run R first, then plain. FolderWidgetVertical is the one folder class
        // handled inline below rather than through its own static refresh method.
        FolderSquareR.refreshHintWidgets(app);
        FolderSquare.refreshAllWidgets(app);
        FolderWidgetR.refreshHintWidgets(app);
        FolderWidget.updateHintBlur(app);

        // FolderWidgetVertical renders its blurred hint on a background thread;
        // when the stored sizes are missing it shows the hint text instead.
        {
            // The braces limit cfg, vWidgetIds and each loop's locals to this block, so none of
            // them is visible to the calls that follow.
            Bitmap.Config cfg = FolderWidgetVertical.iconBitmapConfig;
            // A null from getWidgetIds skips the block, and an empty array runs the loop zero
            // times. In both cases no thread is started and the rest of the sweep continues.
            int[] vWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(app),
                    app, FolderWidgetVertical.class);
            if (vWidgetIds != null) {
                // Each widget id is handled on its own. A missing size for one id sends only that
                // widget to the text view, and the loop continues with the next id.
                for (int id : vWidgetIds) {
                    AppWidgetManager wm = AppWidgetManager.getInstance(app);
                    int screenW = WidgetConfigureActivity.getSavedX(id, app);
                    int screenH = WidgetConfigureActivity.getSavedY(id, app);
                    float widgetW = WidgetConfigureActivity.getSavedWidth(id, app);
                    float widgetH = WidgetConfigureActivity.getSavedHeight(id, app);
                    Context appContext = app.getApplicationContext();
                    // screenW and screenH hold the saved capture position, widgetW and widgetH its
                    // size, and the checks differ by kind. A position of 0 passes and goes to the
                    // blur task. A size of 0 fails and shows the hint text. For example,
                    // screenW = 0 with widgetW = 120 starts a thread, but screenW = 1080 with
                    // widgetW = 0 shows the text. Negative values of either kind always give the
                    // text.
                    if (screenW < 0 || screenH < 0 || widgetW <= 0 || widgetH <= 0) {
                        // A new RemoteViews is built from the vertical folder layout, carrying
                        // only the visibility changes and the click handler. The container is
                        // hidden, and the hint text is shown in its place.
                        RemoteViews v = new RemoteViews(appContext.getPackageName(), R.layout.folder_widget_vertical);
                        v.setViewVisibility(R.id.widget_container, View.GONE);
                        v.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                        // The edit intent is built for this id, so tapping the hint text opens
                        // editing for the same widget whose saved values were rejected.
                        v.setOnClickPendingIntent(R.id.folder_hint_text,
                                FolderWidgetVertical.buildEditIntent(id, appContext));
                        // The update goes through WidgetCaptureUpdates with this widget's id and
                        // the AppWidgetManager fetched for this iteration, not through a direct
                        // manager call.
                        WidgetCaptureUpdates.update(wm, id, v);
                    } else {
                        // Each widget id gets its own HandlerThread, named with the id so it can
                        // be told apart in thread listings. The thread object is passed to the
                        // task itself, and nothing in this block quits it.
                        HandlerThread thread = new HandlerThread("FolderWidgetVerticalHintBlur-" + id);
                        thread.start();
                        // The widget sizes are floats and are cut to int toward zero before
                        // reaching the task. 120.9 becomes 120 and 0.9 becomes 0, though 0.9 never
                        // reaches here because the check above rejects sizes <= 0 only as floats.
                        // Blurring and the widget update both happen inside WidgetHintTask5, on this
                        // thread's looper, after onReceive has returned.
                        new Handler(thread.getLooper()).post(
                                new WidgetHintTask5(appContext, screenW, screenH, (int) widgetW, (int) widgetH,
                                        id, thread, 9));
                    }
                }
            }
        }

        // The sweep resumes with the large folder widget after the inline block. It runs whether
        // or not any vertical folder threads are still working in the background.
        FolderWidgetLargeR.refreshAllWidgets(app);

        // The data, RAM, memory and storage classes are called in sequence.
        // StorageWidgetProgressR's entry point is named prepareHintBlur, which differs from its
        // neighbours.
        DataUsageWidgetR.refreshAllWidgets(app);
        RamStorageWidgetR.updateAllWidgets(app);
        MemoryWidgetProgressR.updateAllWidgets(app);
        StorageWidgetProgressR.prepareHintBlur(app);

        // The oval battery and oval clock classes are called together here, apart from the other
        // battery and clock groups.
        BatteryWidgetOvalR.refreshWidgets(app);
        ClockWidgetOvalR.updateAllClockWidgets(app);

        // The sound-mode classes are split across this group and the volume group below.
        // SoundModeWidgetSquare, the plain square variant, runs much later, inside the AI search
        // group.
        SoundModeWidgetSquareR.refreshHintWidgets(app);
        SoundModeWidget.refreshWidgetHints(app);
        SoundModeWidgetVertical.refreshHintBlur(app);

        // The volume classes are placed between the sound-mode calls. SoundModeWidget2 closes the
        // group after them.
        VolumeWidgetVertical.refreshWidgets(app);
        VolumeWidgetHorizontal.refreshHintBlur(app);
        SoundModeWidget2.refreshHintWidgets(app);

        // The AI oval classes come next. GaminiOvalR is the only R-suffixed class among them, and
        // AiCopilotOval is refreshed separately in the next group.
        AiGrockOval.updateAllWidgets(app);
        AiClaudeOval.refreshWidgets(app);
        AiperplexOval.updateAllWidgets(app);
        GaminiOvalR.updateAllWidgets(app);
        AiChatOval.updateHintWidgets(app);

        // This group mixes AI search classes with SoundModeWidgetSquare. Because the calls are
        // independent, the square sound widget only refreshes later than its sound-mode relatives.
        AiCopilotOval.refreshWidgets(app);
        SearchGeminiIncog3R.refreshBatteryHintWidgets(app);
        SearchAiR.refreshAllWidgets(app);
        AiMixBar4R.refreshWidgets(app);
        SoundModeWidgetSquare.updateAllWidgets(app);

        // The plain SearchAi and SearchGeminiIncog3 run after their R counterparts, which were
        // called in the previous group.
        SearchAi.refreshBatteryHints(app);
        SearchGeminiIncog3.refreshBatteryHintWidgets(app);

        // The bookmark classes and NameWidgetRWithAppLauncher are called here. The other
        // name-widget classes are refreshed later, after the icon widgets.
        BookmarkListWidgetR.updateAllWidgets(app);
        BookmarkWidgetLongR.updateAllWidgets(app);
        NameWidgetRWithAppLauncher.refreshAll(app);

        // The Google service oval classes are called in sequence. Several share entry names such
        // as updateAll and refreshHintWidgets, but each line calls its own class's static method.
        GoogleDriveOvalR.refreshHintWidgets(app);
        YoutubeOvalR.refreshWidgets(app);
        CromeOvalR.updateHintBlur(app);
        GoogleOvalR.updateAll(app);
        PlaystoreOvalR.updateAllWidgets(app);
        MailOvalR.refreshHintWidgets(app);
        PhotoOvalR.refreshHintWidgets(app);
        GoogleSheetOval.updateAllWidgets(app);
        GoogleDocsOvalR.refreshHintWidgets(app);
        GoogleMapsOvalR.updateAll(app);
        GpayOvalR.updateAllWidgets(app);

        // This is the search and search-bar run. The bar numbers are not in numeric order, and
        // SocialIconsWidget2 sits among the search bars. Running order has no effect on results.
        SearchIncGemLenR.updateHintWidgets(app);
        SearchIncGemLen.refreshAllWidgets(app);
        SearchGeminiIncogR.refreshAllWidgets(app);
        SearchGeminiIncog.refreshBatteryHintWidgets(app);
        SearchBoxR.updateAllWidgets(app);
        SearchBox.refreshSearchHints(app);
        SearchBox2R.updateAllWidgets(app);
        SearchBox2.refreshHintWidgets(app);
        GoogleAlllargeR.updateAllWidgets(app);
        SearchBar6R.updateHintWidgets(app);
        SearchBar7R.updateHintWidgets(app);
        SearchBar9R.updateAllWidgets(app);
        SocialIconsWidget2.updateAllWidgets(app);
        SearchOvalR.refreshWidgets(app);
        SearchBar4R.refreshAll(app);
        SearchBar2R.refreshHintWidgets(app);
        SearchBar8R.updateAllWidgets(app);
        SearchBar1R.refreshHintWidgets(app);
        SearchBar5R.refreshAll(app);
        AiMixBar3R.refreshWidgets(app);
        CloudeAskWidgetR.updateHintBlur(app);
        ChatGPTAskWidgetR.updateAllWidgets(app);
        SocialIconsWidget.updateAllWidgets(app);
        SocialIconsWidgetR.refreshAll(app);
        GoogleIconsWidgetR.showHintBlur(app);

        // The icon-widget classes and the last AI bar run here. GoogleIconsWidget and
        // GoogleIconsWidgetR both use showHintBlur rather than a refresh-named method.
        AIIconsWidgetR.refreshAll(app);
        AIIconsWidget.refreshAll(app);
        GoogleIconsWidget.showHintBlur(app);
        AiMixBar2R.updateAllWidgets(app);

        // The custom name-launcher widgets run as a plain/R pair, separate from
        // NameWidgetRWithAppLauncher above.
        NameWidgetWithCustomAppLauncher.refreshAll(app);
        NameWidgetWithCustomAppLauncherR.refreshAll(app);

        // The world clocks are called from 6 down to 4. R and plain variants are interleaved, and
        // not every numbered variant has an R counterpart called.
        WorldClockWidget6.refreshWidgets(app);
        WorldClockWidget5.refreshWidgets(app);
        WorldClockWidgetR.refreshAllWidgets(app);
        WorldClockWidget.refreshAllWidgets(app);
        WorldClockWidget2R.refreshAllWidgets(app);
        WorldClockWidget3R.updateAllWidgets(app);
        WorldClockWidget4R.refreshWidgets(app);
        WorldClockWidget4.updateAllWidgets(app);

        // The contact-name and chat oval classes follow. MassageNameWidgetOvel and
        // TelegramChatOvalWidgetR use hint-blur entry points rather than refresh-all names.
        ContactNameWidgetProvider.refreshAllWidgets(app);
        MassageNameWidgetOvel.refreshHintBlur(app);
        WhatsappChatOvalWidgetR.updateAllWidgets(app);
        TelegramChatOvalWidgetR.prepareHintBlur(app);

        // The contact, call and message providers come in a mixed order. For example,
        // ContactWidgetProvider4R runs before ContactWidgetProvider5, and ContactWidgetProvider4
        // runs after ContactWidgetProvider5R.
        ContactWidgetProviderLong.updateAllWidgets(app);
        ContactWidgetProvider3R.updateAllWidgets(app);
        ContactWidgetProvider3.showContactHints(app);
        ContactWidgetProvider2R.updateWidgets(app);
        CallWidgetProviderR.refreshWidgets(app);
        MessageWidgetProviderR.updateHintWidgets(app);
        CallWidgetProvider.refreshWidgets(app);
        MessageWidgetProvider.updateHintWidgets(app);
        ContactWidgetProvider2.refreshAllWidgets(app);
        ContactWidgetProvider4R.refreshWidgets(app);
        ContactWidgetProvider5.refreshHintWidgets(app);
        ContactWidgetProvider5R.refreshAllWidgets(app);
        ContactWidgetProvider4.updateAllWidgets(app);
        ContactWidgetProviderR.refreshHints(app);
        ContactWidgetProvider6R.refreshAllWidgets(app);
        ContactWidgetProvider6.refreshHintBlurWidgets(app);

        // The alarm classes are all R-suffixed. This is the only group where they are refreshed.
        AlarmOvalWidgetR.refreshAllWidgets(app);
        AlarmOvalWidget2R.refreshAllWidgets(app);
        AlarmClockWidgetBarR.refreshWidgets(app);
        AlarmClock3R.refreshHints(app);

        // The event and age-tracker classes are called in sequence. EventWidgetOvalR comes last in
        // the group, after both age-tracker calls.
        EventWidget2R.refreshAllWidgets(app);
        EventWidget2.updateAllWidgets(app);
        AgeTrackerWidgetProviderResp.refreshAllWidgets(app);
        AgeTrackerWidgetProvider.refreshAllWidgets(app);
        EventWidgetOvalR.refreshWidgets(app);

        // The screen-time and progress classes come as two pairs. The emoji screen-time variants
        // are refreshed later, after the step-calorie classes.
        ScreenTimeWidget.refreshWidgets(app);
        ScreenTimeWidgetR.updateAllWidgets(app);
        ScreenTimeProgressWidgetR.refreshHints(app);
        ScreenTimeProgressWidget.updateAllWidgets(app);

        // The step counter R is followed by the heart-rate pairs. HeartRateWidget and
        // HeartRateWidget2 both use refreshHint, the singular form.
        StepCounterWidgetR.refreshAllWidgets(app);
        HeartRateWidgetR.refreshHintWidgets(app);
        HeartRateWidget.refreshHint(app);
        HeartRateWidget2R.refreshWidgets(app);
        HeartRateWidget2.refreshHint(app);

        // The sleep-quality classes come as three R-then-plain pairs on adjacent lines.
        SleepQualityWidgetR.refreshWidgets(app);
        SleepQualityWidget.refreshHintWidgets(app);
        SleepQualityWidget2R.refreshWidgets(app);
        SleepQualityWidget2.refreshWidgets(app);
        SleepQualityWidget3R.refreshAllWidgets(app);
        SleepQualityWidget3.refreshAllWidgets(app);

        // The step counter bar, ovals and mini come next, followed by the compass classes.
        // CompassWidgetLarge5R has no plain counterpart called in this sweep.
        StepCounterBarR.refreshWidgets(app);
        StepCounterOval3R.updateAllWidgets(app);
        StepCounterOval4R.refreshHint(app);
        StepCounterWidgetMiniR.refreshWidgets(app);
        StepCounterWidgetMini.updateAllWidgets(app);
        CompassWidgetLargeR.refreshHintWidgets(app);
        CompassWidgetLarge5R.updateAllWidgets(app);
        CompassWidgetLarge.refreshWidgets(app);
        CompassWidgetLarge3R.refreshWidgets(app);
        CompassWidgetLarge3.refreshWidgetHints(app);
        CompassWidgetLarge4R.updateAllWidgets(app);
        CompassWidgetLarge4.updateAllWidgets(app);

        // This group mixes step-calorie, note, step and emoji screen-time classes with clipboard,
        // style-note and reminder classes. ClipBoardListWidget and its R both use
        // refreshBookmarkHints.
        StepCalorieCounterWidgetR.refreshCalorieHintWidgets(app);
        StepCalorieCounterWidget.refreshAllWidgets(app);
        StepCalorieCounterWidgetLargeR.refreshHintBlur(app);
        StepCalorieCounterWidgetLarge.refreshHintWidgets(app);
        NoteWidgetR.updateHintWidgets(app);
        StepCounterWidget2R.refreshWidgets(app);
        StepCounterWidget2.refreshWidgets(app);
        ScreenTimeWidgetEmoji.refreshAllWidgets(app);
        ScreenTimeWidgetEmojiR.updateAllWidgets(app);
        ScreenTimeWidgetEmoji2.refreshAllWidgets(app);
        ScreenTimeWidgetEmoji3.updateAllWidgets(app);
        ScreenTimeWidgetEmoji4R.updateAllWidgets(app);
        ScreenTimeWidgetEmoji4.updateAllWidgets(app);
        ScreenTimeWidgetEmoji5R.updateAllWidgets(app);
        ScreenTimeWidgetOvelR.refreshBlurredBackgrounds(app);
        ScreenTimeWidgetEmoji2R.updateAllWidgets(app);
        ScreenTimeWidgetEmoji3R.updateAllWidgets(app);
        ClipBoardListWidget.refreshBookmarkHints(app);
        ClipBoardListWidgetR.refreshBookmarkHints(app);
        StyleNoteWidget.refreshHintViews(app);
        StyleNoteWidgetR.updateAllWidgets(app);
        ReminderWidgetProviderR.updateAllWidgets(app);
        ReminderWidgetProvider.updateAllHintWidgets(app);

        // The photo, personalization and tap-quota classes are called here. The TapQuotas R and
        // plain calls are not in a consistent order: TapQuotasR follows TapQuotas, and TapQuotas2R
        // comes before TapQuotas2.
        PhotoLoveSquare.updateAllWidgets(app);
        PhotoLoveSquareR.updateAllWidgets(app);
        PhotoLoveLargeR.updateAllWidgets(app);
        PhotoWidgetNameR.refreshHints(app);
        PhotoWidgetName.updateAllWidgets(app);
        PhotoWidgetName2R.updateHints(app);
        PhotoWidgetName2.refreshHintWidgets(app);
        PersonalizationWidgeLarge.updateAllWidgets(app);
        PersonalizationWidgeOval.updateAllWidgets(app);
        TapQuotas.updateHintWidgets(app);
        TapQuotasR.refreshAllWidgets(app);
        TapQuotas2R.refreshAllWidgets(app);
        TapQuotas2.updateHintWidgets(app);

        // The quote, joke, tip and fact classes are called in sequence. The R and plain order
        // varies within each pair.
        CustomQuotesWidgetR.updateAllWidgets(app);
        QuotesWidget.updateHintWidgets(app);
        QuotesWidgetR.refreshAllWidgets(app);
        JokesWidgetR.refreshAllWidgets(app);
        JokesWidget.refreshAllWidgets(app);
        DailyTipsWidget.updateHintWidgets(app);
        DailyTipsWidgetR.refreshAllWidgets(app);
        FactsWidgetR.refreshAllWidgets(app);
        FactsWidget.refreshWidgets(app);

        // The music bar and small R classes are called first, before the other music R classes
        // below.
        MusicBar2R.refreshHintWidgets(app);
        MusicSmallR.refreshAllWidgets(app);

        MusicSimpleR.updateHintWidgets(app);
        MusicSimple2R.refreshHintWidgets(app);
        MusicDiskR.showMobileDataHint(app);
        MusicLargeR.startBlurRefresh(app);
        MusicLarge2R.refreshHintBlur(app);

        // MusicBarR uses startHintBlurs, a different verb from its neighbours. As with every line,
        // the exact method name has to match its class.
        MusicBarR.startHintBlurs(app);

        // The plain music classes run after all the music R classes, each through a hint-blur
        // entry point.
        MusicOval.refreshHintBlur(app);
        MusicSmall.refreshHintBlurWidgets(app);
        MusicSimple.updateHintBlur(app);
        MusicSimple2.refreshHintBlur(app);
        MusicDisk.refreshHintBlurs(app);

        // The long weather classes and the sun and moon ovals are called here. These ovals have no
        // plain counterparts in this sweep.
        WeatherLong.updateHintBlur(app);
        WeatherLongR.updateAllWidgets(app);
        SunsetOvalR.updateAllWidgets(app);
        SunriseOvalR.refreshHintWidgets(app);
        MoonriseOvalR.refreshAllWidgets(app);
        MoonsetOvalR.refreshHintBlurWidgets(app);

        // The two weather ovals are called together, both R-suffixed.
        WeatherOvalR.updateAllWidgets(app);
        WeatherOval2R.updateHintBlur(app);

        // The air quality and UV classes are called. The R and plain order is reversed between the
        // two pairs.
        AirQualityWidgetR.refreshAllWidgets(app);
        AirQualityWidget.refreshHintBlur(app);
        UVWidget.refreshHintBlur(app);
        UVWidgetR.refreshHintWidgets(app);

        // The unnamed-package forecast class and LocationAndWeatherWidget2R are called here,
        // separately from their relatives below.
        Weather3DayForecastWidget.refreshHintWidgets(app);
        LocationAndWeatherWidget2R.refreshBlurredHints(app);

        WeatherWidgetProvider3.refreshWidgetBlurHints(app);
        LocationAndWeatherWidget2.refreshAllWidgets(app);

        // The main weather providers run as pairs. WeatherWidgetProvider2 uses refreshAllBlurred,
        // and its R variant uses refreshAll.
        WeatherWidgetProvider.refreshAllWidgets(app);
        WeatherWidgetProviderR.updateHintBlurWidgets(app);
        WeatherWidgetProvider2R.refreshAll(app);
        WeatherWidgetProvider2.refreshAllBlurred(app);

        // The visibility classes are called as a plain/R pair.
        VisibilityWidget.updateAllWidgets(app);
        VisibilityWidgetR.updateAllWidgets(app);

        // The sun-times providers follow, with each R-suffixed class called before its plain
        // counterpart.
        SunTimesProviderR.refreshWidgets(app);
        SunTimesProvider.refreshHintBlur(app);
        SunTimesProvider2R.refreshHintWidgets(app);
        SunTimesProvider2.refreshHintWidgets(app);

        // The moon times, moon phase and big weather layouts are called, followed by the remaining
        // weather and wind classes. MoonTimesProvider and MoonPhaseIconWidget use data-hint names
        // rather than blur names.
        MoonTimesProviderR.refreshBlurredWidgets(app);
        MoonTimesProvider.showMobileDataHints(app);
        MoonPhaseIconWidgetR.refreshHintViews(app);
        MoonPhaseIconWidget.showDataHint(app);
        WeatherBigL3.updateHintBlur(app);
        WeatherBigL4.refreshHintBlur(app);
        ThreeDayWeatherWidget.updateAllWidgets(app);
        ThreeDayWeatherWidgetR.updateAll(app);
        WeatherSimpleProvider.refreshHintWidgets(app);
        WeatherSimpleProviderR.refreshAllWidgets(app);
        WeatherLargeR.refreshHintWidgets(app);
        WindSpeedProvider.refreshAllWidgets(app);
        WindSpeedProviderR.refreshAllWidgets(app);

        // The clock-calendar pair, Analog9 and the stopwatch pair are called here, apart from the
        // main clock run.
        ClockCalWidget2R.refreshAllWidgets(app);
        ClockCalWidget2.updateAllWidgets(app);
        Analog9Widget.refreshBlurWidgets(app);
        StopWatchWidgetR.updateBlurredWidgets(app);
        StopWatchWidget.updateHintBlur(app);

        // The Pomodoro classes are called as an R-then-plain pair, both through updateHintWidgets.
        PomodoroWidgetR.updateHintWidgets(app);
        PomodoroWidget.updateHintWidgets(app);

        // The habit and water-intake classes are called in sequence. WaterIntakeWidgetR is the
        // last call before onReceive returns.
        HabitWidgetR.updateHintWidgets(app);
        HabitWidget.refreshWidgets(app);
        WaterIntakeWidget3R.refreshHintWidgets(app);
        WaterIntakeWidget3.refreshBlurredWidgets(app);
        WaterIntakeWidget2R.refreshHint(app);
        WaterIntakeWidget2.updateHintWidgets(app);
        WaterIntakeWidget.refreshHintBlur(app);
        // This is the last call in the sweep. onReceive returns right after it, while any
        // FolderWidgetVertical tasks started above may still be running on their own threads.
        WaterIntakeWidgetR.refreshHintBlur(app);
    }
}
