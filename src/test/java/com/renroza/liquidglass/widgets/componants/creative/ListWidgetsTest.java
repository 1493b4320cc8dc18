package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.BookmarkActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivity;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.activities.NoteActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TodoDatabase;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The list widgets (to-do, reminder, note, bookmark, clipboard): what their screens add, edit,
 * check and delete is kept and reaches the widget's list through its RemoteViewsService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ListWidgetTesting.WorkerThreadUpdates.class, ListWidgetTesting.ExplicitWidgetBroadcasts.class})
public class ListWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        ListWidgetTesting.forgetEarlierApplication();
    }

    /** The to-do and reminder screens opened; destroyed after the test, their view models stop their workers. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, int widgetId) {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("widget_id", widgetId)).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ListWidgetTesting.settle(TodoListWidgetProvider.updateExecutor, ReminderWidgetProvider.workerExecutor);
        // The database is kept for the process: closed and forgotten, as the next test's process starts without it.
        Field instance = TodoDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        TodoDatabase database = (TodoDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
    }

    private static List<String> rowTexts(List<View> rows, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The screen's row showing the text, once the screen's list has it (bounded wait). */
    private static View screenRow(Activity screen, String text) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView label = list.getChildAt(c).findViewById(R.id.todo_text);
                if (label != null && text.equals(label.getText().toString())) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the screen never listed " + text);
    }

    /** Types the text into the dialog that shows and presses its positive button. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edit_text);
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items the database holds for the widget (read off the main thread, as Room asks). */
    private List<TodoItem> stored(int widgetId) throws Exception {
        return CompletableFuture.supplyAsync(() -> TodoDatabase.getInstance(app).todoItemDao()
                .getTodoItemsForWidgetSync(widgetId)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void todoScreenAddsEditsChecksAndDeletesAndTheWidgetListFollows() throws Exception {
        int id = 51;
        ListWidgetTesting.place(TodoListWidgetProvider.class, id, 250, 250);
        TodoListActivity screen = open(TodoListActivity.class, id);

        screen.findViewById(R.id.fab).performClick();
        answerDialog("Buy milk");
        ListWidgetTesting.settle(screen.viewModel.executor, TodoListWidgetProvider.updateExecutor);
        assertEquals("Buy milk", stored(id).get(0).getText());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(List.of("Buy milk"), rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.listView), R.id.text));

        screenRow(screen, "Buy milk").findViewById(R.id.btn_edit).performClick();
        answerDialog("Buy oat milk");
        screenRow(screen, "Buy oat milk").findViewById(R.id.todo_checkbox).performClick();
        ListWidgetTesting.settle(screen.viewModel.executor, TodoListWidgetProvider.updateExecutor);
        assertTrue(stored(id).get(0).isChecked());
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        View row = ClockWidgetTesting.collectionRows(widget, R.id.listView).get(0);
        assertEquals("Buy oat milk", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkbox_right).getVisibility());

        screenRow(screen, "Buy oat milk").findViewById(R.id.btn_delete).performClick();
        ListWidgetTesting.settle(screen.viewModel.executor, TodoListWidgetProvider.updateExecutor);
        assertTrue(stored(id).isEmpty());
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertTrue(ClockWidgetTesting.collectionRows(widget, R.id.listView).isEmpty());
        assertNotNull(widget);
    }

    /** The text TextBitmapCreator draws with these settings is what the image view shows. */
    private boolean showsText(View root, int id, String text, float size, int face, int color, boolean bold) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
        return shown.sameAs(TextBitmapCreator.createTextBitmap(app, text, size, face, color, bold));
    }

    /** Drags the screen's row at from onto the row at to, as a finger would, and lets go. */
    private static void drag(RecyclerView list, int from, int to) {
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        View start = list.getChildAt(from);
        View end = list.getChildAt(to);
        float x = start.getWidth() / 2f;
        float y = start.getTop() + start.getHeight() / 2f;
        // A row is dropped over another once its edge has passed that row's edge.
        float endY = y + end.getTop() - start.getTop() + Math.signum(end.getTop() - start.getTop()) * start.getHeight() * 0.2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        helper.startDrag(list.getChildViewHolder(start));
        for (int step = 1; step <= 10; step++) {
            list.layout(0, 0, list.getWidth(), list.getHeight());
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, x, y + (endY - y) * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, endY, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void reminderBadgeCountsThePendingAndTheWidgetKeepsTheDraggedOrder() throws Exception {
        int id = 52;
        ListWidgetTesting.place(ReminderWidgetProvider.class, id, 250, 250);
        ReminderActivity screen = open(ReminderActivity.class, id);
        for (String text : new String[]{"Call mum", "Pay rent", "Water plants"}) {
            screen.findViewById(R.id.fab).performClick();
            answerDialog(text);
            ListWidgetTesting.settle(screen.viewModel.executor, ReminderWidgetProvider.workerExecutor);
        }
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertTrue(showsText(widget, R.id.reminders_count, "3", 0.12f * 250, 64, Gravity.CENTER, false));

        screenRow(screen, "Call mum").findViewById(R.id.todo_checkbox).performClick();
        ListWidgetTesting.settle(screen.viewModel.executor, ReminderWidgetProvider.workerExecutor);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertTrue(showsText(widget, R.id.reminders_count, "2", 0.12f * 250, 64, Gravity.CENTER, false));
        // Room hands the screen its re-queried rows from its own query threads.
        for (int i = 0; i < 300 && !"2 pending".equals(screen.toolbar.getSubtitle().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 pending", screen.toolbar.getSubtitle().toString());
        // The done reminder goes to the end of the list.
        assertEquals(List.of("Pay rent", "Water plants", "Call mum"),
                rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.listView), R.id.text));

        screenRow(screen, "Water plants");
        drag(screen.findViewById(R.id.recyclerView), 1, 0);
        ListWidgetTesting.settle(screen.viewModel.executor, ReminderWidgetProvider.workerExecutor);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(List.of("Water plants", "Pay rent", "Call mum"),
                rowTexts(ClockWidgetTesting.collectionRows(widget, R.id.listView), R.id.text));
    }

    /** The rows a screen's list shows, laid out as on a phone screen. */
    private static List<View> screenRows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int c = 0; c < list.getChildCount(); c++) {
            rows.add(list.getChildAt(c));
        }
        return rows;
    }

    /** Edits a bullet-list row (edit, new text, save) and deletes another, as the user does. */
    private static void editAndDeleteLines(RecyclerView list, int edited, String text, int deleted) {
        View row = screenRows(list).get(edited);
        row.findViewById(R.id.editButton).performClick();
        ((EditText) row.findViewById(R.id.lineText)).setText(text);
        row.findViewById(R.id.saveButton).performClick();
        screenRows(list).get(deleted).findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> widgetRows(int id, int listId, int textId) {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        return rowTexts(ClockWidgetTesting.collectionRows(widget, listId), textId);
    }

    @Test
    public void noteScreenAddsEditsAndDeletesLinesAndTheWidgetListFollows() {
        int id = 53;
        ListWidgetTesting.place(NoteWidget.class, id, 250, 250);
        NoteActivity screen = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        screen.contentEditText.setText("Buy bread");
        screen.findViewById(R.id.addButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The widget draws its own bullets: the lines show without theirs.
        assertEquals(List.of("Wake up early", "Work/study with focus", "Light workout/walk", "Reduce screen time", "Buy bread"),
                widgetRows(id, R.id.widget_note_list, R.id.note_item_text));

        editAndDeleteLines(screen.reminderList, 0, "Sleep early", 1);
        assertEquals("\u2022 Sleep early\n\u2022 Light workout/walk\n\u2022 Reduce screen time\n\u2022 Buy bread",
                app.getSharedPreferences("ReminderPrefs_" + id, 0).getString("content_" + id, null));
        assertEquals(List.of("Sleep early", "Light workout/walk", "Reduce screen time", "Buy bread"),
                widgetRows(id, R.id.widget_note_list, R.id.note_item_text));
    }

    @Test
    public void clipboardScreenKeepsItsLinesAndATapOnAWidgetRowCopiesIt() {
        int id = 54;
        ListWidgetTesting.place(ClipBoardListWidget.class, id, 250, 250);
        ClipBoardActivity screen = Robolectric.buildActivity(ClipBoardActivity.class,
                new Intent(app, ClipBoardActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        screen.contentInput.setText("Door code 4711");
        screen.findViewById(R.id.addButton).performClick();
        List<String> lines = new ArrayList<>(screen.items);
        assertEquals("\u2022 Door code 4711", lines.get(lines.size() - 1));
        editAndDeleteLines(screen.reminderList, lines.size() - 1, "Door code 4712", 0);

        lines.set(lines.size() - 1, "\u2022 Door code 4712");
        lines.remove(0);
        assertEquals(String.join("\n", lines), app.getSharedPreferences("ReminderPrefs_" + id, 0).getString("content_" + id, null));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        List<View> rows = ClockWidgetTesting.collectionRows(widget, R.id.widget_note_list);
        // The widget draws its own bullets: the lines show without theirs.
        List<String> shown = new ArrayList<>();
        for (String line : lines) {
            shown.add(line.replace("\u2022 ", ""));
        }
        assertEquals(shown, rowTexts(rows, R.id.note_item_text));

        int last = rows.size() - 1;
        ListWidgetTesting.tapRow(widget, R.id.widget_note_list, rows, last);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Door code 4712", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bookmarkScreenKeepsItsBookmarksAndATapOnAWidgetRowOpensIt() {
        int id = 55;
        ListWidgetTesting.place(BookmarkListWidget.class, id, 250, 250);
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(app, BookmarkActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        screen.nameEditText.setText("Docs");
        screen.urlEditText.setText("developer.android.com");
        screen.findViewById(R.id.addButton).performClick();
        // Renaming a row is kept when its field loses focus; the delete button removes a row.
        View row = screenRows(screen.bookmarkList).get(4);
        EditText name = row.findViewById(R.id.bookmark_name_edit_text);
        name.requestFocus();
        name.setText("Android docs");
        screen.nameEditText.requestFocus();
        screenRows(screen.bookmarkList).get(1).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String saved = app.getSharedPreferences("BookmarkPrefs_" + id, 0).getString("bookmarks_json_" + id, "");
        assertTrue(saved, saved.contains("{\"name\":\"Android docs\",\"url\":\"https://developer.android.com\"}"));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        List<View> rows = ClockWidgetTesting.collectionRows(widget, R.id.widget_note_list);
        assertEquals(List.of("Google", "Wikipedia", "GitHub", "Android docs"), rowTexts(rows, R.id.note_item_text));

        shadowOf(app).clearNextStartedActivities();
        ListWidgetTesting.tapRow(widget, R.id.widget_note_list, rows, 3);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the bookmark did not open", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://developer.android.com"), opened.getData());
    }

    @Test
    public void aClipboardListClearedByTheUserStaysEmptyWhenItsScreenOpensAgain() {
        int id = 58;
        ListWidgetTesting.place(ClipBoardListWidget.class, id, 250, 250);
        Intent intent = new Intent(app, ClipBoardActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ClipBoardActivity screen = Robolectric.buildActivity(ClipBoardActivity.class, intent).setup().get();
        while (!screen.items.isEmpty()) {
            screenRows(screen.reminderList).get(0).findViewById(R.id.deleteButton).performClick();
        }
        screen = Robolectric.buildActivity(ClipBoardActivity.class, intent).setup().get();
        assertTrue(screen.items.isEmpty());
        assertEquals("", app.getSharedPreferences("ReminderPrefs_" + id, 0).getString("content_" + id, null));
    }

    @Test
    public void renamingADefaultBookmarkLeavesTheNextWidgetsDefaults() {
        // As the launcher opens the configure screen of a widget being placed: bound, not drawn yet.
        ListWidgetTesting.place(BookmarkListWidget.class, 61, 250, 250);
        for (int id : new int[]{59, 60}) {
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, BookmarkListWidget.class));
        }
        BookmarkActivity first = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(app, BookmarkActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 59)).setup().get();
        EditText name = screenRows(first.bookmarkList).get(0).findViewById(R.id.bookmark_name_edit_text);
        name.requestFocus();
        name.setText("Search");
        first.nameEditText.requestFocus();
        assertEquals("Search", first.bookmarks.get(0).name);

        BookmarkActivity second = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(app, BookmarkActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 60)).setup().get();
        assertEquals("Google", second.bookmarks.get(0).name);
    }

    @Test
    public void aTapOnAToDoWidgetRowChecksAndUnchecksTheItem() throws Exception {
        int id = 56;
        CompletableFuture.runAsync(() -> TodoDatabase.getInstance(app).todoItemDao()
                .insert(new TodoItem("Renew passport", false, id))).get(10, TimeUnit.SECONDS);
        View widget = ListWidgetTesting.place(TodoListWidgetProvider.class, id, 250, 250);
        ListWidgetTesting.settle(TodoListWidgetProvider.updateExecutor);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        List<View> rows = ClockWidgetTesting.collectionRows(widget, R.id.listView);
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.checkbox_right).getVisibility());

        ListWidgetTesting.tapRow(widget, R.id.listView, rows, 0);
        ListWidgetTesting.settle(TodoListWidgetProvider.updateExecutor);
        assertTrue(stored(id).get(0).isChecked());
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        rows = ClockWidgetTesting.collectionRows(widget, R.id.listView);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.checkbox_right).getVisibility());

        ListWidgetTesting.tapRow(widget, R.id.listView, rows, 0);
        ListWidgetTesting.settle(TodoListWidgetProvider.updateExecutor);
        assertFalse(stored(id).get(0).isChecked());
    }

    @Test
    public void aBookmarkWithoutNameOrUrlIsRefusedAndANoteLineIsCutAtFiftyCharacters() {
        int id = 57;
        ListWidgetTesting.place(BookmarkListWidget.class, id, 250, 250);
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(app, BookmarkActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        String before = app.getSharedPreferences("BookmarkPrefs_" + id, 0).getString("bookmarks_json_" + id, "");
        screen.nameEditText.setText("   ");
        screen.urlEditText.setText("example.org");
        screen.findViewById(R.id.addButton).performClick();
        assertEquals("Please enter both name and URL", ShadowToast.getTextOfLatestToast());
        screen.nameEditText.setText("Example");
        screen.urlEditText.setText("");
        screen.findViewById(R.id.addButton).performClick();
        assertEquals(before, app.getSharedPreferences("BookmarkPrefs_" + id, 0).getString("bookmarks_json_" + id, ""));
        assertEquals(4, screen.bookmarks.size());

        int noteId = 58;
        ListWidgetTesting.place(NoteWidget.class, noteId, 250, 250);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
                new Intent(app, NoteActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, noteId)).setup().get();
        // A line is cut at 50 characters as it is typed.
        note.contentEditText.setText("x".repeat(51));
        assertEquals("Maximum 50 characters allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("x".repeat(50), note.contentEditText.getText().toString());
    }

    @Test
    public void aBlankToDoIsNotAddedAndABlankEditKeepsTheText() throws Exception {
        int id = 60;
        TodoListActivity screen = open(TodoListActivity.class, id);
        screen.findViewById(R.id.fab).performClick();
        answerDialog("   ");
        screen.findViewById(R.id.fab).performClick();
        answerDialog("Post letter");
        ListWidgetTesting.settle(screen.viewModel.executor);
        screenRow(screen, "Post letter").findViewById(R.id.btn_edit).performClick();
        answerDialog(" ");
        ListWidgetTesting.settle(screen.viewModel.executor);
        List<TodoItem> items = stored(id);
        assertEquals(1, items.size());
        assertEquals("Post letter", items.get(0).getText());
    }

    @Test
    public void withoutLicenceTheToDoWidgetShowsTheUnlicensedLayout() {
        LicenseState.onDenied(app);
        LicenseState.onDenied(app);
        ListWidgetTesting.place(TodoListWidgetProvider.class, 59, 250, 250);
        ListWidgetTesting.settle(TodoListWidgetProvider.updateExecutor);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(59);
        assertNull(widget.findViewById(R.id.listView));
        Intent opened = WidgetTaps.tap(widget, R.id.unlicensedLayout);
        assertEquals(LicenseRecoveryActivity.class.getName(), opened.getComponent().getClassName());
    }
}
