package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiCallback implements CheckedChangeListener, Response.Listener
{
    public final int kind;
    public final Object target;
    public final Object payload;
    
    public MultiCallback(final int kind, final Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    
    @Override
    public void onResponse(final Object o) {
        switch (this.kind) {
            default: {
                final WorldClockConfigActivityR this$0 = (WorldClockConfigActivityR)this.target;
                final SharedPreferences sharedPreferences = (SharedPreferences)this.payload;
                final String s = (String)o;
                final int invalid_ID = WorldClockConfigActivityR.INVALID_ID;
                try {
                    final JSONObject jsonObject = new JSONObject(s).getJSONObject("location");
                    final String string = jsonObject.getString("name");
                    final String timezoneId = WeatherProxy.timezoneId(jsonObject);
                    final String string2 = jsonObject.getString("region");
                    final String string3 = jsonObject.getString("country");
                    final SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(this$0.prefKey("world_clock_location2_name_r"), string);
                    edit.putString(this$0.prefKey("world_clock_location2_timezone_r"), timezoneId);
                    edit.putString(this$0.prefKey("world_clock_location2_full_r"), string + ", " + string2 + ", " + string3);
                    edit.apply();
                    this$0.progressBar1.setVisibility(8);
                    this$0.progressBar2.setVisibility(8);
                    this$0.notifyWidgets();
                    Toast.makeText((Context)this$0, (CharSequence)"Locations saved successfully", 0).show();
                    final Intent intent = new Intent();
                    intent.putExtra("appWidgetId", this$0.appWidgetId);
                    this$0.setResult(-1, intent);
                    new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnableR(this$0, 0), 500L);
                }
                catch (final JSONException ex) {
                    Log.e("WorldClockConfig", "Error parsing location 2 data", (Throwable)ex);
                    this$0.progressBar2.setVisibility(8);
                    Toast.makeText((Context)this$0, (CharSequence)"Error fetching location 2 data", 0).show();
                }
                return;
            }
            case 15: {
                final WorldClockConfigActivity this$2 = (WorldClockConfigActivity)this.target;
                final SharedPreferences sharedPreferences2 = (SharedPreferences)this.payload;
                final String s2 = (String)o;
                final int default_POSITION = WorldClockConfigActivity.DEFAULT_POSITION;
                try {
                    final JSONObject jsonObject2 = new JSONObject(s2).getJSONObject("location");
                    final String string4 = jsonObject2.getString("name");
                    final String timezoneId2 = WeatherProxy.timezoneId(jsonObject2);
                    final String string5 = jsonObject2.getString("region");
                    final String string6 = jsonObject2.getString("country");
                    final SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString(this$2.prefKey("world_clock_location2_name"), string4);
                    edit2.putString(this$2.prefKey("world_clock_location2_timezone"), timezoneId2);
                    edit2.putString(this$2.prefKey("world_clock_location2_full"), string4 + ", " + string5 + ", " + string6);
                    edit2.apply();
                    this$2.progressBar1.setVisibility(8);
                    this$2.progressBar2.setVisibility(8);
                    this$2.refreshWidgets();
                    Toast.makeText((Context)this$2, (CharSequence)"Locations saved successfully", 0).show();
                    new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(this$2, 0), 500L);
                }
                catch (final JSONException ex2) {
                    Log.e("WorldClockConfig", "Error parsing location 2 data", (Throwable)ex2);
                    this$2.progressBar2.setVisibility(8);
                    Toast.makeText((Context)this$2, (CharSequence)"Error fetching location 2 data", 0).show();
                }
                return;
            }
        }
    }
    
    @Override
    public void onCheckedChanged(final boolean b) {
        final DockLiveOverlay dockLiveOverlay = (DockLiveOverlay)this.target;
        final TextView textView = (TextView)this.payload;
        if (DockControls.activeEditor != dockLiveOverlay) {
            return;
        }
        int n;
        if (b) {
            n = R.string.dock_live_visible;
        }
        else {
            n = R.string.dock_live_hidden;
        }
        textView.setText(n);
        final StabilityInfo state = dockLiveOverlay.settings;
        dockLiveOverlay.settings = new StabilityInfo(b, state.width, state.height, state.vertical, state.horizontal, state.corner);
        dockLiveOverlay.pendingSave = true;
        dockLiveOverlay.persistSettings();
    }
}
