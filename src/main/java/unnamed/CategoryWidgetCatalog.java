/*
 * Builds, for a category name, the list of WidgetItem entries that belong to that category of the
 * catalog. The fragment subclass hands its tab key to a static lookup, and that lookup compares
 * the key against fixed category names and fills a fresh ArrayList with hard-coded entries. Each
 * entry pairs a label with a drawable resource id, a grid-size string, a size-class string, a
 * widget class and a permission value (null when none is passed), and some entries add a trailing
 * boolean flag. No state is shared between calls, so the lookup can run in any order and returns a
 * new list each time.
 */
package unnamed;

import android.Manifest;

import com.renroza.liquidglass.widgets.R;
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
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetR;
import com.renroza.liquidglass.widgets.componants.betttery_res.Battery5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR;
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
import com.renroza.liquidglass.widgets.componants.calender.Calander01WidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalanderVerticleWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.CalendarClockWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans10R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9R;
import com.renroza.liquidglass.widgets.componants.calender.CalenderOval;
import com.renroza.liquidglass.widgets.componants.calender.ClockCalWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans8R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTransR;
import com.renroza.liquidglass.widgets.componants.calender.DateWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalender2R;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalenderR;
import com.renroza.liquidglass.widgets.componants.calender.YearProgressR;
import com.renroza.liquidglass.widgets.componants.calender.YearsDaysCountR;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkWidgetLongR;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ContactNameWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.DataUsageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget;
import com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.DeviceTempOval;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;
import com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.InternerSpeedTestOval;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidget;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamWidget;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RamWidgetSR;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.RomWidget;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetS2R;
import com.renroza.liquidglass.widgets.componants.creative.RomWidgetSR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.StorageWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.Uptimewidget;
import com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncherR;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget2;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClock3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClockWidgetBarR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.Analog13WidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockMiniR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ClockWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi10;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi11;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi4;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi7;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi8;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9R;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigiR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYouR;
import com.renroza.liquidglass.widgets.componants.digital_clock.TimeWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryLongR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMiniR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOval2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOvalR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryR;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidgetR;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncogR;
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
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.YoutubeOvalR;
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
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgeR;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2R;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotasR;
import com.renroza.liquidglass.widgets.componants.weather_res.AirQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.HumidityWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2R;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonPhaseIconWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SimpleWeatherShapeR;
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
import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.util.ArrayList;

/**
 * Adds nothing to WidgetTabFragment except the loadWidgets override. All catalog data sits in the
 * static method below, so other code can read a category's entries without creating this fragment,
 * and the fragment itself holds no copy of the list.
 */
public class CategoryWidgetCatalog extends WidgetTabFragment {

    // ─── CATALOG ─────────────────────────────────────────────────────────────

    @Override
    public final ArrayList<WidgetItem> loadWidgets() {
        // tabKey is not declared in this class, so it comes from the WidgetTabFragment hierarchy.
        // Its value goes straight to the static lookup. A null key or one that matches no category
        // name gives an empty list, not an exception. Because the override is final, a subclass
        // cannot swap in another catalog source through this method.
        return getWidgetsForCategory(tabKey);
    }

    /**
     * Each call allocates a new ArrayList and new WidgetItem objects, so a caller may sort, filter
     * or remove entries without affecting the next call. The order of the add calls in a block is
     * the order of the returned list. The catalog is rebuilt on every call and is never cached, so
     * repeated calls pay the full allocation cost of the category each time.
     */
    public static ArrayList<WidgetItem> getWidgetsForCategory(String category) {
        // The list is created before the null check so that every path, including the null path
        // and the path for unknown names, returns a non-null list. Callers therefore only need to
        // handle an empty list, never a null result.
        ArrayList<WidgetItem> items = new ArrayList<>();
        // The comparisons below call equals on category itself rather than on the literal, so
        // without this guard a null key would throw NullPointerException at the first comparison.
        // With the guard, null behaves like any unknown name and yields an empty list.
        if (category == null) return items;

        // String.equals is exact and case-sensitive, so "apps" or "Apps " (with a trailing space)
        // matches nothing and gives an empty list. This block starts an else-if chain that runs
        // through "Weather". At most one branch of the chain runs, and the first branch whose name
        // matches stops the rest of the chain.
        if (category.equals("Apps")) {
            // Arguments are, in order: label, drawable resource id, grid-size string, size-class
            // string, widget class, permission value, and an optional trailing flag. Here "Dialer"
            // takes dial_yr, takes a one-by-one cell with the "small" class, uses OpenDialR and
            // passes null for the permission. Every entry in this category uses the same "1x1" and
            // "small" pair.
            items.add(new WidgetItem("Dialer", R.drawable.dial_yr, "1x1", "small", OpenDialR.class, null));
            items.add(new WidgetItem("Contacts", R.drawable.contact_y_r, "1x1", "small", OpenContactR.class, null));
            items.add(new WidgetItem("Messages", R.drawable.message_yr, "1x1", "small", OpenMessageR.class, null));
            items.add(new WidgetItem("Camera", R.drawable.camera_y_r, "1x1", "small", OpenCameraR.class, null));
            items.add(new WidgetItem("Gallery", R.drawable.gallery_yr, "1x1", "small", OpenGalleryR.class, null));
            items.add(new WidgetItem("Settings", R.drawable.settings_yr, "1x1", "small", OpenSettingR.class, null));
            // The Clock entry uses ClockWidgetsR rather than one of the Open-prefixed classes
            // around it. The list only stores the class object, so any class can be listed. Which
            // class is placed at which label is set entirely by this line.
            items.add(new WidgetItem("Clock", R.drawable.ana_you2r_glass, "1x1", "small", ClockWidgetsR.class, null));
            items.add(new WidgetItem("Calendar", R.drawable.open_cal_m_r, "1x1", "small", OpenCalendarR.class, null));
            items.add(new WidgetItem("Calculator", R.drawable.calc_you_r, "1x1", "small", OpenCalculatorR.class, null));
            items.add(new WidgetItem("File Manger", R.drawable.file_manager_yr, "1x1", "small", OpenFileManagerR.class, null));
            items.add(new WidgetItem("Instagram", R.drawable.instagram_yr, "1x1", "small", OpenInstaR.class, null));
            items.add(new WidgetItem("Facebook", R.drawable.facebook_yr, "1x1", "small", OpenFacebookR.class, null));
            items.add(new WidgetItem("WhatsApp", R.drawable.whatsapp_yr, "1x1", "small", OpenWhatsappR.class, null));
            items.add(new WidgetItem("Snapchat", R.drawable.snapchat_yr, "1x1", "small", OpenSnapchatR.class, null));
            items.add(new WidgetItem("TikTok", R.drawable.tiktok_yr, "1x1", "small", OpenTikTokR.class, null));
            items.add(new WidgetItem("Telegram", R.drawable.telegram_n_yr, "1x1", "small", OpenTelegramR.class, null));
            // The label is stored exactly as written, including the parentheses. OpenXR is the
            // class tied to it, so a change to the label text does not change which widget class
            // the entry carries.
            items.add(new WidgetItem("Twitter (X)", R.drawable.x_y_r, "1x1", "small", OpenXR.class, null));
            items.add(new WidgetItem("Threads", R.drawable.threds_r, "1x1", "small", OpenThreadsR.class, null));
            items.add(new WidgetItem("Discord", R.drawable.discord_y_glass, "1x1", "small", OpenDiscordR.class, null));
            items.add(new WidgetItem("Reddit", R.drawable.reddit_yr, "1x1", "small", OpenRedditR.class, null));
            items.add(new WidgetItem("YouTube", R.drawable.youtube_y2, "1x1", "small", OpenYoutubeR.class, null));
            items.add(new WidgetItem("Chrome", R.drawable.chrome_r, "1x1", "small", OpenChromeR.class, null));
            // Labels are not unique keys across categories. "Google" here carries OpenGoogleR,
            // while the "Google" entry under "Search & Google" carries GoogleOvalR. Any code that
            // looks up an entry by label alone can get more than one match across categories.
            items.add(new WidgetItem("Google", R.drawable.google_r, "1x1", "small", OpenGoogleR.class, null));
            items.add(new WidgetItem("Gmail", R.drawable.open_email_yr, "1x1", "small", OpenEmailR.class, null));
            items.add(new WidgetItem("Photos", R.drawable.photos_yr, "1x1", "small", OpenPhotosR.class, null));
            items.add(new WidgetItem("PlayStore", R.drawable.playstore_yr, "1x1", "small", OpenPlaystoreR.class, null));
            // "Google Maps" appears again under "Search & Google" with GoogleMapsOvalR, a 2x1 grid
            // size and the "mid" size class. The two entries share a label but differ in drawable,
            // size and class.
            items.add(new WidgetItem("Google Maps", R.drawable.map_yr, "1x1", "small", OpenMapR.class, null));
            items.add(new WidgetItem("Google Lens", R.drawable.open_lense_r_glass, "1x1", "small", OpenGoogleLenseR.class, null));
            items.add(new WidgetItem("Incognito", R.drawable.open_incog_r_glass, "1x1", "small", OpenIncognitoR.class, null));
            // The class name OpemGiminiR is used as it stands. The label "Gemini Assistant" is the
            // only text tied to it here, and the list shows that label for this entry.
            items.add(new WidgetItem("Gemini Assistant", R.drawable.open_gem_r_glass, "1x1", "small", OpemGiminiR.class, null));
            items.add(new WidgetItem("ChatGPT", R.drawable.chat_y_r, "1x1", "small", OpenChatgptR.class, null));
            items.add(new WidgetItem("Claude", R.drawable.claude_ai_s, "1x1", "small", OpenClaudeAiR.class, null));
            items.add(new WidgetItem("Grok", R.drawable.grok_r_glass, "1x1", "small", OpenGrokR.class, null));
            items.add(new WidgetItem("Perplexity", R.drawable.perplex_r_glass, "1x1", "small", OpenPerplexityR.class, null));
            items.add(new WidgetItem("DeepSeek", R.drawable.deepseek_y_r_glass, "1x1", "small", OpenDeepSeekR.class, null));
            items.add(new WidgetItem("Copilot", R.drawable.copilot_y_r_glass, "1x1", "small", OpenCopilotR.class, null));
            items.add(new WidgetItem("Netflix", R.drawable.netflix_r, "1x1", "small", OpenNetflixR.class, null));
            items.add(new WidgetItem("Spotify", R.drawable.spotify_yr, "1x1", "small", OpenSpotifyR.class, null));
            items.add(new WidgetItem("VLC", R.drawable.vlc_yr, "1x1", "small", OpenVLCR.class, null));
            items.add(new WidgetItem("MXPlayer", R.drawable.mx_player_r, "1x1", "small", OpenMXPlayerR.class, null));
            // Amazon is the only entry of the 41 in this block that uses the seven-argument
            // constructor, with true. The other 40 use the six-argument form, so WidgetItem
            // decides the flag value for those. Adding true to another line changes that entry's
            // flag and nothing else in the list.
            items.add(new WidgetItem("Amazon", R.drawable.amazon_r_glass, "1x1", "small", OpenAmazonR.class, null, true));

        } else if (category.equals("Quick Settings")) {
            // Starts the toggle category. The two "Quick Panel" entries come first at 2x2 and
            // "mid". After "Flashlight", most toggles appear twice: a 1x1 "small" tile followed by
            // a 2x1 "mid" oval of the same feature.
            items.add(new WidgetItem ("Quick Panel", com.renroza.liquidglass.widgets.R.drawable.quick_settings_widget_preview_glass, "2x2", "mid", QuickSettingsWidgetR.class, null));
            items.add(new WidgetItem ("Quick Panel 2", com.renroza.liquidglass.widgets.R.drawable.quick_settings_widget2_preview_glass, "2x2", "mid", QuickSettingsWidget2R.class, null));
            // Flashlight carries true although it is not the last entry of the block. Position in
            // the block has no bearing on the flag. TorchWidgeR here and TorchWidgetR on the
            // "Torch" line are two different classes, so both torch entries exist side by side.
            items.add(new WidgetItem ("Flashlight", com.renroza.liquidglass.widgets.R.drawable.torch_widget_glass, "2x2", "mid", TorchWidgeR.class, null, true));
            items.add(new WidgetItem ("Mobile Data", com.renroza.liquidglass.widgets.R.drawable.mobile_data_fr_glass, "1x1", "small", MobileDataWidgetProviderR.class, null));
            // This oval is 2x1 but uses "small", while every other 2x1 oval in this block uses
            // "mid". The size class is written per entry and is not derived from the grid size, so
            // the two strings must be set together by hand.
            items.add(new WidgetItem ("Mobile Data Oval", com.renroza.liquidglass.widgets.R.drawable.data_oval_glass, "2x1", "small", MobileDataWidgetOvalR.class, null));
            // Bluetooth follows the tile-then-oval pattern: BluetoothWidgetProviderR at 1x1
            // "small", then BluetoothOvalR at 2x1 "mid". Removing one of the pair leaves the other
            // in the list unchanged, because the entries have no link to each other.
            items.add(new WidgetItem ("Bluetooth", com.renroza.liquidglass.widgets.R.drawable.bluetooth_fr_glass, "1x1", "small", BluetoothWidgetProviderR.class, null));
            items.add(new WidgetItem ("Bluetooth Oval", com.renroza.liquidglass.widgets.R.drawable.bluetooth_oval_glass, "2x1", "mid", BluetoothOvalR.class, null));
            items.add(new WidgetItem ("Wi-Fi", com.renroza.liquidglass.widgets.R.drawable.ic_wifi_off_r_glass, "1x1", "small", WifiWidgetProviderR.class, null));
            items.add(new WidgetItem ("Wi-Fi Oval", com.renroza.liquidglass.widgets.R.drawable.wifi_oval_glass, "2x1", "mid", WifiovalR.class, null));
            items.add(new WidgetItem ("Torch", com.renroza.liquidglass.widgets.R.drawable.flashlight_off_r_glass, "1x1", "small", TorchWidgetR.class, null));
            items.add(new WidgetItem ("Torch Oval", com.renroza.liquidglass.widgets.R.drawable.torch_oval_glass, "2x1", "mid", TorchOvalR.class, null));
            items.add(new WidgetItem ("Auto Rotate", com.renroza.liquidglass.widgets.R.drawable.auto_rotate_off_fr_glass, "1x1", "small", AutoRotateWidgetR.class, null));
            items.add(new WidgetItem ("Auto Rotate Oval", com.renroza.liquidglass.widgets.R.drawable.rotate_oval_glass, "2x1", "mid", RotateOvalR.class, null));
            items.add(new WidgetItem ("Airplane Mode", com.renroza.liquidglass.widgets.R.drawable.ic_airplane_off_fr_glass, "1x1", "small", AirplaneModeWidgetProviderR.class, null));
            items.add(new WidgetItem ("Airplane Oval", com.renroza.liquidglass.widgets.R.drawable.airplane_oval_glass, "2x1", "mid", AirplaneOvalR.class, null));
            items.add(new WidgetItem ("Hotspot", com.renroza.liquidglass.widgets.R.drawable.hotspot_off_fr_glass, "1x1", "small", HotspotWidgetProviderR.class, null));
            items.add(new WidgetItem ("Hotspot Oval", com.renroza.liquidglass.widgets.R.drawable.hotspot_oval_glass, "2x1", "mid", HotspotOvalR.class, null));
            items.add(new WidgetItem ("DND", com.renroza.liquidglass.widgets.R.drawable.dnd_off_fr_glass, "1x1", "small", DNDWidgetR.class, null));
            items.add(new WidgetItem ("DND Oval", com.renroza.liquidglass.widgets.R.drawable.dnd_oval_glass, "2x1", "mid", DNDOvalR.class, null));
            items.add(new WidgetItem ("Location", com.renroza.liquidglass.widgets.R.drawable.location_off_fr_glass, "1x1", "small", LocationWidgetR.class, null));
            items.add(new WidgetItem ("Location Oval", com.renroza.liquidglass.widgets.R.drawable.location_oval_glass, "2x1", "mid", LocationOvalR.class, null));
            items.add(new WidgetItem ("Vibrate", com.renroza.liquidglass.widgets.R.drawable.vibrate_off_r_glass, "1x1", "small", VibrateWidgetR.class, null));
            items.add(new WidgetItem ("Vibrate Oval", com.renroza.liquidglass.widgets.R.drawable.vibrate_oval_glass, "2x1", "mid", VibrateOvalR.class, null));
            items.add(new WidgetItem ("Dark Mode", com.renroza.liquidglass.widgets.R.drawable.dark_mode_glass, "1x1", "small", DarkModeWidgetR.class, null));
            // Dark Mode Oval closes this branch without a trailing flag, so all entries of this
            // block except Flashlight use the six-argument constructor.
            items.add(new WidgetItem ("Dark Mode Oval", com.renroza.liquidglass.widgets.R.drawable.dark_mode_oval_glass, "2x1", "mid", DarkModeOvalR.class, null));

        } else if (category.equals("Sound Settings")) {
            // Sound and volume entries come in three shapes: 2x2 squares, 2x1 bars and one 1x2
            // vertical entry. The grid string is the only thing that tells them apart in this
            // list. The class names do not always match: SoundModeWidgetVertical is listed at 2x1.
            items.add(new WidgetItem ("Sound Mode", com.renroza.liquidglass.widgets.R.drawable.sound_mode_s_glass, "2x2", "mid", SoundModeWidgetSquareR.class, null));
            // R is imported from com.renroza.liquidglass.widgets, so R.drawable here and the fully
            // qualified com.renroza.liquidglass.widgets.R.drawable on the lines around it name the
            // same class. Either spelling gives the same resource id.
            items.add(new WidgetItem ("Volume", R.drawable.volume_widget_r_preview_glass, "2x2", "mid", VolumeWidgetR.class, null));
            items.add(new WidgetItem ("Sound Mode Bar", com.renroza.liquidglass.widgets.R.drawable.sound_mode_glass, "2x1", "mid", SoundModeWidget.class, null));
            items.add(new WidgetItem ("Sound Mode Bar 2", com.renroza.liquidglass.widgets.R.drawable.sound_mode3_glass, "2x1", "mid", SoundModeWidgetVertical.class, null));
            // "1x2" is a separate grid-size string from "2x1". Swapping the two numbers gives a
            // different entry size, so the order of the digits matters to whatever reads this
            // field.
            items.add(new WidgetItem ("Volume Vertical", com.renroza.liquidglass.widgets.R.drawable.volume_vertical_glass, "1x2", "mid", VolumeWidgetVertical.class, null));
            items.add(new WidgetItem ("Volume Bar", com.renroza.liquidglass.widgets.R.drawable.volume_horizontal_glass, "2x1", "mid", VolumeWidgetHorizontal.class, null));
            // Ringer is the only sound entry with the trailing true. SoundModeWidget2 is a
            // different class from SoundModeWidget on the "Sound Mode Bar" line, although both are
            // 2x1 "mid".
            items.add(new WidgetItem ("Ringer", com.renroza.liquidglass.widgets.R.drawable.sound_2_glass, "2x1", "mid", SoundModeWidget2.class, null, true));

        } else if (category.equals("Alarm Clock")) {
            // Four alarm entries: two 2x1 ovals with no flag, then two 4x2 cards that both pass
            // true. None of them passes a permission value.
            items.add(new WidgetItem ("Alarm Oval", com.renroza.liquidglass.widgets.R.drawable.alarm_oval_glass, "2x1", "mid", AlarmOvalWidgetR.class, null));
            items.add(new WidgetItem ("Next Alarm", com.renroza.liquidglass.widgets.R.drawable.alarm_oval2_glass, "2x1", "mid", AlarmOvalWidget2R.class, null));
            items.add(new WidgetItem ("Alarm Bar", com.renroza.liquidglass.widgets.R.drawable.alarm_clock_bar_glass, "4x2", "mid", AlarmClockWidgetBarR.class, null, true));
            items.add(new WidgetItem ("Alarm Card", com.renroza.liquidglass.widgets.R.drawable.alarm_clock3_glass, "4x2", "mid", AlarmClock3R.class, null, true));

        } else if (category.equals("World Clock")) {
            // Two 2x2 city entries without a flag, then two 4x2 entries with true. The 2x2 "City
            // List" uses WorldClockWidget4R, so the class number does not follow list order.
            items.add(new WidgetItem ("City Pills", com.renroza.liquidglass.widgets.R.drawable.world_clock_glass, "2x2", "mid", WorldClockWidgetR.class, null));
            items.add(new WidgetItem ("City List", com.renroza.liquidglass.widgets.R.drawable.world_clock_widget, "2x2", "mid", WorldClockWidget4R.class, null));
            items.add(new WidgetItem ("Three Cities", com.renroza.liquidglass.widgets.R.drawable.world_clock2, "4x2", "mid", WorldClockWidget2R.class, null, true));
            items.add(new WidgetItem ("Three Cities Dials", com.renroza.liquidglass.widgets.R.drawable.world_clock3, "4x2", "mid", WorldClockWidget3R.class, null, true));

        } else if (category.equals("Contacts")) {
            // All 13 contact entries pass READ_CONTACTS, including the WhatsApp and Telegram chat
            // ovals. android.Manifest.permission here is the same class as the imported Manifest
            // used in the Earbuds block, so both spellings give the same permission string.
            items.add(new WidgetItem ("Contact Card", com.renroza.liquidglass.widgets.R.drawable.contact_u_f4_glass, "2x2", "mid", ContactWidgetProvider4R.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Quick Contact", com.renroza.liquidglass.widgets.R.drawable.contact_u_f2_glass, "2x2", "mid", ContactWidgetProvider3R.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Call & Message", com.renroza.liquidglass.widgets.R.drawable.contact_u_f1_glass, "2x2", "mid", ContactWidgetProvider2R.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Contact Photo", com.renroza.liquidglass.widgets.R.drawable.contact_u_f5_glass, "2x2", "mid", ContactWidgetProvider5R.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Call Contact", com.renroza.liquidglass.widgets.R.drawable.call_widget_glass, "2x2", "mid", CallWidgetProviderR.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Message Contact", com.renroza.liquidglass.widgets.R.drawable.message_widget_glass, "2x2", "mid", MessageWidgetProviderR.class, android.Manifest.permission.READ_CONTACTS));
            // Contacts Bar is 4x2 with true. The flag also appears on "Contact Grid" at 2x2 and on
            // "Contact Row" at 4x2, so within this block it is not tied to one grid size.
            items.add(new WidgetItem ("Contacts Bar", com.renroza.liquidglass.widgets.R.drawable.contact_u_f_s_glass, "4x2", "mid", ContactWidgetProviderR.class, android.Manifest.permission.READ_CONTACTS, true));
            items.add(new WidgetItem ("Contact Name", com.renroza.liquidglass.widgets.R.drawable.call_contects_glass, "2x2", "mid", ContactNameWidgetProvider.class, android.Manifest.permission.READ_CONTACTS));
            // MassageNameWidgetOvel is used as named. It still requires READ_CONTACTS like the
            // other entries, and it is one of three 2x1 "mid" bars in this category.
            items.add(new WidgetItem ("Message Bar", com.renroza.liquidglass.widgets.R.drawable.massage_contect_glass, "2x1", "mid", MassageNameWidgetOvel.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("WhatsApp Chat", com.renroza.liquidglass.widgets.R.drawable.whatsapp_chat_glass, "2x1", "mid", WhatsappChatOvalWidgetR.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Telegram Chat", com.renroza.liquidglass.widgets.R.drawable.telegram_chat_glass, "2x1", "mid", TelegramChatOvalWidgetR.class, android.Manifest.permission.READ_CONTACTS));
            items.add(new WidgetItem ("Contact Row", com.renroza.liquidglass.widgets.R.drawable.contact_long_glass, "4x2", "mid", ContactWidgetProviderLong.class, android.Manifest.permission.READ_CONTACTS, true));
            items.add(new WidgetItem ("Contact Grid", com.renroza.liquidglass.widgets.R.drawable.contact_u_f6_glass, "2x2", "mid", ContactWidgetProvider6R.class, android.Manifest.permission.READ_CONTACTS, true));

        } else if (category.equals("Quotes & Facts")) {
            // TapQuotasR and TapQuotas2R come from the tap_counter package, yet they are listed
            // under quotes. A class's package does not decide its category here; only the branch
            // it is added in does.
            items.add(new WidgetItem ("Tap Quote", com.renroza.liquidglass.widgets.R.drawable.tap_quotes_glass, "2x2", "mid", TapQuotasR.class, null));
            items.add(new WidgetItem ("Quote Photo", com.renroza.liquidglass.widgets.R.drawable.tap_quotes2_glass, "2x2", "mid", TapQuotas2R.class, null));
            items.add(new WidgetItem ("Daily Quote", com.renroza.liquidglass.widgets.R.drawable.quotes_tt_you_glass, "2x2", "mid", QuotesWidgetR.class, null));
            items.add(new WidgetItem ("Custom Quotes", com.renroza.liquidglass.widgets.R.drawable.custom_q_glass, "2x2", "mid", CustomQuotesWidgetR.class, null));
            items.add(new WidgetItem ("Daily Tips", com.renroza.liquidglass.widgets.R.drawable.tips_w_glass, "2x2", "mid", DailyTipsWidgetR.class, null));
            items.add(new WidgetItem ("Quick Facts", com.renroza.liquidglass.widgets.R.drawable.fact_mm_glass, "2x2", "mid", FactsWidgetR.class, null));
            // Jokes is the last of seven quote entries and the only one with true. All seven are
            // 2x2 "mid" with no permission value.
            items.add(new WidgetItem ("Jokes", com.renroza.liquidglass.widgets.R.drawable.jokes_w_glass, "2x2", "mid", JokesWidgetR.class, null, true));

        } else if (category.equals("Compass")) {
            // Four compass entries pass null and are 2x2. Only "Location Compass" needs
            // ACCESS_FINE_LOCATION, and it is also the only 4x2 entry and the only one with the
            // flag.
            items.add(new WidgetItem ("Compass Dial", com.renroza.liquidglass.widgets.R.drawable.compass_big_info, "2x2", "mid", CompassWidgetLargeR.class, null));
            items.add(new WidgetItem ("Ring Compass", com.renroza.liquidglass.widgets.R.drawable.compass_big_info2_glass, "2x2", "mid", CompassWidgetLarge2R.class, null));
            items.add(new WidgetItem ("Degrees Compass", com.renroza.liquidglass.widgets.R.drawable.compass_big_info3_glass, "2x2", "mid", CompassWidgetLarge3R.class, null));
            items.add(new WidgetItem ("CSimple Compass", com.renroza.liquidglass.widgets.R.drawable.compass_big_info4_glass, "2x2", "mid", CompassWidgetLarge4R.class, null));
            // Of the compass entries, only this one carries a permission string, so only this one
            // differs in what the permission field holds.
            items.add(new WidgetItem ("Location Compass", com.renroza.liquidglass.widgets.R.drawable.compass_big_info5_glass, "4x2", "mid", CompassWidgetLarge5R.class, android.Manifest.permission.ACCESS_FINE_LOCATION, true));

        } else if (category.equals("Search & Google")) {
            // The 25 entries here run from 2x2 search boxes, through 4x2 bars that all pass true,
            // to 2x1 app ovals. "Ask AI" with SearchBox2R and the same drawable appears again
            // under "AI", so one class can sit in two categories as two separate entries.
            items.add(new WidgetItem ("Search Box", com.renroza.liquidglass.widgets.R.drawable.search_mix_box_glass, "2x2", "mid", SearchBoxR.class, null));
            items.add(new WidgetItem ("Ask AI", com.renroza.liquidglass.widgets.R.drawable.search_mix2_glass, "2x2", "mid", SearchBox2R.class, null));
            items.add(new WidgetItem ("Gemini Search", com.renroza.liquidglass.widgets.R.drawable.search_you_gem_glass, "2x2", "mid", SearchGeminiIncogR.class, null));
            items.add(new WidgetItem ("Search Grid", com.renroza.liquidglass.widgets.R.drawable.search_you_2_glass, "2x2", "mid", SearchIncGemLenR.class, null));
            items.add(new WidgetItem ("Google Suite", com.renroza.liquidglass.widgets.R.drawable.google_all_glass, "4x2", "mid", GoogleAlllargeR.class, null, true));
            // Each 4x2 search bar from here to "Search Tools 2" passes true with "mid". The
            // SearchBar classes are not in numeric order: 5, 9, 4, 6, 1, 2 and 8 appear in that
            // order, which is the order of the returned list.
            items.add(new WidgetItem ("Search + AI", com.renroza.liquidglass.widgets.R.drawable.search_bar5_glass, "4x2", "mid", SearchBar5R.class, null, true));
            items.add(new WidgetItem ("Search Icons", com.renroza.liquidglass.widgets.R.drawable.search_bar9_glass, "4x2", "mid", SearchBar9R.class, null, true));
            items.add(new WidgetItem ("Search Bar", com.renroza.liquidglass.widgets.R.drawable.search_bar4_glass, "4x2", "mid", SearchBar4R.class, null, true));
            items.add(new WidgetItem ("Search Dots", com.renroza.liquidglass.widgets.R.drawable.search_bar6_glass, "4x2", "mid", SearchBar6R.class, null, true));
            items.add(new WidgetItem ("Search + Apps", com.renroza.liquidglass.widgets.R.drawable.search_bar1_glass, "4x2", "mid", SearchBar1R.class, null, true));
            items.add(new WidgetItem ("Search Tools", com.renroza.liquidglass.widgets.R.drawable.search_bar2_glass, "4x2", "mid", SearchBar2R.class, null, true));
            items.add(new WidgetItem ("Search Tools 2", com.renroza.liquidglass.widgets.R.drawable.search_bar8_glass, "4x2", "mid", SearchBar8R.class, null, true));
            // The 2x1 ovals from here to "Google Pay" all pass null and no flag. Their labels
            // repeat some Apps labels ("Google", "Chrome", "Gmail") with different classes and
            // sizes.
            items.add(new WidgetItem ("Google", com.renroza.liquidglass.widgets.R.drawable.google_r2_glass, "2x1", "mid", GoogleOvalR.class, null));
            items.add(new WidgetItem ("Chrome", com.renroza.liquidglass.widgets.R.drawable.crome_r_glass, "2x1", "mid", CromeOvalR.class, null));
            items.add(new WidgetItem ("Gmail", com.renroza.liquidglass.widgets.R.drawable.mail_r2_glass, "2x1", "mid", MailOvalR.class, null));
            items.add(new WidgetItem ("Google Photos", com.renroza.liquidglass.widgets.R.drawable.photo_r2_glass, "2x1", "mid", PhotoOvalR.class, null));
            items.add(new WidgetItem ("Google Drive", com.renroza.liquidglass.widgets.R.drawable.google_drive_r_glass, "2x1", "mid", GoogleDriveOvalR.class, null));
            items.add(new WidgetItem ("Google Maps", com.renroza.liquidglass.widgets.R.drawable.google_maps_glass, "2x1", "mid", GoogleMapsOvalR.class, null));
            items.add(new WidgetItem ("Youtube", com.renroza.liquidglass.widgets.R.drawable.youtube_r_glass, "2x1", "mid", YoutubeOvalR.class, null));
            items.add(new WidgetItem ("Playstore", com.renroza.liquidglass.widgets.R.drawable.palystore_r2_glass, "2x1", "mid", PlaystoreOvalR.class, null));
            // GaminiOvalR with gamini_r2_glass is added again under "AI" with the label "Gemini".
            // Editing one line leaves the other entry as it was.
            items.add(new WidgetItem ("Gemini", com.renroza.liquidglass.widgets.R.drawable.gamini_r2_glass, "2x1", "mid", GaminiOvalR.class, null));
            items.add(new WidgetItem ("Google Sheet", com.renroza.liquidglass.widgets.R.drawable.google_sheet_glass, "2x1", "mid", GoogleSheetOval.class, null));
            items.add(new WidgetItem ("Google Docs", com.renroza.liquidglass.widgets.R.drawable.google_docs_glass, "2x1", "mid", GoogleDocsOvalR.class, null));
            items.add(new WidgetItem ("Google Pay", com.renroza.liquidglass.widgets.R.drawable.google_gpay_glass, "2x1", "mid", GpayOvalR.class, null));
            // Search Oval ends the block with true. It is a 2x1 entry, so the flag within this
            // category is not limited to the 4x2 bars.
            items.add(new WidgetItem ("Search Oval", com.renroza.liquidglass.widgets.R.drawable.search_oval_r_glass, "2x1", "mid", SearchOvalR.class, null, true));

        } else if (category.equals("Shortcuts")) {
            // Shortcut entries mix list, icon-group and launcher widgets. The three 4x2 bars at
            // the end use "large", while "Bookmark Bar" is 4x2 "mid", so a 4x2 grid can pair with
            // either size class.
            items.add(new WidgetItem ("Bookmark List", com.renroza.liquidglass.widgets.R.drawable.bookmark_glass, "2x2", "mid", BookmarkListWidgetR.class, null));
            items.add(new WidgetItem ("Social Apps", com.renroza.liquidglass.widgets.R.drawable.social_apps_glass, "2x2", "mid", SocialIconsWidgetR.class, null));
            items.add(new WidgetItem ("Google Apps", com.renroza.liquidglass.widgets.R.drawable.google_apps_glass, "2x2", "mid", GoogleIconsWidgetR.class, null));
            items.add(new WidgetItem ("AI Apps", com.renroza.liquidglass.widgets.R.drawable.ai_apps_glass, "2x2", "mid", AIIconsWidgetR.class, null));
            items.add(new WidgetItem ("Custom App", com.renroza.liquidglass.widgets.R.drawable.custom_app_s, "2x2", "mid", NameWidgetWithCustomAppLauncherR.class, null));
            items.add(new WidgetItem ("Custom App Bar", com.renroza.liquidglass.widgets.R.drawable.custom_app_name_glass, "2x1", "mid", NameWidgetRWithAppLauncher.class, null));
            items.add(new WidgetItem ("Bookmark Bar", com.renroza.liquidglass.widgets.R.drawable.bookmark_l_glass, "4x2", "mid", BookmarkWidgetLongR.class, null, true));
            items.add(new WidgetItem ("Social Apps Bar", com.renroza.liquidglass.widgets.R.drawable.social_apps2_glass, "4x2", "large", SocialIconsWidget2.class, null, true));
            // SearchBar7R comes from the search_res package but is listed here as "Google Apps
            // Bar". SearchBar7R is not added in the "Search & Google" branch, so this is the only
            // entry that holds it.
            items.add(new WidgetItem ("Google Apps Bar", com.renroza.liquidglass.widgets.R.drawable.search_bar7_glass, "4x2", "large", SearchBar7R.class, null, true));
            // AiMixBar4R is added only here. The "AI" category lists AiMixBar3R and AiMixBar2R
            // instead, so the three AI bar classes are split across two categories.
            items.add(new WidgetItem ("AI Apps Bar", com.renroza.liquidglass.widgets.R.drawable.ai_mix_2_glass, "4x2", "large", AiMixBar4R.class, null, true));

        } else if (category.equals("Digital Clock")) {
            // The 25 digital clock entries draw on classes from several packages:
            // Calander01WidgetR and DayProgressWidgetR from calender, ClockWithR from betttery_res
            // and AnalogTimeWidget from calender. The branch, not the package, puts them in this
            // category.
            items.add(new WidgetItem ("Time Stack", com.renroza.liquidglass.widgets.R.drawable.digi_clock_9_glass, "2x2", "mid", DayTimeDigiClockR.class, null));
            items.add(new WidgetItem ("Italic Digits", com.renroza.liquidglass.widgets.R.drawable.new_clock_digi_glass, "2x2", "mid", NewClockDigiR.class, null));
            items.add(new WidgetItem ("Time & Date", com.renroza.liquidglass.widgets.R.drawable.cal_01_y_glass, "2x2", "mid", Calander01WidgetR.class, null));
            items.add(new WidgetItem ("LCD Digits", com.renroza.liquidglass.widgets.R.drawable.digi_ana_new_glass, "2x2", "mid", DigitalAnalogNewR.class, null));
            items.add(new WidgetItem ("Outline Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf5_glass, "2x2", "mid", ShapeClockYou5R.class, null));
            items.add(new WidgetItem ("Block Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf4_glass, "2x2", "mid", ShapeClockYou4R.class, null));
            items.add(new WidgetItem ("Boxed Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf7_glass, "2x2", "mid", ShapeClockYou7R.class, null));
            items.add(new WidgetItem ("Pixel Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf6_glass, "2x2", "mid", ShapeClockYou6R.class, null));
            items.add(new WidgetItem ("Serif Digits", R.drawable.digi_clock_10, "2x2", "mid", NewClockDigi9R.class, null));
            items.add(new WidgetItem ("Line Art", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf3_glass, "2x2", "mid", ShapeClockYou3R.class, null));
            items.add(new WidgetItem ("Maze Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf2_glass, "2x2", "mid", ShapeClockYou2R.class, null));
            items.add(new WidgetItem ("Bold Digits", com.renroza.liquidglass.widgets.R.drawable.shape_clock_yf_glass, "2x2", "mid", ShapeClockYouR.class, null));
            // Time Bar is 4x2 "large" with true. Most later 4x2 entries in this block are also
            // "large" but pass no flag, so size class and flag vary independently.
            items.add(new WidgetItem ("Time Bar", com.renroza.liquidglass.widgets.R.drawable.clock_ver_glass, "4x2", "large", DigitalClockVerticalR.class, null, true));
            items.add(new WidgetItem ("Time Oval", com.renroza.liquidglass.widgets.R.drawable.time_oval, "2x1", "mid", TimeWidgetOvalR.class, null));
            items.add(new WidgetItem ("Simple Time", com.renroza.liquidglass.widgets.R.drawable.ana_6a, "2x1", "mid", AnalogTimeWidget.class, null));
            items.add(new WidgetItem ("Vertical Time", com.renroza.liquidglass.widgets.R.drawable.clock_new, "1x2", "mid", ClockWithR.class, null));
            items.add(new WidgetItem ("Clock Mini", com.renroza.liquidglass.widgets.R.drawable.click_mini, "1x1", "small", ClockMiniR.class, null));
            // Day Progress is a 2x2 entry with true placed in the middle of the block. Entries
            // after it, such as "Split Digits", go back to the six-argument form.
            items.add(new WidgetItem ("Day Progress", com.renroza.liquidglass.widgets.R.drawable.day_progress, "2x2", "mid", DayProgressWidgetR.class, null, true));
            // Split Digits is 4x2 with "mid", while the 4x2 entries after it use "large". Each
            // line fixes its own pair, so checking one neighbour does not tell you the pair for
            // another.
            items.add(new WidgetItem ("Split Digits", com.renroza.liquidglass.widgets.R.drawable.hhs_glass, "4x2", "mid", Analog13WidgetR.class, null));
            items.add(new WidgetItem ("Wide Bold", com.renroza.liquidglass.widgets.R.drawable.digi_clock_7_glass, "4x2", "large", NewClockDigi7.class, null));
            items.add(new WidgetItem ("Serif Wide", com.renroza.liquidglass.widgets.R.drawable.chin_glass, "4x2", "large", DigitalOvalClockWidgetR.class, null));
            items.add(new WidgetItem ("Rounded Wide", com.renroza.liquidglass.widgets.R.drawable.digi_clock_8_glass, "4x2", "large", NewClockDigi8.class, null));
            items.add(new WidgetItem ("Dot Matrix", R.drawable.digi_clock_11, "4x2", "large", NewClockDigi10.class, null));
            items.add(new WidgetItem ("Block Wide", com.renroza.liquidglass.widgets.R.drawable.digi_clock_12_glass, "4x2", "large", NewClockDigi11.class, null));
            // "Big Time" is also the label of CalenderNTrans9R under "Calendar", with a different
            // drawable and size. The same label in two categories names two different widgets.
            items.add(new WidgetItem ("Big Time", com.renroza.liquidglass.widgets.R.drawable.digi_clock_4_glass, "4x2", "large", NewClockDigi4.class, null));

        } else if (category.equals("Folder")) {
            // The Folder entries pass false as an explicit argument rather than using the
            // six-argument form. Whether this matches the six-argument default is decided inside
            // WidgetItem, so the two spellings should not be assumed to be equal.
            items.add(new WidgetItem("Folder 4 Apps", R.drawable.square_folder_s_glass, "2x2", "mid", FolderSquareR.class,null, false));
            items.add(new WidgetItem("Folder 8 Apps", R.drawable.square_folder_y_glass, "2x2", "mid", FolderWidgetR.class,null, false));
            // Folder Row and Folder Large are both 4x2 "mid" with true. The two 2x2 folders before
            // them pass false, so in this block the flag follows the size.
            items.add(new WidgetItem("Folder Row", R.drawable.square_folder_v_glass, "4x2", "mid", FolderWidgetVertical.class,null, true));
            items.add(new WidgetItem("Folder Large", R.drawable.square_folder_l_glass, "4x2", "mid", FolderWidgetLargeR.class,null, true));

        } else if (category.equals("Notes & Lists")) {
            // All five note and list entries are 4x2 "large" with true and no permission.
            // StyleNoteWidgetR on the next line comes from the quotes_and_facts package but is
            // listed here.
            items.add(new WidgetItem ("Note", com.renroza.liquidglass.widgets.R.drawable.note_lambi_glass, "4x2", "large", NoteWidgetR.class, null, true));
            items.add(new WidgetItem ("Quick Note", com.renroza.liquidglass.widgets.R.drawable.whats_on_glass, "4x2", "large", StyleNoteWidgetR.class, null, true));
            items.add(new WidgetItem ("Reminders", com.renroza.liquidglass.widgets.R.drawable.reminder_r_glass, "4x2", "large", ReminderWidgetProviderR.class, null, true));
            items.add(new WidgetItem ("Clipboard", com.renroza.liquidglass.widgets.R.drawable.clip_board_r_glass, "4x2", "large", ClipBoardListWidgetR.class, null, true));
            items.add(new WidgetItem ("To-Do List", com.renroza.liquidglass.widgets.R.drawable.list_lambi2_glass, "4x2", "large", TodoListWidgetProviderR.class, null, true));

        } else if (category.equals("Photos")) {
            // This category holds a single entry, so the list returned for "Photos" always has
            // exactly one element.
            items.add(new WidgetItem ("Wide Frame", com.renroza.liquidglass.widgets.R.drawable.photo_2_large_glass, "4x2", "large", PhotoCustomDuplicate.class, null, true));

        } else if (category.equals("Health")) {
            // The first ten health entries, through "Steps Mini", pass ACTIVITY_RECOGNITION. The
            // eight after them (sleep, heart rate and water) pass null, giving 18 entries in all.
            // The permission field alone separates these two groups.
            items.add(new WidgetItem ("Activity Bars", com.renroza.liquidglass.widgets.R.drawable.step_calorie_glass, "2x2", "mid", StepCalorieCounterWidgetR.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Health Stats", com.renroza.liquidglass.widgets.R.drawable.step_calorie2_glass, "2x2", "mid", StepCalorieCounterWidgetLargeR.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Ring", com.renroza.liquidglass.widgets.R.drawable.pedometer_main3_glass, "2x2", "mid", StepCounterWidget2R.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Bar", com.renroza.liquidglass.widgets.R.drawable.pedometer_main2_glass, "2x2", "mid", StepCounterWidgetR.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Dots", com.renroza.liquidglass.widgets.R.drawable.pedometer_main5_glass, "2x2", "mid", StepCounterWidget4R.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Total", com.renroza.liquidglass.widgets.R.drawable.step_oval6_glass, "2x1", "mid", StepCounterOval5R.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            // Steps Bar Wide is the only 4x2 entry in this category and the only one using
            // "large". The other step entries are 2x2, 2x1 or 1x1.
            items.add(new WidgetItem ("Steps Bar Wide", com.renroza.liquidglass.widgets.R.drawable.step_oval5_glass, "4x2", "large", StepCounterBarR.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Oval", com.renroza.liquidglass.widgets.R.drawable.step_oval3_glass, "2x1", "mid", StepCounterOval3R.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Steps Oval 2", com.renroza.liquidglass.widgets.R.drawable.step_oval4_glass, "2x1", "mid", StepCounterOval4R.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            // Steps Mini is the one 1x1 "small" entry of the health block. It still requires
            // ACTIVITY_RECOGNITION like the other step entries.
            items.add(new WidgetItem ("Steps Mini", com.renroza.liquidglass.widgets.R.drawable.pedometer_mini_glass, "1x1", "small", StepCounterWidgetMiniR.class, android.Manifest.permission.ACTIVITY_RECOGNITION));
            items.add(new WidgetItem ("Sleep Score", com.renroza.liquidglass.widgets.R.drawable.sleep_quality3_r_glass, "2x2", "mid", SleepQualityWidget3R.class, null));
            items.add(new WidgetItem ("Sleep Ring", com.renroza.liquidglass.widgets.R.drawable.sleep_quality2_r_glass, "2x2", "mid", SleepQualityWidget2R.class, null));
            items.add(new WidgetItem ("Sleep Quality", com.renroza.liquidglass.widgets.R.drawable.sleep_quality_r_glass, "2x2", "mid", SleepQualityWidgetR.class, null));
            items.add(new WidgetItem ("Heart Rate", com.renroza.liquidglass.widgets.R.drawable.heart_rate_glass, "2x2", "mid", HeartRateWidgetR.class, null));
            items.add(new WidgetItem ("Heart Beat", com.renroza.liquidglass.widgets.R.drawable.heart_rate2_glass, "2x2", "mid", HeartRateWidget2R.class, null));
            items.add(new WidgetItem ("Water Glasses", com.renroza.liquidglass.widgets.R.drawable.water_widget_glass, "2x2", "mid", WaterIntakeWidgetR.class, null));
            items.add(new WidgetItem ("Water Bar", com.renroza.liquidglass.widgets.R.drawable.water_widget3_glass, "2x2", "mid", WaterIntakeWidget3R.class, null));
            // Water Ring closes the health block and is its only entry with true. The other two
            // water entries, at 2x2 like this one, use the six-argument form.
            items.add(new WidgetItem ("Water Ring", com.renroza.liquidglass.widgets.R.drawable.water_widget2_glass, "2x2", "mid", WaterIntakeWidget2R.class, null, true));

        } else if (category.equals("Calendar")) {
            // Of the 23 calendar entries, only "Events Calendar" passes a permission,
            // READ_CALENDAR. AllinfoWidgetR comes from the creative package, and the ClockNTrans
            // classes are not in numeric order.
            items.add(new WidgetItem ("All Info", com.renroza.liquidglass.widgets.R.drawable.all_info_widget_glass, "2x2", "mid", AllinfoWidgetR.class, null));
            items.add(new WidgetItem ("Big Date", com.renroza.liquidglass.widgets.R.drawable.clock_n4_glass, "2x2", "mid", ClockNTrans4R.class, null));
            // Clock & Calendar is 4x2 "large" with true. The other 4x2 entries here ("Events
            // Calendar", "Week Strip", "Date Bar", "Year Days") use "mid", and "Year Days" has no
            // flag.
            items.add(new WidgetItem ("Clock & Calendar", com.renroza.liquidglass.widgets.R.drawable.calc_full_yw2_glass, "4x2", "large", CalendarClockWidgetR.class, null, true));
            items.add(new WidgetItem ("Big Weekday", com.renroza.liquidglass.widgets.R.drawable.cal_04_y_glass, "2x2", "mid", ClockNTrans3R.class, null));
            items.add(new WidgetItem ("Big Time", com.renroza.liquidglass.widgets.R.drawable.calender_n11_glass, "2x2", "mid", CalenderNTrans9R.class, null));
            items.add(new WidgetItem ("Flip Date", com.renroza.liquidglass.widgets.R.drawable.calender_n10_glass, "2x2", "mid", CalenderNTrans10R.class, null));
            items.add(new WidgetItem ("Month Calendar", com.renroza.liquidglass.widgets.R.drawable.calc_full_y_glass, "2x2", "mid", CalendarWidgetProviderR.class, null));
            items.add(new WidgetItem ("Events Calendar", com.renroza.liquidglass.widgets.R.drawable.event_caleneder_glass, "4x2", "mid", EventCalenderWidgetR.class, android.Manifest.permission.READ_CALENDAR, true));
            items.add(new WidgetItem ("Week Strip", com.renroza.liquidglass.widgets.R.drawable.seven_day_widget_glass, "4x2", "mid", CalanderVerticleWidget2R.class, null, true));
            items.add(new WidgetItem ("Script Day", com.renroza.liquidglass.widgets.R.drawable.clock_n8_glass, "2x2", "mid", ClockNTrans6R.class, null));
            items.add(new WidgetItem ("Day Stack", com.renroza.liquidglass.widgets.R.drawable.cal_02_y_glass, "2x2", "mid", ClockNTransR.class, null));
            items.add(new WidgetItem ("Hours Count", com.renroza.liquidglass.widgets.R.drawable.hour_count_glass, "2x2", "mid", HoursCountWidgetR.class, null));
            items.add(new WidgetItem ("Days Count", com.renroza.liquidglass.widgets.R.drawable.days_count_glass, "2x2", "mid", MonthDaysCountWidgetR.class, null));
            items.add(new WidgetItem ("Date Pill", com.renroza.liquidglass.widgets.R.drawable.oval_calen2, "2x1", "mid", OvalCalender2R.class, null));
            items.add(new WidgetItem ("Month Oval", com.renroza.liquidglass.widgets.R.drawable.oval_calen_glass, "2x1", "mid", OvalCalenderR.class, null));
            items.add(new WidgetItem ("Clock & Date", com.renroza.liquidglass.widgets.R.drawable.clock_cal_widget_glass, "2x2", "mid", ClockCalWidget2R.class, null));
            items.add(new WidgetItem ("Date Card", com.renroza.liquidglass.widgets.R.drawable.clock_n10_glass, "2x2", "mid", ClockNTrans8R.class, null));
            items.add(new WidgetItem ("Year Progress", com.renroza.liquidglass.widgets.R.drawable.year_progress_glass, "2x2", "mid", YearProgressR.class, null));
            items.add(new WidgetItem ("Month Progress", com.renroza.liquidglass.widgets.R.drawable.month_progress, "2x2", "mid", MonthProgressWidgetR.class, null));
            items.add(new WidgetItem ("Date Bar", com.renroza.liquidglass.widgets.R.drawable.day_time_glass, "4x2", "mid", DateWidget2R.class, null, true));
            // Weekday and Date Line are the two 1x2 entries of this category. CalenderOval and
            // AnalogDateWidget keep their names as they stand, whatever shape those names suggest.
            items.add(new WidgetItem ("Weekday", com.renroza.liquidglass.widgets.R.drawable.cal_oval_glass, "1x2", "mid", CalenderOval.class, null));
            items.add(new WidgetItem ("Date Line", com.renroza.liquidglass.widgets.R.drawable.ana_6b_glass, "1x2", "mid", AnalogDateWidget.class, null));
            items.add(new WidgetItem ("Year Days", com.renroza.liquidglass.widgets.R.drawable.yeardays_glass, "4x2", "mid", YearsDaysCountR.class, null));

        } else if (category.equals("Screen Time")) {
            // All eight screen-time entries pass the literal "appusage_main_permission" rather
            // than a Manifest.permission constant. Code that reads the permission field therefore
            // gets both platform permission names and these plain keys. The literal is repeated on
            // each line, so a rename has to touch all eight.
            items.add(new WidgetItem ("Usage Bars", com.renroza.liquidglass.widgets.R.drawable.progress_greencool4_glass, "2x2", "mid", ScreenTimeWidgetEmoji3R.class, "appusage_main_permission"));
            items.add(new WidgetItem ("Usage Ring", com.renroza.liquidglass.widgets.R.drawable.progress_greencool3_glass, "2x2", "mid", ScreenTimeWidgetEmoji2R.class, "appusage_main_permission"));
            items.add(new WidgetItem ("Usage Bar", com.renroza.liquidglass.widgets.R.drawable.screen_time_widget_glass, "2x2", "mid", ScreenTimeProgressWidgetR.class, "appusage_main_permission"));
            items.add(new WidgetItem ("Usage Circle", com.renroza.liquidglass.widgets.R.drawable.progress_greencool_glass, "2x2", "mid", ScreenTimeWidgetEmojiR.class, "appusage_main_permission"));
            items.add(new WidgetItem ("Usage Dots", com.renroza.liquidglass.widgets.R.drawable.progress_greencool5_glass, "2x2", "mid", ScreenTimeWidgetEmoji4R.class, "appusage_main_permission"));
            items.add(new WidgetItem ("App Usage", com.renroza.liquidglass.widgets.R.drawable.phone_usage_glass, "2x2", "mid", ScreenTimeWidgetR.class, "appusage_main_permission"));
            // Screen Time Bar and Screen Time Oval both pass true. They are the 4x2 and 2x1
            // entries of this block, and the six 2x2 entries before them use no flag.
            items.add(new WidgetItem ("Screen Time Bar", com.renroza.liquidglass.widgets.R.drawable.screen_time_long_glass, "4x2", "mid", ScreenTimeWidgetEmoji5R.class, "appusage_main_permission", true));
            items.add(new WidgetItem ("Screen Time Oval", com.renroza.liquidglass.widgets.R.drawable.screen_time_oval_glass, "2x1", "mid", ScreenTimeWidgetOvelR.class, "appusage_main_permission", true));

        } else if (category.equals("Device Info")) {
            // All 21 device-info entries pass null. Several labels here keep a trailing space
            // inside the quotes, and the list stores each label exactly as written.
            items.add(new WidgetItem ("Memory Ring", com.renroza.liquidglass.widgets.R.drawable.ram_widget_s_glass, "2x2", "mid", RamWidgetSR.class, null));
            items.add(new WidgetItem ("Storage Ring", com.renroza.liquidglass.widgets.R.drawable.rom_widget_s_glass, "2x2", "mid", RomWidgetSR.class, null));
            items.add(new WidgetItem ("Memory Dots", com.renroza.liquidglass.widgets.R.drawable.ram_widget_s2_glass, "2x2", "mid", RamWidgetS2R.class, null));
            items.add(new WidgetItem ("Storage Dots", com.renroza.liquidglass.widgets.R.drawable.rom_widget_s2_glass, "2x2", "mid", RomWidgetS2R.class, null));
            items.add(new WidgetItem ("Memory Circle", com.renroza.liquidglass.widgets.R.drawable.memory_progress_glass, "2x1", "mid", MemoryWidgetProgressR.class, null));
            items.add(new WidgetItem ("Storage Circle", com.renroza.liquidglass.widgets.R.drawable.storage_progress_glass, "2x1", "mid", StorageWidgetProgressR.class, null));
            items.add(new WidgetItem ("Memory & Storage", com.renroza.liquidglass.widgets.R.drawable.ram_storage_glass, "2x1", "mid", RamStorageWidgetR.class, null, true));
            items.add(new WidgetItem ("Memory Text", com.renroza.liquidglass.widgets.R.drawable.ram_datass_glass, "2x1", "mid", RamWidget.class, null));
            items.add(new WidgetItem ("Storage Text", com.renroza.liquidglass.widgets.R.drawable.rom_datass_glass, "2x1", "mid", RomWidget.class, null));
            items.add(new WidgetItem ("Device Temp", com.renroza.liquidglass.widgets.R.drawable.device_temp_glass, "2x1", "mid", DeviceTempOval.class, null));
            items.add(new WidgetItem ("Device IP ", com.renroza.liquidglass.widgets.R.drawable.ip_datass_glass, "2x1", "mid", DeviceIpWidget.class, null));
            items.add(new WidgetItem ("Android Version ", com.renroza.liquidglass.widgets.R.drawable.android_datass_glass, "2x1", "mid", AndroidVersionWidget.class, null));
            items.add(new WidgetItem ("Device Name ", com.renroza.liquidglass.widgets.R.drawable.device_name_bg_glass, "2x1", "mid", DeviceNameWidget.class, null));
            items.add(new WidgetItem ("Owner Name ", com.renroza.liquidglass.widgets.R.drawable.owner_name_bg_glass, "2x1", "mid", OwnerNameWidget.class, null));
            items.add(new WidgetItem ("Speed Test", com.renroza.liquidglass.widgets.R.drawable.speed_test_image_glass, "2x1", "mid", SpeedTestWidget.class, null));
            items.add(new WidgetItem ("Uptime ", com.renroza.liquidglass.widgets.R.drawable.uptime_widget_glass, "2x1", "mid", Uptimewidget.class, null));
            items.add(new WidgetItem ("Free Space", com.renroza.liquidglass.widgets.R.drawable.memory_widget_glass, "2x1", "mid", MemoryWidget.class, null));
            items.add(new WidgetItem ("Data Usage", com.renroza.liquidglass.widgets.R.drawable.data_info_y_glass, "2x1", "mid", DataUsageWidgetR.class, null));
            items.add(new WidgetItem ("Speed Test 2", com.renroza.liquidglass.widgets.R.drawable.speed_test_glass, "2x1", "mid", InternerSpeedTestOval.class, null));
            // BatteryWidgetOvalR comes from betttery_res but is listed here, at 1x2, rather than
            // under "Battery". ClockWidgetOvalR on the next line comes from digital_clock and is
            // also listed in this category.
            items.add(new WidgetItem ("Battery Oval", com.renroza.liquidglass.widgets.R.drawable.battery_oval_glass, "1x2", "mid", BatteryWidgetOvalR.class, null));
            items.add(new WidgetItem ("Clock Oval", com.renroza.liquidglass.widgets.R.drawable.clock_oval_glass, "2x1", "mid", ClockWidgetOvalR.class, null));

        } else if (category.equals("AI")) {
            // The 13 AI entries mix 2x2 squares, 4x2 bars and 2x1 ovals. SearchBox2R and
            // GaminiOvalR repeat entries from "Search & Google", so the same widget can be offered
            // from both tabs.
            items.add(new WidgetItem ("AI Combo", com.renroza.liquidglass.widgets.R.drawable.chat_all2_glass, "2x2", "mid", SearchGeminiIncog3R.class, null));
            items.add(new WidgetItem ("Ask AI", com.renroza.liquidglass.widgets.R.drawable.search_mix2_glass, "2x2", "mid", SearchBox2R.class, null));
            items.add(new WidgetItem ("AI Bar", com.renroza.liquidglass.widgets.R.drawable.ai_mix_3_glass, "4x2", "mid", AiMixBar3R.class, null, true));
            // AI Icons Bar is 4x2 "mid" with no flag, while "AI Bar" above it is 4x2 "mid" with
            // true. Within this block the flag does not follow the grid size.
            items.add(new WidgetItem ("AI Icons Bar", com.renroza.liquidglass.widgets.R.drawable.ai_mix_4_glass, "4x2", "mid", AiMixBar2R.class, null));
            items.add(new WidgetItem ("AI Search", com.renroza.liquidglass.widgets.R.drawable.chat_gpt_only_glass, "2x2", "mid", SearchAiR.class, null, true));
            items.add(new WidgetItem ("Ask Claude", com.renroza.liquidglass.widgets.R.drawable.cloude_voice_glass, "4x2", "mid", CloudeAskWidgetR.class, null, true));
            items.add(new WidgetItem ("Ask ChatGPT", com.renroza.liquidglass.widgets.R.drawable.chatgpt_voice_glass, "4x2", "mid", ChatGPTAskWidgetR.class, null, true));
            // AiChatOval is listed at 2x2 while AiClaudeOval on the next line is 2x1. The grid
            // size comes from the string on each line, not from the class name.
            items.add(new WidgetItem ("ChatGPT", com.renroza.liquidglass.widgets.R.drawable.ai_chtgpt_glass, "2x2", "mid", AiChatOval.class, null));
            items.add(new WidgetItem ("Claude", com.renroza.liquidglass.widgets.R.drawable.claude_oval_glass, "2x1", "mid", AiClaudeOval.class, null));
            items.add(new WidgetItem ("Grok", com.renroza.liquidglass.widgets.R.drawable.ai_grook_glass, "2x2", "mid", AiGrockOval.class, null));
            items.add(new WidgetItem ("Perplexity", com.renroza.liquidglass.widgets.R.drawable.ai_perplex_glass, "2x2", "mid", AiperplexOval.class, null));
            items.add(new WidgetItem ("Gemini", com.renroza.liquidglass.widgets.R.drawable.gamini_r2_glass, "2x1", "mid", GaminiOvalR.class, null));
            items.add(new WidgetItem ("Copilot", com.renroza.liquidglass.widgets.R.drawable.copilot_oval_glass, "2x1", "mid", AiCopilotOval.class, null));

        } else if (category.equals("Personalization")) {
            // Six personalization entries with null permissions. "Couple Frame" at 4x2 has no
            // flag, and "Love Frame" at 2x2 has true, so in this block too size and flag are set
            // line by line.
            items.add(new WidgetItem ("Photo Card", com.renroza.liquidglass.widgets.R.drawable.photos_test2_glass, "2x2", "mid", PhotoWidgetName2R.class, null));
            items.add(new WidgetItem ("Photo Name", com.renroza.liquidglass.widgets.R.drawable.photos_test_glass, "2x2", "mid", PhotoWidgetNameR.class, null));
            items.add(new WidgetItem ("Info Card", com.renroza.liquidglass.widgets.R.drawable.personalization_l_glass, "4x2", "mid", PersonalizationWidgeLarge.class, null, true));
            items.add(new WidgetItem ("Couple Frame", com.renroza.liquidglass.widgets.R.drawable.ph_3_glass, "4x2", "mid", PhotoLoveLargeR.class, null));
            items.add(new WidgetItem ("Photo Bar", com.renroza.liquidglass.widgets.R.drawable.personalization_o_glass, "4x2", "mid", PersonalizationWidgeOval.class, null, true));
            items.add(new WidgetItem ("Love Frame", com.renroza.liquidglass.widgets.R.drawable.ph_2_glass, "2x2", "mid", PhotoLoveSquareR.class, null, true));

        } else if (category.equals("Music")) {
            // Every music entry passes the plain key "music_main_permission". "Music Player" and
            // "Music Controls" pass an explicit false, "Music Disk" and "Now Playing" use the
            // six-argument form, and the four 4x2 "large" entries pass true.
            items.add(new WidgetItem ("Music Player", com.renroza.liquidglass.widgets.R.drawable.ms_simple_glass, "2x2", "mid", MusicSimpleR.class, "music_main_permission", false));
            items.add(new WidgetItem ("Music Disk", com.renroza.liquidglass.widgets.R.drawable.ms_disk_glass, "2x2", "mid", MusicDiskR.class, "music_main_permission"));
            items.add(new WidgetItem ("Music Card", com.renroza.liquidglass.widgets.R.drawable.ms_large2_glass, "4x2", "large", MusicLarge2R.class, "music_main_permission", true));
            items.add(new WidgetItem ("Music Controls", com.renroza.liquidglass.widgets.R.drawable.ms_simple_2_glass, "2x2", "mid", MusicSimple2R.class, "music_main_permission", false));
            items.add(new WidgetItem ("Now Playing", com.renroza.liquidglass.widgets.R.drawable.ms_small_glass, "2x2", "mid", MusicSmallR.class, "music_main_permission"));
            items.add(new WidgetItem ("Music Bar", com.renroza.liquidglass.widgets.R.drawable.music_bar_glass, "4x2", "large", MusicBarR.class, "music_main_permission", true));
            items.add(new WidgetItem ("Music Bar 2", com.renroza.liquidglass.widgets.R.drawable.music_bar2_glass, "4x2", "large", MusicBar2R.class, "music_main_permission", true));
            items.add(new WidgetItem ("Music Oval", com.renroza.liquidglass.widgets.R.drawable.ms_oval_glass, "4x2", "large", MusicOval.class, "music_main_permission", true));

        } else if (category.equals("Weather")) {
            // All 27 weather entries pass null. The 4x2 entries all use "large", and all but
            // "Weather Forecast" and the two bars are placed among 2x2 and 2x1 entries in no size
            // order.
            items.add(new WidgetItem ("Weather Shape", com.renroza.liquidglass.widgets.R.drawable.weather_7_glass, "2x2", "mid", SimpleWeatherShapeR.class, null));
            items.add(new WidgetItem ("Weather Time", com.renroza.liquidglass.widgets.R.drawable.weather_provider_2_glass, "2x2", "mid", WeatherWidgetProvider2R.class, null));
            items.add(new WidgetItem ("City Weather", com.renroza.liquidglass.widgets.R.drawable.location_and_weather2_glass, "2x2", "mid", LocationAndWeatherWidget2R.class, null));
            items.add(new WidgetItem ("Weather Clock", com.renroza.liquidglass.widgets.R.drawable.weather_0_glass, "2x2", "mid", WeatherWidgetProviderR.class, null));
            items.add(new WidgetItem ("3-Day Forecast", com.renroza.liquidglass.widgets.R.drawable.three_day_weather_glass, "2x2", "mid", ThreeDayWeatherWidgetR.class, null));
            // The label "Wind Speed & Direction" is stored with the ampersand as a literal
            // character. It is plain Java text, not a resource string.
            items.add(new WidgetItem ("Wind Speed & Direction", com.renroza.liquidglass.widgets.R.drawable.wind_speed_widget_glass, "2x2", "mid", WindSpeedProviderR.class, null));
            items.add(new WidgetItem ("5-Day Forecast", com.renroza.liquidglass.widgets.R.drawable.weather_large_4_s_glass, "4x2", "large", WeatherBigL4.class, null, true));
            items.add(new WidgetItem ("Sun Times", com.renroza.liquidglass.widgets.R.drawable.weather_16_glass, "2x2", "mid", SunTimesProvider2R.class, null));
            items.add(new WidgetItem ("Moon Times", com.renroza.liquidglass.widgets.R.drawable.moontime_widget_glass, "2x2", "mid", MoonTimesProviderR.class, null));
            items.add(new WidgetItem ("Weather Simple", com.renroza.liquidglass.widgets.R.drawable.weather_2_glass, "2x2", "mid", WeatherSimpleProviderR.class, null));
            items.add(new WidgetItem ("Moon Phase", com.renroza.liquidglass.widgets.R.drawable.moon_phase_r2_glass, "2x2", "mid", MoonPhaseIconWidgetR.class, null));
            items.add(new WidgetItem ("Weather Forecast", com.renroza.liquidglass.widgets.R.drawable.weather_large_3_s_glass, "4x2", "large", WeatherBigL3.class, null, true));
            items.add(new WidgetItem ("Weather Bar", com.renroza.liquidglass.widgets.R.drawable.weather_long_glass, "4x2", "large", WeatherLong.class, null, true));
            items.add(new WidgetItem ("Weather Bar 2", com.renroza.liquidglass.widgets.R.drawable.weather_long_r_glass, "4x2", "large", WeatherLongR.class, null, true));
            items.add(new WidgetItem ("Weather Oval", com.renroza.liquidglass.widgets.R.drawable.weather_oval_glass, "2x2", "mid", WeatherOvalR.class, null));
            // Weather Oval 2 is 2x1 while "Weather Oval" above it is 2x2. The number in the class
            // name does not follow the size.
            items.add(new WidgetItem ("Weather Oval 2", com.renroza.liquidglass.widgets.R.drawable.weather_oval2_glass, "2x1", "mid", WeatherOval2R.class, null));
            items.add(new WidgetItem ("Humidity", com.renroza.liquidglass.widgets.R.drawable.humidity_widget_glass, "2x2", "mid", HumidityWidgetR.class, null));
            items.add(new WidgetItem ("UV", com.renroza.liquidglass.widgets.R.drawable.uv_widget_glass, "2x2", "mid", UVWidgetR.class, null));
            items.add(new WidgetItem ("Air Quality", com.renroza.liquidglass.widgets.R.drawable.air_quality_widget_glass, "2x2", "mid", AirQualityWidgetR.class, null));
            items.add(new WidgetItem ("Visibility", com.renroza.liquidglass.widgets.R.drawable.visibilityr_glass, "2x2", "mid", VisibilityWidgetR.class, null));
            items.add(new WidgetItem ("Weather Bar", com.renroza.liquidglass.widgets.R.drawable.weather_long_glass, "4x2", "large", WeatherLong.class, null, true));
            // The four 2x1 ovals from here to "Moonset" pass null and no flag. Sunrise and sunset
            // also appear together in the 2x2 "Sunrise & Sunset" entry at the end of the block.
            items.add(new WidgetItem ("SunRise", com.renroza.liquidglass.widgets.R.drawable.sunrise_oval_glass, "2x1", "mid", SunriseOvalR.class, null));
            items.add(new WidgetItem ("Sunset", com.renroza.liquidglass.widgets.R.drawable.sunset_oval_glass, "2x1", "mid", SunsetOvalR.class, null));
            items.add(new WidgetItem ("Moonrise", com.renroza.liquidglass.widgets.R.drawable.moonrise_oval_glass, "2x1", "mid", MoonriseOvalR.class, null));
            items.add(new WidgetItem ("Moonset", com.renroza.liquidglass.widgets.R.drawable.moonset_oval_glass, "2x1", "mid", MoonsetOvalR.class, null));
            items.add(new WidgetItem ("Weather Details", com.renroza.liquidglass.widgets.R.drawable.weather_large_2_s_glass, "4x2", "large", WeatherLargeR.class, null, true));
            // Last entry of the else-if chain, with true. The closing brace after it ends the
            // chain, so the checks that follow run whatever the chain did.
            items.add(new WidgetItem ("Sunrise & Sunset", com.renroza.liquidglass.widgets.R.drawable.sun_time_glass, "2x2", "mid", SunTimesProviderR.class, null, true));
        }
        // This is a separate if, not part of the else-if chain. A chain category has already
        // matched, so "Earbuds" cannot match any earlier branch. After this block there is no
        // return, so control goes on to the "Battery", "Events" and "Focus" checks, which are all
        // false, and reaches the final return. All 11 entries pass BLUETOOTH_CONNECT through the
        // imported Manifest name.
        if (category.equals("Earbuds")) {
            items.add(new WidgetItem ("Earbuds Icon", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c_glass, "2x2", "mid", EarBudsBatteryR.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Dashed Ring", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c4_glass, "2x2", "mid", EarBudsBattery4R.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Bar", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c6_glass, "2x2", "mid", EarBudsBattery6R.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Connect", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c3_glass, "2x2", "mid", EarBudsBattery3R.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Dots", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c5_glass, "2x2", "mid", EarBudsBattery5R.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Progress", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c2_glass, "2x2", "mid", EarBudsBattery2R.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Ring", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c7_glass, "2x2", "mid", EarBudsBattery7R.class, Manifest.permission.BLUETOOTH_CONNECT));
            // Earbuds Mini is the one 1x1 "small" entry of the earbuds block. It carries the same
            // BLUETOOTH_CONNECT value as the larger entries.
            items.add(new WidgetItem ("Earbuds Mini", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c8_glass, "1x1", "small", EarBudsBatteryMiniR.class, Manifest.permission.BLUETOOTH_CONNECT));
            // Earbuds Long is the only 4x2 entry in this block and the only one with true. The two
            // 2x1 ovals after it use the six-argument form.
            items.add(new WidgetItem ("Earbuds Long", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c11_glass, "4x2", "mid", EarBudsBatteryLongR.class, Manifest.permission.BLUETOOTH_CONNECT, true));
            items.add(new WidgetItem ("Earbuds Oval", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c9_glass, "2x1", "mid", EarBudsBatteryOvalR.class, Manifest.permission.BLUETOOTH_CONNECT));
            items.add(new WidgetItem ("Earbuds Oval 2", com.renroza.liquidglass.widgets.R.drawable.ear_buds_main_c10_glass, "2x1", "mid", EarBudsBatteryOval2R.class, Manifest.permission.BLUETOOTH_CONNECT));

        }
        // The 16 battery entries all pass null. "Battery Info Bar" and "Battery Info Bar 2" are
        // the only 4x2 entries and the only ones with true.
        if (category.equals("Battery")) {
            items.add(new WidgetItem ("Battery Bars", com.renroza.liquidglass.widgets.R.drawable.battery_emoji_info_glass, "2x2", "mid", BatteryWidgetEmojiR.class, null));
            items.add(new WidgetItem ("Battery Charge Ring", com.renroza.liquidglass.widgets.R.drawable.bat_with_data, "2x2", "mid", Battery5R.class, null));
            items.add(new WidgetItem ("Battery Bar", com.renroza.liquidglass.widgets.R.drawable.main_bat, "1x2", "mid", BatteryDataUsageR.class, null));
            items.add(new WidgetItem ("Battery & Earbuds", com.renroza.liquidglass.widgets.R.drawable.battery_progres, "1x2", "mid", BatteryProgressR.class, null));
            items.add(new WidgetItem ("Battery Ring", com.renroza.liquidglass.widgets.R.drawable.bat_preview_glass, "2x2", "mid", BatteryWidgetR.class, null));
            items.add(new WidgetItem ("Battery Icon", com.renroza.liquidglass.widgets.R.drawable.bat_2_main_info3_glass, "2x2", "mid", BatteryPercentageWithProgress2R.class, null));
            items.add(new WidgetItem ("Battery Info Bar", com.renroza.liquidglass.widgets.R.drawable.device_info_bar_glass, "4x2", "mid", BatteryInfoBarR.class, null, true));
            items.add(new WidgetItem ("Battery Progress Bar", com.renroza.liquidglass.widgets.R.drawable.battery_01s_glass, "2x2", "mid", BatteryWidget1R.class, null));
            items.add(new WidgetItem ("Battery Dots", com.renroza.liquidglass.widgets.R.drawable.bat_dot_y2_glass, "2x2", "mid", BatteryWidgetDot2R.class, null));
            items.add(new WidgetItem ("Battery Pills", com.renroza.liquidglass.widgets.R.drawable.battery_progres2, "2x1", "mid", BatteryProgress2R.class, null));
            items.add(new WidgetItem ("Battery Circle", com.renroza.liquidglass.widgets.R.drawable.main_bat2_glass, "1x2", "mid", BatteryDataUsage2R.class, null));
            items.add(new WidgetItem ("Battery Dot Grid", com.renroza.liquidglass.widgets.R.drawable.bat_dot_y_glass, "2x2", "mid", BatteryWidgetDotR.class, null));
            items.add(new WidgetItem ("Battery Blocks", com.renroza.liquidglass.widgets.R.drawable.bat_5_glass, "2x2", "mid", BatteryWidgetDot5R.class, null));
            items.add(new WidgetItem ("Battery Info Bar 2", com.renroza.liquidglass.widgets.R.drawable.device_info_bar2_glass, "4x2", "mid", BatteryInfoBar2R.class, null, true));
            // BatteryWithClockRV is labelled "Battery Circle 2" at 1x2. Its name ends differently
            // from the R-suffixed classes around it, and the list holds it the same way as any
            // other class.
            items.add(new WidgetItem ("Battery Circle 2", com.renroza.liquidglass.widgets.R.drawable.per_new2_glass, "1x2", "mid", BatteryWithClockRV.class, null));
            items.add(new WidgetItem ("Battery Mini", com.renroza.liquidglass.widgets.R.drawable.battery_mini_glass, "1x1", "small", BatteryPercentageMiniR.class, null));
            // The early return skips the "Events" and "Focus" checks. Those names differ from
            // "Battery", so removing it would give the same list and only change how many
            // comparisons run.
            return items;
        }
        // Two event counters pass POST_NOTIFICATIONS and the other three pass null.
        // AgeTrackerWidgetProviderResp comes from the tap_counter package but is listed here.
        if (category.equals("Events")) {
            items.add(new WidgetItem ("Event Counter", com.renroza.liquidglass.widgets.R.drawable.event_s_glass, "2x2", "mid", EventWidget2R.class, Manifest.permission.POST_NOTIFICATIONS));
            items.add(new WidgetItem ("Age Tracker", com.renroza.liquidglass.widgets.R.drawable.age_widget_glass, "2x2", "mid", AgeTrackerWidgetProviderResp.class, null));
            items.add(new WidgetItem ("Events Wide", com.renroza.liquidglass.widgets.R.drawable.event_widget_glass, "4x2", "mid", EventWidgetlongR.class, null, true));
            items.add(new WidgetItem ("Events List", com.renroza.liquidglass.widgets.R.drawable.event_widget2_glass, "4x2", "mid", EventWidgetlong2R.class, null, true));
            // Event Counter Small is 2x1 with both POST_NOTIFICATIONS and true. It is the only
            // entry in this block that has both a permission and the flag.
            items.add(new WidgetItem ("Event Counter Small", com.renroza.liquidglass.widgets.R.drawable.event_oval_glass, "2x1", "mid", EventWidgetOvalR.class, Manifest.permission.POST_NOTIFICATIONS, true));
            // Returning here skips the "Focus" check, which could not match "Events" anyway. The
            // list holds exactly the five entries above.
            return items;
        }
        // Focus has no return of its own, so after its three entries control reaches the shared
        // return below with the same list.
        if (category.equals("Focus")) {
            items.add(new WidgetItem("Stopwatch", R.drawable.stopwatch_widget_r_glass, "2x2", "mid", StopWatchWidgetR.class, null));
            items.add(new WidgetItem("Pomodoro", R.drawable.pomodoro_widget_r_glass, "2x2", "mid", PomodoroWidgetR.class, null));
            // Habit Grid is the only focus entry with true. All three focus entries are 2x2 "mid"
            // with null permissions.
            items.add(new WidgetItem("Habit Grid", R.drawable.habit_widget_r_glass, "2x2", "mid", HabitWidgetR.class, null, true));
        }
        // Reached for every chain category, for "Earbuds" and "Focus", and for any name that
        // matched nothing. In the last case no add ran, so the caller gets the empty list created
        // at the start of the method.
        return items;
    }
}
