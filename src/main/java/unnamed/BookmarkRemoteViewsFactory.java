/*
 * Supplies the rows of a bookmark-list home-screen widget to Android's collection widget
 * machinery. onDataSetChanged refills the shared bookmarks list from this widget's own
 * SharedPreferences file and also reloads the icon tint from BlurConfig. It prefers a Gson JSON
 * array and falls back to newline-separated legacy text. getCount and getViewAt then read that
 * list and tint, and each row shows a 1-based number, the title and tinted colors, and carries the
 * bookmark URL as a click fill-in extra. onDestroy empties the list.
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
import java.util.Iterator;
import java.util.List;

public final class BookmarkRemoteViewsFactory
        implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final int appWidgetId;
    /**
     * Raw list of BookmarkItem that onDataSetChanged rebuilds and getViewAt reads by position;
     * entries taken from JSON are added only when both name and url are non-null.
     */
    public final ArrayList bookmarks = new ArrayList();
    public final Gson gson;

    /**
     * Both tint fields are overwritten from BlurConfig on every onDataSetChanged; an iconTintColor
     * of 0 turns all color blending off in getViewAt.
     */
    public int iconTintAlpha = 0;
    public int iconTintColor = -1;

    public BookmarkRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // A missing extra leaves INVALID_APPWIDGET_ID, which then keys the preference file and
        // entries like any other id.
        this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        this.gson = new Gson();
    }

    public final void loadLegacyBookmarks(SharedPreferences sharedPreferences) {
        // Older storage format with one bookmark per line under a content_ entry for this widget;
        // an empty value adds nothing.
        String content = WidgetHelper.getPrefString(new StringBuilder("content_"), this.appWidgetId, sharedPreferences, "");
        if (!content.isEmpty()) {
            // Each non-blank line is trimmed and used for both constructor arguments, so "  a.com
            // \n\n b.org" yields two bookmarks.
            for (String line : content.split("\n")) {
                if (!line.trim().isEmpty()) {
                    this.bookmarks.add(new BookmarkItem(line.trim(), line.trim()));
                }
            }
        }
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public int getCount() {
        return this.bookmarks.size();
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public long getItemId(int i) {
        // Ids are the positions themselves, so with hasStableIds true a row keeps its id only as
        // long as it keeps its position.
        return i;
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public RemoteViews getViewAt(int i) {
        // Positions past the end, null items and items missing a title or url all produce no view.
        if (i >= this.bookmarks.size()) {
            return null;
        }
        BookmarkItem bookmarkItem = (BookmarkItem) this.bookmarks.get(i);
        if (bookmarkItem == null) {
            return null;
        }
        String title = bookmarkItem.name;
        String url = bookmarkItem.url;
        if (title == null || url == null) {
            return null;
        }
        Context context = this.context;
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.bookmark_list_item);
        // Row numbers are 1-based, so position 0 shows "1".
        remoteViews.setTextViewText(R.id.bookmark_number, String.valueOf(i + 1));
        remoteViews.setTextViewText(R.id.note_item_text, title);
        // Any nonzero tint mixes into the title, number and divider colors.
        boolean tinted = this.iconTintColor != 0;
        int color = context.getColor(R.color.white);
        if (tinted) {
            color = blendColor(color, this.iconTintColor);
        }
        remoteViews.setTextColor(R.id.note_item_text, color);
        int color2 = context.getColor(R.color.black);
        if (tinted) {
            int blendColor = blendColor(color2, this.iconTintColor);
            // Above alpha 60 the blended number color is darkened. Red and green are scaled by 0.4
            // here, so 200 becomes 80, and blue is handed to argbWithScaledBlue with the same 0.4.
            if (this.iconTintAlpha > 60) {
                blendColor = WidgetUtils.argbWithScaledBlue(Color.blue(blendColor), 0.4f, Color.alpha(blendColor), Math.round(Color.red(blendColor) * 0.4f),
                        Math.round(Color.green(blendColor) * 0.4f));
            }
            color2 = blendColor;
        }
        remoteViews.setTextColor(R.id.bookmark_number, color2);
        // The number's circle gets the raw tint as a color filter, even when the tint is 0.
        remoteViews.setInt(R.id.bookmark_circle_bg, "setColorFilter", this.iconTintColor);
        int color3 = context.getColor(R.color.white20);
        remoteViews.setInt(R.id.line, "setBackgroundColor", tinted ? blendColor(color3, this.iconTintColor) : color3);
        Intent intent = new Intent();
        intent.setAction("com.renroza.darkglass.widgets.OPEN_BOOKMARK");
        intent.putExtra("bookmark_url", url);
        // Fill-in extras are merged with the pending-intent template set on the collection, so a
        // tap delivers this row's bookmark_url.
        remoteViews.setOnClickFillInIntent(R.id.item_root, intent);
        return remoteViews;
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    // android.widget.RemoteViewsService.RemoteViewsFactory
    public boolean hasStableIds() {
        return true;
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public void onCreate() {
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public void onDataSetChanged() {
        // Clearing first means an empty or failed load leaves only what the legacy fallback adds.
        this.bookmarks.clear();
        Context context = this.context;
        BlurConfig load = BlurConfig.load(context);
        this.iconTintColor = load.getIconTintColor();
        this.iconTintAlpha = load.iconTintAlpha;
        int widgetId = this.appWidgetId;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("BookmarkPrefs_" + widgetId, Context.MODE_PRIVATE);
        // Preferences live in a separate file per widget; an empty JSON entry means the widget
        // still uses the legacy format.
        String json = WidgetUtils.getPrefString("bookmarks_json_", widgetId, sharedPreferences, "");
        if (json.isEmpty()) {
            loadLegacyBookmarks(sharedPreferences);
            return;
        }
        try {
            Type type = new BookmarkListTypeToken().getType();
            List list = (List) this.gson.fromJson(json, type);
            if (list != null && !list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    BookmarkItem bookmarkItem = (BookmarkItem) it.next();
                    // Null elements and bookmarks missing a name or url are skipped instead of
                    // failing the whole load.
                    if (bookmarkItem != null && bookmarkItem.name != null && bookmarkItem.url != null) {
                        this.bookmarks.add(bookmarkItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error falls back to the legacy text in the same preference file.
            loadLegacyBookmarks(sharedPreferences);
        }
    }

    @Override // android.widget.RemoteViewsService.RemoteViewsFactory
    public void onDestroy() {
        this.bookmarks.clear();
    }

    /**
     * Keeps the base's alpha and mixes each RGB channel using the tint's alpha a = alpha/255. The
     * base channel is passed with weight 1 − a alongside the tint channel times a, so a tint alpha
     * of 255 gives a = 1 and a base weight of 0.
     */
    public static int blendColor(int base, int tint) {
        float alpha = Color.alpha(tint) / 255.0f;
        return Color.argb(Color.alpha(base),
                WidgetUtils.blendChannel(Color.red(base), 1.0f - alpha, Color.red(tint) * alpha),
                WidgetUtils.blendChannel(Color.green(base), 1.0f - alpha, Color.green(tint) * alpha),
                WidgetUtils.blendChannel(Color.blue(base), 1.0f - alpha, alpha * Color.blue(tint)));
    }

    static {
        Color.parseColor("#4385ff");
    }
}
