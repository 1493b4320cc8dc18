package unnamed;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.appcompat.widget.SearchView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityM;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;

import java.util.ArrayList;

/**
 * Loads the contacts of one of the name-and-number selection screens on a background thread, then
 * on the main thread installs the screen's adapter and the search listener that filters it. kind
 * picks the screen: 0 ContactSelectionActivity2, 1 ContactSelectionActivity2R, 2
 * ContactSelectionActivityCall, 3 ContactSelectionActivityCallR, 4 ContactSelectionActivityM, 5
 * ContactSelectionActivityMessage, any other ContactSelectionActivityMessageR. The search
 * listeners reach the screen's adapter through host.
 */
public final class ContactsLoadTask implements Runnable {
    public final BaseActivity host;
    public final int kind;

    public ContactsLoadTask(BaseActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    /**
     * Starts the load on its own thread; the list reaches the screen through runOnUiThread.
     */
    public void execute() {
        new Thread(this, "ContactsLoadTask").start();
    }

    @Override
    public void run() {
        // One row per phone number, so a contact with two numbers is listed twice, sorted by name.
        // The list is handed on even after an error, so the screen may get an empty or partial
        // list.
        ArrayList contacts = new ArrayList();
        String[] projection = {"display_name", "data1"};
        try (Cursor cursor = this.host.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(newEntry(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            Log.e("ContactsLoadTask", "Error loading contacts", e);
        }
        this.host.runOnUiThread(() -> install(contacts));
    }

    /** The row object of this screen's adapter, ItemFilter and ClickHandler3 case. */
    private Object newEntry(String name, String number) {
        switch (this.kind) {
            case 0: {
                ContactSelectionActivity2Item entry = new ContactSelectionActivity2Item();
                entry.name = name;
                entry.number = number;
                return entry;
            }
            case 1: {
                ContactSelectionActivity2RItem entry = new ContactSelectionActivity2RItem();
                entry.name = name;
                entry.number = number;
                return entry;
            }
            case 2: {
                BookEntry entry = new BookEntry();
                entry.name = name;
                entry.number = number;
                return entry;
            }
            case 3: {
                ContactSelectionActivityCallRItem entry = new ContactSelectionActivityCallRItem();
                entry.name = name;
                entry.number = number;
                return entry;
            }
            case 4: {
                TextPair entry = new TextPair();
                entry.key = name;
                entry.value = number;
                return entry;
            }
            case 5: {
                ContactSelectionActivityMessageItem entry = new ContactSelectionActivityMessageItem();
                entry.name = name;
                entry.number = number;
                return entry;
            }
            default: {
                ContactSelectionActivityMessageRItem entry = new ContactSelectionActivityMessageRItem();
                entry.name = name;
                entry.number = number;
                return entry;
            }
        }
    }

    /**
     * Runs on the main thread. A finishing screen gets nothing; otherwise the adapter is set before
     * the search listener, so every query has a list to filter.
     */
    private void install(ArrayList contacts) {
        if (this.host.isFinishing()) {
            return;
        }
        SearchView searchView = this.host.findViewById(R.id.search_view);
        switch (this.kind) {
            case 0: {
                ContactSelectionActivity2 activity = (ContactSelectionActivity2) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new MultiRoleAdapter(10, this));
                return;
            }
            case 1: {
                ContactSelectionActivity2R activity = (ContactSelectionActivity2R) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new MultiTypeHandler(12, this));
                return;
            }
            case 2: {
                ContactSelectionActivityCall activity = (ContactSelectionActivityCall) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new MultiRoleAdapter(12, this));
                return;
            }
            case 3: {
                ContactSelectionActivityCallR activity = (ContactSelectionActivityCallR) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new MultiTypeHandler(14, this));
                return;
            }
            case 4: {
                ContactSelectionActivityM activity = (ContactSelectionActivityM) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new ContactSearchListener(14, activity));
                return;
            }
            case 5: {
                ContactSelectionActivityMessage activity = (ContactSelectionActivityMessage) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                // MultiRoleAdapter's default search role, like types 10 and 12, reads the
                // screen through this task.
                searchView.setOnQueryTextListener(new MultiRoleAdapter(13, this));
                return;
            }
            default: {
                ContactSelectionActivityMessageR activity = (ContactSelectionActivityMessageR) this.host;
                activity.adapter = new ContactAdapter(activity, contacts);
                activity.recyclerView.setAdapter(activity.adapter);
                searchView.setOnQueryTextListener(new MultiTypeHandler(15, this));
                return;
            }
        }
    }
}
