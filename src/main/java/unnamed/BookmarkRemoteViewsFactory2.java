/*
 * Supplies the rows of a home-screen list widget. Each row shows a bookmark's position and name in
 * colors blended with the configured icon tint, and carries the bookmark's URL in a click fill-in
 * intent. onDataSetChanged rebuilds the shared bookmarks list from this widget's own preferences.
 * It tries a JSON array first and falls back to a newline-separated legacy string. getCount and
 * getViewAt then read that list, along with the tintColor and iconTintAlpha that the same refresh
 * loaded. Until a refresh runs, the list is empty and there are no rows.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class BookmarkRemoteViewsFactory2
implements RemoteViewsService.RemoteViewsFactory {
    public final ArrayList bookmarks;
    public final Context context;
    public final Gson gson;
    public final int appWidgetId;
    public int iconTintAlpha = 0;
    /**
     * In getViewAt, a tintColor of 0 means the untinted path. Any other value is blended into the
     * row colors, including the initial -1, which is opaque white.
     */
    public int tintColor = -1;

    static {
        // Parsed once; the result is not kept.
        Color.parseColor("#4385ff");
    }

    public BookmarkRemoteViewsFactory2(Context context, Intent intent) {
        this.context = context;
        // When the extra is missing, this falls back to INVALID_APPWIDGET_ID (0), and the
        // preference names and keys are then built from 0.
        this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        this.gson = new Gson();
        this.bookmarks = new ArrayList();
    }

    // Blends tintColor over color by the tint's alpha, keeping color's own alpha.
    public static int blendColor(int color, int tintColor) {
        int r1 = Color.red(tintColor);
        int g1 = Color.green(tintColor);
        int b1 = Color.blue(tintColor);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // alpha3 is the tint's alpha scaled to 0..1; for example, 128 gives about 0.502. Each
        // blendChannel call gets the base channel, the base weight 1 - alpha3, and the tint
        // channel already multiplied by alpha3.
        float alpha3 = Color.alpha(tintColor) / 255.0f;
        int nr = WidgetUtils.blendChannel(r, 1.0f - alpha3, alpha3 * r1);
        int ng = WidgetUtils.blendChannel(g, 1.0f - alpha3, alpha3 * g1);
        int nb = WidgetUtils.blendChannel(b, 1.0f - alpha3, alpha3 * b1);
        return Color.argb(Color.alpha(color), nr, ng, nb);
    }

    /**
     * This is the fallback format: one bookmark per line of the content_ string, with the trimmed
     * line used as both name and URL. Blank lines are skipped, and an empty string adds nothing.
     * It appends to the list rather than clearing it.
     */
    public final void loadLegacyBookmarks(SharedPreferences prefs) {
        String content = WidgetHelper.getPrefString(new StringBuilder("content_"), this.appWidgetId, prefs, "");
        if (!content.isEmpty()) {
            for (String string : content.split("\n")) {
                if (!string.trim().isEmpty()) {
                    BookmarkItem bookmark = new BookmarkItem(string.trim(), string.trim());
                    this.bookmarks.add((Object) bookmark);
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return this.bookmarks.size();
    }

    @Override
    public final long getItemId(int i) {
        // The id is the row's position, so a bookmark's id changes if the stored order changes.
        return (long) i;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        // Positions past the end, null entries and entries without a name or URL all yield null
        // instead of a row.
        if (i >= this.bookmarks.size()) {
            return null;
        }
        RemoteViews views;
        BookmarkItem bookmark = (BookmarkItem)this.bookmarks.get(i);
        if (bookmark == null) {
            return null;
        }
        String text = bookmark.name;
        String url = bookmark.url;
        if (text == null || url == null) {
            return null;
        }
        String string = this.context.getPackageName();
        RemoteViews views2 = new RemoteViews(string, R.layout.bookmark_list_item);
        // Numbering is 1-based, so position 0 shows "1".
        views2.setTextViewText(R.id.bookmark_number, String.valueOf(i + 1));
        views2.setTextViewText(R.id.note_item_text, (CharSequence)text);
        // bl marks the untinted case, where the white, black and white20 colors are used without
        // blending.
        final boolean bl = this.tintColor == 0;
        int white = this.context.getColor(R.color.white);
        if (!bl) {
            white = blendColor(white, this.tintColor);
            views = views2;
        } else {
            views = views2;
        }
        views.setTextColor(R.id.note_item_text, white);
        int black = this.context.getColor(R.color.black);
        if (!bl) {
            black = blendColor(black, this.tintColor);
            // Above an icon-tint alpha of 60, the blended black is darkened by 0.4. Red and green
            // are scaled here; for example, a red of 100 becomes 40. Blue, the factor, alpha and
            // the scaled red and green then go to scaledArgb.
            if (this.iconTintAlpha > 60) {
                float darkenFactor = 0.4f;
                int alpha = Color.alpha(black);
                int r = Math.round((float)Color.red(black) * darkenFactor);
                int g = Math.round((float)Color.green(black) * darkenFactor);
                black = WidgetUtils.scaledArgb(Color.blue(black), darkenFactor, alpha, r, g);
            }
        }
        final int i2 = black;
        views2.setTextColor(R.id.bookmark_number, i2);
        // The circle background gets the raw tintColor as its filter, unblended, even when it is
        // 0.
        views2.setInt(R.id.bookmark_circle_bg, "setColorFilter", this.tintColor);
        final int white2 = this.context.getColor(R.color.white20);
        final int lineColor = bl ? white2 : blendColor(white2, this.tintColor);
        views2.setInt(R.id.line, "setBackgroundColor", lineColor);
        // Only the per-row extras go here. The host merges this fill-in intent into the list's
        // pending-intent template, so a tap delivers OPEN_BOOKMARK with bookmark_url.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction("com.renroza.darkglass.widgets.OPEN_BOOKMARK");
        fillInIntent.putExtra("bookmark_url", url);
        views2.setOnClickFillInIntent(R.id.item_root, fillInIntent);
        return views2;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDataSetChanged() {
        // Clearing first makes each refresh a full reload, so bookmarks are not duplicated across
        // refreshes.
        this.bookmarks.clear();
        // Tint settings are re-read on every refresh, so a config change appears after the next
        // data-change notification.
        BlurConfig config = BlurConfig.load(this.context);
        this.tintColor = config.getIconTintColor();
        this.iconTintAlpha = config.iconTintAlpha;
        // Each widget has its own preferences file named from its id; for example, widget 12 reads
        // BookmarkPrefs_12.
        SharedPreferences prefs = this.context.getSharedPreferences("BookmarkPrefs_" + this.appWidgetId, Context.MODE_PRIVATE);
        String json = WidgetUtils.getPrefString("bookmarks_json_", this.appWidgetId, prefs, "");
        if (!json.isEmpty()) {
            try {
                // The type from BookmarkListTypeToken tells Gson to build a list of BookmarkItem.
                Type type = (new BookmarkListTypeToken()).getType();
                List<BookmarkItem> loaded = (List<BookmarkItem>)this.gson.fromJson(json, type);
                if (loaded != null && !loaded.isEmpty()) {
                    for (BookmarkItem bookmark : loaded) {
                        // Entries missing a name or URL are dropped here, and getViewAt applies
                        // the same checks again.
                        if (bookmark != null && bookmark.name != null && bookmark.url != null) {
                            this.bookmarks.add((Object)bookmark);
                        }
                    }
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
                this.loadLegacyBookmarks(prefs);
            }
        } else {
            this.loadLegacyBookmarks(prefs);
        }
    }

    @Override
    public final void onDestroy() {
        this.bookmarks.clear();
    }
}
