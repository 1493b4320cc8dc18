/*
 * Drives a home-screen widget that shows the battery level and name of a connected Bluetooth audio
 * device that passes an earbud test. onUpdate and onAppWidgetOptionsChanged both call
 * findEarbudsBattery, which checks adapter state, bonded devices and current audio outputs and
 * returns an IndexedLabel holding a percentage or -1 plus a label. They then pass that result to
 * updateWidget, which draws either an unlicensed layout or the battery layout on a blurred
 * background, with text drawn as bitmaps. updateAllWidgets shows buildHintViews for widgets with
 * no saved capture geometry, and otherwise starts one background thread per widget to run
 * WidgetHintTask3. The license flag and the size thresholds come from default shared preferences.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BluetoothProfileCache;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashSet;
import java.util.Set;

import unnamed.IndexedLabel;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class EarBudsBattery3 extends AppWidgetProvider {
   public static final int DEFAULT_VALUE = 0;
   /**
    * Passed unchanged as the last argument of every WidgetHintTask3 that updateAllWidgets starts.
    */
   private static final int HINT_TRIGGER_BLUR = 10;
   /**
    * Prefix for the per-widget worker thread names; the widget id is joined onto it, so each
    * widget's thread gets its own name.
    */
   private static final String HINT_THREAD_NAME_PREFIX = "EarBudsBattery3HintBlur-";
   /**
    * Default-preferences key read by updateWidget; when it is absent or false, the widget shows
    * the unlicensed layout instead of the battery layout.
    */
   private static final String PREF_LICENSE = "EarBudsBattery3";

   /**
    * Builds the tap target for the widget root. The tap opens WidgetConfigureActivity in
    * reconfigure mode and passes the real action and its button label as extras, rather than
    * launching the action directly. FLAG_UPDATE_CURRENT makes a matching existing PendingIntent
    * take the new extras, and FLAG_MUTABLE lets them be filled in at send time.
    */
   public static PendingIntent createConfigurePendingIntent(Context context, int appWidgetId, Intent tapAction, String label) {
      Intent i = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
      i.putExtra("reconfigure", true);
      i.putExtra("single_tap_action", tapAction);
      i.putExtra("action_label", label);
      // NEW_TASK is needed because the launch does not start from an activity. CLEAR_TOP reuses an
      // already open configure screen instead of stacking another copy.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      return WidgetTapIntents.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
   }

   /**
    * Refreshes every placed instance of this widget. Each id needs a saved position and size from
    * WidgetConfigureActivity. If either coordinate is negative or either dimension is zero or
    * less, the widget gets the hint layout at once and the loop moves to the next id.
    */
   public static void updateAllWidgets(Context context) {
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      int[] ids = WidgetUtils.getWidgetIds(manager, context, EarBudsBattery3.class);
      if (ids != null) {
         for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float width = WidgetConfigureActivity.getSavedWidth(id, context);
            float height = WidgetConfigureActivity.getSavedHeight(id, context);

            // The application context is used because it is handed to a task that runs on another
            // thread after this call returns.
            final Context appContext = context.getApplicationContext();
            if (x < 0 || y < 0 || width <= 0.0F || height <= 0.0F) {
               AppWidgetManager.getInstance(appContext).updateAppWidget(id, buildHintViews(id, appContext));
               continue;
            }
            // A new HandlerThread is made for each widget. The thread itself is passed into
            // WidgetHintTask3, and nothing here quits it. The float size is truncated by the int
            // cast, so 120.7 becomes 120.
            HandlerThread ht = new HandlerThread(StringFormatter.concat(HINT_THREAD_NAME_PREFIX, id));
            ht.start();
            new Handler(ht.getLooper()).post(
                    new WidgetHintTask3(appContext, x, y, (int) width, (int) height, id, ht, HINT_TRIGGER_BLUR));
         }
      }
   }

   /**
    * Builds the placeholder layout: the three battery views are hidden and only the hint text
    * shows, with no blurred background set. The tap still goes through the configure screen. It
    * carries Bluetooth settings when BLUETOOTH_CONNECT is granted and the in-app permission
    * request otherwise, each with a matching label.
    */
   public static RemoteViews buildHintViews(int appWidgetId, Context context) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery3);
      views.setViewVisibility(R.id.ear_buds, View.GONE);
      views.setViewVisibility(R.id.nameofbuds, View.GONE);
      views.setViewVisibility(R.id.percentageofbuds, View.GONE);
      views.setViewVisibility(R.id.ear_buds3_hint_text, View.VISIBLE);
      boolean hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
              == PackageManager.PERMISSION_GRANTED;
      Intent tapAction = hasPermission
              ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
              : MainActivity.createPermissionIntent(context, EarBudsBattery3.class.getName(), "BLUETOOTH");
      String label = hasPermission ? "Bluetooth Settings" : "Grant Permission";
      views.setOnClickPendingIntent(R.id.main_ear_bat,
              createConfigurePendingIntent(context, appWidgetId, tapAction, label));
      return views;
   }

   /**
    * Returns an IndexedLabel whose index is a battery percentage from 0 to 100, or -1 with a
    * status label when no level is known. Checks run in order: permission, then adapter present
    * and enabled, then at least one bonded device. Each failed check returns early with its own
    * label.
    */
   public static IndexedLabel findEarbudsBattery(Context context) {
      if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
         android.util.Log.d("EarBudsBattery3Widget", "\u26a0\ufe0f Missing Bluetooth permissions");
         return new IndexedLabel(-1, "Tap to enable");
      }
      
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
         android.util.Log.d("EarBudsBattery3Widget", "\u26a0\ufe0f Bluetooth not available or disabled");
         return new IndexedLabel(-1, "Bluetooth Off");
      }
      
      Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
      if (pairedDevices == null || pairedDevices.isEmpty()) {
         android.util.Log.d("EarBudsBattery3Widget", "\u26a0\ufe0f No paired devices found");
         return new IndexedLabel(-1, "No Earbuds");
      }

      // Connected addresses come from two sources, the A2DP profile cache and then the current
      // audio outputs. This set decides connection only when the reflective isConnected call below
      // throws.
      Set<String> connectedAddresses = new HashSet<>();
      int[] profiles = { BluetoothProfile.A2DP };
      connectedAddresses.addAll(
              BluetoothProfileCache.connected(
             context,
             bluetoothAdapter, EarBudsBattery3.class,
             profiles
      ));

      android.media.AudioManager audioManager = (android.media.AudioManager) 
          context.getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
         android.media.AudioDeviceInfo[] devices = audioManager.getDevices(
             android.media.AudioManager.GET_DEVICES_OUTPUTS);
         // Only Bluetooth A2DP and SCO outputs are considered. Each one's address is read by
         // reflection and added only when it equals a bonded device's address that isEarbudDevice
         // accepts.
         for (android.media.AudioDeviceInfo audioDevice : devices) {
            if (audioDevice.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                audioDevice.getType() == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
               try {
                  java.lang.reflect.Method getAddressMethod = audioDevice.getClass().getMethod("getAddress");
                  String address = (String) getAddressMethod.invoke(audioDevice);
                  if (address != null) {
                     for (BluetoothDevice btDevice : pairedDevices) {
                        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) 
                            == PackageManager.PERMISSION_GRANTED &&
                            btDevice.getAddress().equals(address) && isEarbudDevice(btDevice, context)) {
                           connectedAddresses.add(address);
                           break;
                        }
                     }
                  }
               } catch (Exception e) {
                  // A reflection failure for one output is logged and the loop goes on with the
                  // next output.
                  android.util.Log.e("EarBudsBattery3Widget", "\u26a0\ufe0f Cannot get audio device address", e);
               }
            }
         }
      }
      
      // Returns for the first bonded device, in the set's iteration order, that passes the earbud
      // test and counts as connected. Devices after it are never examined, so with two connected
      // sets the result depends on that order.
      for (BluetoothDevice device : pairedDevices) {
         if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) 
             != PackageManager.PERMISSION_GRANTED) {
            continue;
         }
         
         if (!isEarbudDevice(device, context)) continue;
         
         try {
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();
            boolean isConnected = false;
            
            try {
               // isConnected is read by reflection; if that call throws, membership in the
               // collected address set is used instead.
               java.lang.reflect.Method isConnectedMethod = device.getClass().getMethod("isConnected");
               isConnected = (Boolean) isConnectedMethod.invoke(device);
            } catch (Exception e) {
               isConnected = connectedAddresses.contains(deviceAddress);
            }
            
            // A connected device always ends the search, whether or not a level is found.
            if (isConnected) {
               Integer batteryLevel = null;
               
               try {
                  batteryLevel = (Integer) device.getClass()
                          .getMethod("getBatteryLevel")
                          .invoke(device);
               } catch (Exception e) {
                  android.util.Log.d("EarBudsBattery3Widget", 
                      "\u26a0\ufe0f getBatteryLevel failed, trying alternatives");
               }
               
               // When the level is missing or negative, several candidate method names are tried
               // in turn. The first one returning an Integer wins, and a name the class lacks is
               // skipped.
               if (batteryLevel == null || batteryLevel < 0) {
                  try {
                     Class<?> deviceClass = device.getClass();
                     String[] possibleMethods = {
                         "getBatteryLevel", "getBattery", "getBatteryInfo", 
                         "getHeadsetBattery", "getAccessoryBattery"
                     };
                     
                     for (String methodName : possibleMethods) {
                        try {
                           java.lang.reflect.Method method = deviceClass.getMethod(methodName);
                           Object result = method.invoke(device);
                           if (result instanceof Integer) {
                              batteryLevel = (Integer) result;
                              break;
                           }
                        } catch (NoSuchMethodException e) {
                           continue;
                        }
                     }
                  } catch (Exception e) {
                     android.util.Log.e("EarBudsBattery3Widget", 
                         "\u26a0\ufe0f Error trying alternative battery methods", e);
                  }
               }
               
               // Only 0 through 100 counts as a percentage. For example, 85 yields (85, name),
               // while 120 or null yields (-1, name), so the widget shows Connect. The two
               // branches use different fallback labels when the name is null.
               if (batteryLevel != null && batteryLevel >= 0 && batteryLevel <= 100) {
                  return new IndexedLabel(batteryLevel, deviceName != null ? deviceName : "Unknown Earbuds");
               } else {
                  return new IndexedLabel(-1, deviceName != null ? deviceName : "Connected Earbuds");
               }
            }
            
         } catch (Exception e) {
            // An exception for one device is logged and the loop moves on to the next bonded
            // device.
            android.util.Log.e("EarBudsBattery3Widget", "\u26a0\ufe0f Error processing device", e);
         }
      }
      
      // Reached when no earbud-like device counted as connected. Any bonded earbud-like device
      // gives Not Connected; otherwise the result is No Earbuds.
      for (BluetoothDevice device : pairedDevices) {
         if (isEarbudDevice(device, context)) {
            android.util.Log.d("EarBudsBattery3Widget", "\u26a0\ufe0f No connected earbuds found");
            return new IndexedLabel(-1, "Not Connected");
         }
      }
      
      android.util.Log.d("EarBudsBattery3Widget", "\u26a0\ufe0f No earbuds found in paired devices");
      return new IndexedLabel(-1, "No Earbuds");
   }

   /**
    * Decides whether a bonded device looks like an audio device with three tests in order,
    * returning true on the first hit: name substrings, then the device class value, then service
    * UUID substrings. Without BLUETOOTH_CONNECT it returns false before reading anything from the
    * device.
    */
   public static boolean isEarbudDevice(BluetoothDevice device, Context context) {
      if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) 
          != PackageManager.PERMISSION_GRANTED) {
         return false;
      }
      
      try {
         String deviceName = device.getName();
         if (deviceName != null) {
            // The name is lowercased so matching ignores case. Each entry is a plain substring
            // match, so any name that contains a listed word anywhere also matches.
            deviceName = deviceName.toLowerCase();
            if (deviceName.contains("airpods") || deviceName.contains("earbuds") ||
                deviceName.contains("headphones") || deviceName.contains("headset") ||
                deviceName.contains("buds") || deviceName.contains("pods") ||
                deviceName.contains("galaxy buds") || deviceName.contains("pixel buds") ||
                deviceName.contains("jabra") || deviceName.contains("sony") ||
                deviceName.contains("bose") || deviceName.contains("beats") ||
                deviceName.contains("sennheiser") || deviceName.contains("audio") ||
                deviceName.contains("sound") || deviceName.contains("music") ||
                deviceName.contains("jbl") || deviceName.contains("skullcandy") ||
                deviceName.contains("anker") || deviceName.contains("soundcore") ||
                deviceName.contains("oneplus buds") || deviceName.contains("realme buds") ||
                deviceName.contains("mi earbuds") || deviceName.contains("redmi earbuds") ||
                deviceName.contains("nothing ear") || deviceName.contains("oppo enco") ||
                deviceName.contains("vivo tws") || deviceName.contains("boat") ||
                deviceName.contains("noise") || deviceName.contains("ptron") ||
                deviceName.contains("boult") || deviceName.contains("wings") ||
                deviceName.contains("lifestyle") || deviceName.contains("gaming headset")) {
               return true;
            }
         }
         
         // Reached when the name is null or matches nothing; the value from getDeviceClass is
         // compared against a fixed set of class values.
         android.bluetooth.BluetoothClass bluetoothClass = device.getBluetoothClass();
         int majorDeviceClass = bluetoothClass.getDeviceClass();
         
         if (majorDeviceClass == 1028 ||
             majorDeviceClass == 1032 ||
             majorDeviceClass == 1040 ||
             majorDeviceClass == 1044 ||
             majorDeviceClass == 1048 ||
             majorDeviceClass == 1052 ||
             majorDeviceClass == 1064) {
            return true;
         }
         
         // UUIDs are read by reflection and upper-cased, so the hex substring test holds
         // regardless of case. A failure here is only logged and falls through to false.
         try {
            java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
            android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
            if (uuids != null) {
               for (android.os.ParcelUuid uuid : uuids) {
                  String uuidStr = uuid.toString().toUpperCase();
                  if (uuidStr.contains("0000110D") ||
                      uuidStr.contains("0000110B")) {
                     return true;
                  }
               }
            }
         } catch (Exception e) {
            android.util.Log.d("EarBudsBattery3Widget", "Could not check UUIDs for device: " + deviceName);
         }
         
      } catch (Exception e) {
         // Any other exception, including one from the name or class lookup, is logged and the
         // method reports false.
         android.util.Log.e("EarBudsBattery3Widget", "Error checking if device is earbuds", e);
      }
      
      return false;
   }

   /**
    * Draws one widget from an IndexedLabel. The license flag picks the layout, and permission
    * picks the tap action. Sizes, text bitmaps and the push to the widget manager all happen
    * inside the options branch, so a null bundle sends nothing.
    */
   public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, IndexedLabel info, Bundle options) {
      int batteryValue = info.index;

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Below minHeightThreshold dp of height, the widget counts as short and its square side is
      // capped by maxWidthForScaling. When unset, these default to 145 and 200.
      int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
      int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

      RemoteViews views;
      if (!prefs.getBoolean(PREF_LICENSE, false)) {
         views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
         views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
      } else {
         views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery3);
         // The blurred wallpaper for this widget may be missing. In that case no background bitmap
         // or tint is set and the layout's own background stays.
         Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
         if (bg != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLightColor = cfg.getDarkLightColor();
            if (darkLightColor != 0) {
               // The bitmap is copied as mutable before drawing on it. SRC_ATOP paints the colour
               // only over pixels the bitmap already has, so transparent areas stay transparent. A
               // zero colour skips this pass.
               bg = bg.copy(bg.getConfig(), true);
               Canvas canvas = new Canvas(bg);
               Paint dimPaint = WidgetHelpers.createColorPaint(darkLightColor);
               dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
               canvas.drawPaint(dimPaint);
            }
            views.setImageViewBitmap(R.id.background_image, bg);
            int bgTint = cfg.getTintColor();
            // A zero tint colour means no colour filter is applied to the background.
            if (bgTint != 0) views.setInt(R.id.background_image, "setColorFilter", bgTint);
         }
         views.setViewVisibility(R.id.ear_buds3_hint_text, View.GONE);
         views.setViewVisibility(R.id.ear_buds, View.VISIBLE);
         views.setViewVisibility(R.id.nameofbuds, View.VISIBLE);
         // The helper's colour is applied to the icon and both text bitmaps, so all three share
         // one tint.
         int tintColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.percentageofbuds, View.VISIBLE);
         views.setInt(R.id.ear_buds, "setColorFilter", tintColor);
         views.setInt(R.id.nameofbuds, "setColorFilter", tintColor);
         views.setInt(R.id.percentageofbuds, "setColorFilter", tintColor);
      }

      Intent tapAction;
      String label;
      if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
         tapAction = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
         label = "Bluetooth Settings";
      } else {
         tapAction = MainActivity.createPermissionIntent(context, EarBudsBattery3.class.getName(), "BLUETOOTH");
         label = "Grant Permission";
      }
      views.setOnClickPendingIntent(R.id.main_ear_bat, createConfigurePendingIntent(context, appWidgetId, tapAction, label));

      if (options != null) {
         int minW = WidgetSize.width(options);
         int minH = WidgetSize.height(options);
         // The content is a square whose side is the widget width, capped by maxWidthForScaling
         // when the widget is shorter than the threshold and by its height otherwise. With the
         // defaults, 250 by 110 dp gives min(250, 200) = 200, and 180 by 300 dp gives min(180,
         // 300) = 180.
         float textMaxWidth = minH < minHeightThreshold
                 ? Math.min(minW, maxWidthForScaling)
                 : Math.min(minW, minH);

         views.setViewLayoutWidth(R.id.main_ear_bat, textMaxWidth, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutHeight(R.id.main_ear_bat, textMaxWidth, TypedValue.COMPLEX_UNIT_DIP);

         views.setViewLayoutWidth(R.id.ear_buds, textMaxWidth, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutHeight(R.id.ear_buds, textMaxWidth, TypedValue.COMPLEX_UNIT_DIP);
         // Margins and text sizes scale with the side. A side of 200 gives an 8 dp top margin for
         // the name, a 6 dp bottom margin for the percentage, and text sizes of 18.4 and 14.
         views.setViewLayoutMargin(R.id.nameofbuds, RemoteViews.MARGIN_TOP, textMaxWidth * 0.04f, TypedValue.COMPLEX_UNIT_DIP);
         views.setViewLayoutMargin(R.id.percentageofbuds, RemoteViews.MARGIN_BOTTOM, textMaxWidth * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

         // An index of -1 shows Connect. Any other index gets a percent suffix and is upper-cased,
         // so 85 becomes 85%.
         String batteryText = batteryValue == -1 ? "Connect" : StringFormatter.withSuffix(batteryValue, "%");
         Bitmap battery = TextBitmapCreator.createTextBitmap(
                 context,
                 batteryText.toUpperCase(),
                 textMaxWidth * 0.092f, 64, Gravity.CENTER, false);
         views.setImageViewBitmap(R.id.percentageofbuds, battery);

         Bitmap names = TextBitmapCreator.createTextBitmap(
                 context,
                 info.label,
                 textMaxWidth * 0.07f, 67, Gravity.CENTER, false);
         views.setImageViewBitmap(R.id.nameofbuds, names);
         // The finished views go out through WidgetCaptureUpdates rather than straight to the
         // manager.
         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
      }
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      // The theme service is started once per batch, before any widget is drawn.
      ServiceHelper.startServiceIfNotStarted(context, EarBudsBattery3.class, ThemeCheckerService.class);
      for (int appWidgetId : appWidgetIds) {
         Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
         // The Bluetooth lookup runs again for each widget id rather than once for the batch.
         IndexedLabel info = findEarbudsBattery(context);
         updateWidget(context, appWidgetManager, appWidgetId, info, options);
      }
   }

   @Override
   public final void onDeleted(Context context, int[] appWidgetIds) {
      super.onDeleted(context, appWidgetIds);
      // After the base handling, the deleted ids are handed to WidgetCleanup to clear per-widget
      // state.
      WidgetCleanup.onDeleted(context, appWidgetIds);
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      // On resize, a resize job is scheduled through WidgetConfigureActivity. The widget is also
      // redrawn at once with the new options bundle, so its square side follows the new bounds.
      WidgetConfigureActivity.scheduleResize(appWidgetId, context);
      IndexedLabel info = findEarbudsBattery(context);
      updateWidget(context, appWidgetManager, appWidgetId, info, newOptions);
   }

}
