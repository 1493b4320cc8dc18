/*
 * Home-screen widget provider that shows a square tile over a blurred wallpaper crop and opens a
 * voice assistant activity, or its store page when that activity is absent. The system's update
 * and option-change callbacks both go through updateWidget. It shows an unlicensed layout unless a
 * per-class preference is set, tints the blur, and builds a tap intent that routes through
 * WidgetConfigureActivity. updateAllWidgets is the bulk refresh: widgets without a saved position
 * get a hint layout, and the rest get a background task on their own thread. Both paths attach
 * getVoiceIntent as the single-tap action.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

public final class ChatGptVoiceWidget extends AppWidgetProvider {
	/**
	 * Refreshes every placed instance from the position and size that WidgetConfigureActivity
	 * saved for it; a null id array means nothing is placed and nothing happens.
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ChatGptVoiceWidget.class);
		if(appWidgetIds != null) {
			for(int appWidgetId : appWidgetIds) {
				int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
				int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
				float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
				float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
				Context appContext = context.getApplicationContext();
				// Any negative coordinate or non-positive size counts as unset; for example, x =
				// -1 or width = 0 takes the hint branch.
				if(savedX < 0 || savedY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
					// No saved position yet: show the hint instead of the blurred background
					RemoteViews remoteview = new RemoteViews(appContext.getPackageName(), R.layout.open_chat_gpt_voice);
					remoteview.setViewVisibility(R.id.background_image, View.GONE);
					remoteview.setViewVisibility(R.id.chatgpt, View.GONE);
					remoteview.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
					// The hint tile still gets the full tap intent, so tapping it reopens
					// configuration with the voice action attached as the single-tap extra.
					int sideDp = IconSquare.sideDp(appContext, appWidgetId);
					Intent intent = MiscUtils.createWidgetIntent(remoteview, sideDp, appContext, WidgetConfigureActivity.class);
					intent.putExtra("appWidgetId", appWidgetId);
					intent.putExtra("reconfigure", true);
					IconSquare.putExtras(intent, sideDp);
					intent.putExtra("single_tap_action", getVoiceIntent(appContext));
					intent.putExtra("action_label", "Open ChatGPT Voice");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pendingintent = WidgetTapIntents.getActivity(appContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
					remoteview.setOnClickPendingIntent(R.id.square_box, pendingintent);
					WidgetHelpers.bindWidgetActions(remoteview, pendingintent, appContext, appWidgetId, remoteview);
					// Skips the background task below for this widget; here the hint views are
					// only handed to bindWidgetActions.
					continue;
				}
				// Each widget gets its own named HandlerThread, so one slow blur does not hold up
				// the others; the thread itself is passed into the posted task.
				String threadName = StringFormatter.concat("ChatGptVoiceHintBlur-", appWidgetId);
				HandlerThread handlerthread = new HandlerThread(threadName);
				handlerthread.start();
				// Width and height are truncated to whole pixels here, so 120.7 becomes 120.
				new Handler(handlerthread.getLooper()).post(new WidgetHintUpdater5(appContext, savedX, savedY, (int)savedWidth, (int)savedHeight, appWidgetId, handlerthread, 8));
			}
		}
	}

	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// Re-renders with the new option bundle first, then asks WidgetConfigureActivity to
		// schedule a resize for this id.
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenChatGptVoice");
		updateWidget(context, appWidgetManager, appWidgetId, newOptions);
		WidgetConfigureActivity.scheduleResize(appWidgetId, context);
	}

	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WidgetCleanup.onDeleted(context, appWidgetIds);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The theme-checking service is started before any rendering, and only if it is not
		// already running.
		ServiceHelper.startServiceIfNotStarted(context, ChatGptVoiceWidget.class, ThemeCheckerService.class);
		// Each id is rendered with the options the manager currently holds for it.
		for(int appWidgetId : appWidgetIds) updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
	}

	/**
	 * Builds an explicit intent for the assistant activity; FLAG_ACTIVITY_NEW_TASK is needed
	 * because the launch does not come from an activity.
	 */
	public static Intent getVoiceIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Falls back to the store page when the assistant activity is not installed
		if(context.getPackageManager().resolveActivity(intent, 0) == null) {
			// The fallback is a VIEW intent on the store details URI for the same package.
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Renders one widget and pushes the result through WidgetCaptureUpdates; the options bundle
	 * feeds the tile-side computation.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
		PendingIntent pendingintent;
		RemoteViews remoteview;
		Intent intent;
		int color;
		int sideDp;
		Intent voiceIntent;
		BlurConfig blurconfig;
		Bitmap bitmap;
		// The preference keyed by this class's simple name gates the widget; if it is missing or
		// false, the unlicensed layout is shown and the method returns early.
		if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ChatGptVoiceWidget.class.getSimpleName(), false)) {
			remoteview = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
			remoteview.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
			WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteview);
			return;
		}
		remoteview = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_voice);
		blurconfig = BlurConfig.load(context);
		bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
		if(bitmap != null) {
			color = blurconfig.getDarkLightColor();
			if(color != 0) {
				// Canvas requires a mutable bitmap, so the loaded one is copied before drawing and
				// the original stays untouched.
				bitmap = bitmap.copy(bitmap.getConfig(), true);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = WidgetHelpers.createColorPaint(color);
				// SRC_ATOP paints the colour only where the blur already has pixels, so its
				// transparency is kept.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				canvas.drawPaint(paint);
			}
			remoteview.setViewVisibility(R.id.background_image, View.VISIBLE);
			remoteview.setImageViewBitmap(R.id.background_image, bitmap);
			color = blurconfig.getTintColor();
			// A tint of 0 means no tint, so no colour filter is set.
			if(color != 0) remoteview.setInt(R.id.background_image, "setColorFilter", color);
		}
		else remoteview.setViewVisibility(R.id.background_image, View.GONE);
		// Hides the hint in case an earlier render left it visible.
		remoteview.setViewVisibility(R.id.battery_hint_text, View.GONE);
		remoteview.setViewVisibility(R.id.chatgpt, View.VISIBLE);
		remoteview.setInt(R.id.chatgpt, "setColorFilter", blurconfig.getIconTintColor());
		voiceIntent = getVoiceIntent(context);
		sideDp = IconSquare.sideDp(context, appWidgetId, options);
		intent = MiscUtils.createWidgetIntent(remoteview, sideDp, context, WidgetConfigureActivity.class);
		intent.putExtra("appWidgetId", appWidgetId);
		intent.putExtra("reconfigure", true);
		IconSquare.putExtras(intent, sideDp);
		intent.putExtra("single_tap_action", voiceIntent);
		intent.putExtra("action_label", "Open ChatGPT Voice");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a re-render
		// updates the voice target.
		pendingintent = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		remoteview.setOnClickPendingIntent(R.id.square_box, pendingintent);
		AppWidgetClickTargets.bind(remoteview, context, appWidgetId, pendingintent, intent);
		WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteview);
	}
}
