/*
 * Supplies the rows of a home-screen widget's collection from text lines stored per widget in
 * SharedPreferences. The variant fixed at construction picks the behavior. Variants 0 and 1 build
 * clipboard rows whose click intent carries an action, the row text and the widget id. Every other
 * value builds bulleted note rows whose click intent carries only the position. onDataSetChanged
 * reloads the tint from BlurConfig and rebuilds the list by splitting the stored text on newlines
 * and stripping bullets; getCount and getViewAt then read that list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.util.ArrayList;

public final class NoteWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Every callback switches on this value. Anything other than 0 or 1 takes the bulleted-note
	 * path.
	 */
	public final int variant;
	public Context context;
	public int widgetId;
	/**
	 * Lines shown as rows. The list is rebuilt by onDataSetChanged, and a line's position in it
	 * doubles as the item id.
	 */
	public ArrayList notes;
	/**
	 * ARGB tint loaded from BlurConfig; it starts at -1 until the first refresh. A value of 0
	 * turns color blending off in getViewAt.
	 */
	public int tintColor;

	/**
	 * The no-argument form picks the bulleted-note variant but sets no context, widget id or list.
	 */
	public NoteWidgetFactory() {
		variant = 2;
	}

	private void prepare() {
	}

	private void release() {
	}

	private void reset() {
	}

	/**
	 * All three branches do the same setup. The widget id comes from the "appWidgetId" extra and
	 * falls back to 0 when the extra is absent, in which case "ReminderPrefs_0" is read later.
	 */
	public NoteWidgetFactory(final Context context, final Intent intent, final int variant) {
		this.variant = variant;
		switch (variant) {
			case 0:
				notes = new ArrayList();
				tintColor = -1;
				this.context = context;
				this.widgetId = intent.getIntExtra("appWidgetId", 0);
				break;
			case 1:
				notes = new ArrayList();
				tintColor = -1;
				this.context = context;
				this.widgetId = intent.getIntExtra("appWidgetId", 0);
				break;
			default:
				notes = new ArrayList();
				tintColor = -1;
				this.context = context;
				this.widgetId = intent.getIntExtra("appWidgetId", 0);
		}
	}

	/**
	 * Blends each color channel toward to by to's alpha while keeping from's alpha. For example,
	 * to's alpha of 128 gives ta of about 0.502 and fa of about 0.498, and to's alpha of 255 gives
	 * ta = 1 and fa = 0. The final channel value comes from WidgetUtils.blendChannel.
	 */
	public static int blendArgbA(int from, int to) {
		float ta = Color.alpha(to) / 255.0f;
		float fa = 1f - ta;
		int r = WidgetUtils.blendChannel(Color.red(from), fa, Color.red(to) * ta);
		int g = WidgetUtils.blendChannel(Color.green(from), fa, Color.green(to) * ta);
		int b = WidgetUtils.blendChannel(Color.blue(from), fa, Color.blue(to) * ta);
		return Color.argb(Color.alpha(from), r, g, b);
	}

	/**
	 * Same computation as blendArgbA; variant 1 uses it.
	 */
	public static int blendArgbB(int from, int to) {
		float ta = Color.alpha(to) / 255.0f;
		float fa = 1f - ta;
		int r = WidgetUtils.blendChannel(Color.red(from), fa, Color.red(to) * ta);
		int g = WidgetUtils.blendChannel(Color.green(from), fa, Color.green(to) * ta);
		int b = WidgetUtils.blendChannel(Color.blue(from), fa, Color.blue(to) * ta);
		return Color.argb(Color.alpha(from), r, g, b);
	}

	/**
	 * Same computation again; the bulleted-note path uses it.
	 */
	public static int blendArgbC(int from, int to) {
		float ta = Color.alpha(to) / 255.0f;
		float fa = 1f - ta;
		int r = WidgetUtils.blendChannel(Color.red(from), fa, Color.red(to) * ta);
		int g = WidgetUtils.blendChannel(Color.green(from), fa, Color.green(to) * ta);
		int b = WidgetUtils.blendChannel(Color.blue(from), fa, Color.blue(to) * ta);
		return Color.argb(Color.alpha(from), r, g, b);
	}

	@Override
	public int getCount() {
		// Always the list size, so the count reflects the most recent onDataSetChanged.
		switch (variant) {
			case 0:
				return notes.size();
			case 1:
				return notes.size();
			default:
				return notes.size();
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position. Together with hasStableIds returning true, an id stays tied to
		// the same line only while no line is inserted or removed before it.
		switch (variant) {
			case 0:
				return position;
			case 1:
				return position;
			default:
				return position;
		}
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		switch (variant) {
			case 0:
				return null;
			case 1:
				return null;
			default:
				return null;
		}
	}

	@Override
	public RemoteViews getViewAt(int position) {
		switch (variant) {
			case 0: {
				Context ctx = this.context;
				ArrayList notes = this.notes;
				RemoteViews rv = null;
				// A position at or past the end of the list yields null instead of a row.
				if (position >= notes.size())
					return null;

				// A tint of 0 means the white text and faint line colors are used unchanged.
				boolean useItemTitleTintColor = (tintColor != 0);
				String content = (String) notes.get(position);
				rv = new RemoteViews(ctx.getPackageName(), R.layout.clip_board_list_item);

				rv.setTextViewText(R.id.note_item_text, content);
				int textColor = ctx.getColor(R.color.white);
				rv.setTextColor(R.id.note_item_text, useItemTitleTintColor ? blendArgbA(textColor, tintColor) : textColor);
				int lineColor = ctx.getColor(R.color.white20);
				rv.setInt(R.id.line, "setBackgroundColor",
						useItemTitleTintColor ? blendArgbA(lineColor, tintColor) : lineColor);

				Intent fillInIntent = new Intent();
				// The host merges this fill-in intent into the pending-intent template set on the
				// collection, so a tap delivers this action together with the row text and the
				// widget id.
				fillInIntent.setAction("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD");
				fillInIntent.putExtra("item_text", content);
				fillInIntent.putExtra("appWidgetId", this.widgetId);
				rv.setOnClickFillInIntent(R.id.item_root, fillInIntent);

				return rv;
			}
			case 1: {
				Context ctx2 = this.context;
				ArrayList notes2 = this.notes;
				RemoteViews rv2 = null;
				// Same flow as variant 0, except colors are blended with blendArgbB.
				if (position >= notes2.size()) {
					return null;
				} else {
					boolean useItemTitleTintColor = (tintColor != 0);
					String content = (String) notes2.get(position);

					rv2 = new RemoteViews(ctx2.getPackageName(), R.layout.clip_board_list_item);

					rv2.setTextViewText(R.id.note_item_text, content);
					int textColor = ctx2.getColor(R.color.white);
					rv2.setTextColor(R.id.note_item_text, useItemTitleTintColor ? blendArgbB(textColor, tintColor) : textColor);
					int lineColor2 = ctx2.getColor(R.color.white20);
					rv2.setInt(R.id.line, "setBackgroundColor",
							useItemTitleTintColor ? blendArgbB(lineColor2, tintColor) : lineColor2);

					Intent fillInIntent2 = new Intent();
					fillInIntent2.setAction("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD");
					fillInIntent2.putExtra("item_text", content);
					fillInIntent2.putExtra("appWidgetId", this.widgetId);
					rv2.setOnClickFillInIntent(R.id.item_root, fillInIntent2);

					return rv2;
				}
			}
			default: {
				ArrayList notes3 = this.notes;
				Context context3 = this.context;
				RemoteViews rv3 = null;
				// Both bounds are checked here. Any other position returns rv3, which is still
				// null.
				if (position >= 0 && position < notes3.size()) {
					boolean useItemTitleTintColor = (tintColor != 0);
					String bulleted = (String) notes3.get(position);
					rv3 = new RemoteViews(context3.getPackageName(), R.layout.note_list_item);
					int textColor = context3.getColor(R.color.white);
					rv3.setTextColor(R.id.note_item_text, useItemTitleTintColor ? blendArgbC(textColor, tintColor) : textColor);
					int lineColor = context3.getColor(R.color.white20);
					rv3.setInt(R.id.line, "setBackgroundColor",
							useItemTitleTintColor ? blendArgbC(lineColor, tintColor) : lineColor);
					// The bullet gets the raw tint as its color filter, even when the tint is 0
					// and the text is left unblended.
					rv3.setInt(R.id.note_bullet_point, "setColorFilter", tintColor);
					rv3.setTextViewText(R.id.note_item_text, bulleted);

					// Fill-in intent passes the note position
					Intent fillInIntent3 = new Intent();
					// Only the position travels with the tap, so the receiver gets no note text.
					fillInIntent3.putExtra("position", position);
					rv3.setOnClickFillInIntent(R.id.note_item_text, fillInIntent3);
				}
				return rv3;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Each factory inflates a single layout, either the clipboard row or the note row
		// depending on its variant.
		switch (variant) {
			case 0:
				return 1;
			case 1:
				return 1;
			default:
				return 1;
		}
	}

	@Override
	public boolean hasStableIds() {
		switch (variant) {
			case 0:
				return true;
			case 1:
				return true;
			default:
				return true;
		}
	}

	@Override
	public void onCreate() {
		// Nothing happens on creation; all loading is done in onDataSetChanged.
		switch (variant) {
			case 0:
				return;
			case 1:
				return;
			default:
				return;
		}
	}

	@Override
	public void onDataSetChanged() {
		switch (variant) {
			case 0:
				Context ctx = this.context;
				// The tint is reloaded on every refresh, so a changed BlurConfig shows on the next
				// data-set change.
				BlurConfig blurConfig = BlurConfig.load(ctx);
				this.tintColor = blurConfig.getIconTintColor();
				// The list is cleared before reading, so a missing or empty saved value leaves no
				// rows.
				this.notes.clear();

				// Each widget has its own preferences file named after its id; for example, widget
				// 7 reads "ReminderPrefs_7". The value falls back to "" when nothing is stored.
				SharedPreferences prefs = ctx.getSharedPreferences("ReminderPrefs_" + this.widgetId, Context.MODE_PRIVATE);
				String saved = WidgetUtils.loadString("content_", this.widgetId, prefs, "");
				if (!saved.isEmpty()) {
					// Example: a saved value of "• milk\n\n  eggs" splits into "• milk", "" and "
					// eggs", which produces the rows "milk" and "eggs".
					String[] lines = saved.split("\n");
					for (String line : lines) {
						String trimmed = line.trim();

						// Strip a leading bullet
						if (trimmed.startsWith("\u2022")) {
							// substring(1) drops the single bullet character and trim removes the
							// space after it. A line holding only "•" becomes empty here and is
							// skipped by the next check.
							trimmed = trimmed.substring(1).trim();
						}

						// Only add non-empty entries
						if (!trimmed.isEmpty()) {
							this.notes.add(trimmed);
						}
					}
				}
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

				int bgColor = sharedPrefs.getInt("widget_bg_color", Color.parseColor("#f5ca00"));
				int r = Color.red(bgColor);
				int g = Color.green(bgColor);
				int b = Color.blue(bgColor);
				int appWidgetBgAreaColor = Color.argb(255, r, g, b); // full opacity
				return;
			case 1:
				Context ctx2 = this.context;
				// Same loading steps as variant 0, using this variant's own locals.
				BlurConfig blurConfig2 = BlurConfig.load(ctx2);
				this.tintColor = blurConfig2.getIconTintColor();
				this.notes.clear();

				SharedPreferences prefs2 = ctx2.getSharedPreferences("ReminderPrefs_" + this.widgetId, Context.MODE_PRIVATE);
				String saved2 = WidgetUtils.loadString("content_", this.widgetId, prefs2, "");
				if (!saved2.isEmpty()) {
					String[] lines2 = saved2.split("\n");
					for (String line : lines2) {
						String trimmed = line.trim();

						// Strip a leading bullet
						if (trimmed.startsWith("\u2022")) {
							trimmed = trimmed.substring(1).trim();
						}

						// Only add non-empty entries
						if (!trimmed.isEmpty()) {
							this.notes.add(trimmed);
						}
					}
				}
				SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(ctx2);

				int bgColor2 = sharedPrefs2.getInt("widget_bg_color", Color.parseColor("#f5ca00"));
				int r2 = Color.red(bgColor2);
				int g2 = Color.green(bgColor2);
				int b2 = Color.blue(bgColor2);
				int appWidgetBgAreaColor2 = Color.argb(255, r2, g2, b2); // full opacity
				return;
			default:
				// In this variant the list is cleared before BlurConfig is loaded rather than
				// after.
				this.notes.clear();
				Context ctx3 = this.context;
				BlurConfig blurConfig3 = BlurConfig.load(ctx3);
				this.tintColor = blurConfig3.getIconTintColor();
				SharedPreferences prefs3 = ctx3.getSharedPreferences("ReminderPrefs_" + this.widgetId, Context.MODE_PRIVATE);
				String saved3 = WidgetUtils.loadString("content_", this.widgetId, prefs3, "");
				// An empty value returns right after the tint is loaded, without reading the
				// background color preference the other variants read.
				if (saved3.isEmpty()) {
					return;
				} else {
					for (String _item : saved3.split("\n")) {
						// Unlike variants 0 and 1, emptiness is checked both before and after the
						// bullet is stripped, so a line holding only "•" adds no note.
						if (!_item.trim().isEmpty()) {
							if (_item.trim().startsWith("\u2022")) {
								String noBullet = _item.trim().substring(1).trim();
								if (!noBullet.isEmpty()) {
									this.notes.add(noBullet);
								}
							} else {
								// A line without a bullet is already known to be non-empty, so it
								// is added after trimming with no second check.
								String noBullet = _item.trim();
								this.notes.add(noBullet);
							}
						}
					}
					return;
				}
		}
	}

	@Override
	public void onDestroy() {
		switch (variant) {
			case 0:
				// Each variant only empties the list when the factory is destroyed.
				notes.clear();
				return;
			case 1:
				notes.clear();
				return;
			default:
				notes.clear();
				return;
		}
	}
}
