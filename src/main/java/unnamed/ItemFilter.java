/*
 * Filters an adapter's items against a typed query, with filterType, fixed at construction,
 * choosing one of the branches 0 to 19 or a default. For most types, performFiltering reads one
 * list of a ContactAdapter on Filter's worker thread and builds a new list of matches.
 * publishResults then stores that list in the adapter's other list on the UI thread and calls
 * notifyDataSetChanged, so the list being read stays whole across queries. Name-and-number types
 * read allContacts and fill displayedContacts, while the name-only types 3, 4, 11, 12, 14, 15 and
 * 16 do the reverse. Type 17 instead asks a suggestions host for a Cursor and hands it to
 * changeCursor, and convertResultToString defers to that host for the same type.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

public final class ItemFilter extends Filter {
    /**
     * Set once and never changed, it selects the branch in each of the three overridden methods.
     * Values 0 to 19 have their own cases. Any other value, negative ones included, takes the
     * default branch, which filters ChannelEntry items in the same way as type 0.
     */
    public final int filterType;
    /**
     * The adapter being filtered, cast afresh in each branch at each call: to ContactAdapter for
     * the list types, and to both SuggestionsSource and SuggestionsHost for type 17. A source of
     * the wrong class is only detected when filtering or publishing runs, as a ClassCastException.
     */
    public Filterable source;
    /**
     * Selects suggestion type 17 but leaves source null, so source must be assigned before any
     * filtering. Otherwise performFiltering fails with a NullPointerException when it reads the
     * host's anchor view.
     */
    public ItemFilter() {
        super();
        filterType = 17;
    }
    /**
     * Binds the filter to an adapter with an explicit type; the adapter becomes the source that
     * every branch reads from and writes back to.
     */
    public ItemFilter(
            androidx.recyclerview.widget.RecyclerView.Adapter adapter,
            int type
    ) {
        super();
        filterType = type;
        // Throws ClassCastException right here if the adapter does not implement Filterable. The
        // narrower ContactAdapter or suggestion casts are only checked later, on each call.
        source = (Filterable) adapter;
    }
    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        switch (filterType) {
            // Name-or-number match over allContacts, whose items must be ContactEntryPhoto4;
            // publishResults later puts the matches into displayedContacts.
            case 0: {
                // constraint must be non-null here; only type 17 maps null to an empty query.
                // Lowercasing uses the default locale, the same as the name side below.
                String query =
                    constraint.toString().toLowerCase();
                // A new list is returned even for an empty query, so allContacts and
                // displayedContacts never end up as the same list object.
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                // An empty query keeps every entry in its original order and skips the per-entry
                // checks, so on this path entries are not inspected and may have null names or
                // numbers.
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    // allContacts must be an ArrayList at runtime, not just any List, or this cast
                    // throws.
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    // The size is read once, so allContacts must not change length while this pass
                    // runs on the worker thread.
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        // Every element must be a ContactEntryPhoto4 with non-null name and
                        // number, otherwise the pass throws partway through.
                        ContactEntryPhoto4 contact =
                            (ContactEntryPhoto4)list.get(i);
                        // The index moves on before any test, so the continue below still advances
                        // to the next entry instead of looping on the same one.
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        // The name is tested first, and the number only when the name misses. For
                        // query "55", an entry named Anna with number 555-0100 is kept by its
                        // number; for "AN", lowered to "an", the name alone matches.
                        if (!contactName.contains(query)) {
                            // The number is compared as stored, without lowercasing, so any
                            // letters in a number only match if they are already lowercase.
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        // Each entry is added at most once, even when both name and number match,
                        // and the matches keep the order of allContacts.
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                // The filtered ArrayList itself is the result value; publishResults casts it back
                // to List.
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, but every element of allContacts must be a
            // ContactEntryPhoto6.
            case 1: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        // Name and number must both be non-null on the non-empty path; a query
                        // like "01" matches a number such as 555-0100 even when no name contains
                        // it.
                        ContactEntryPhoto6 contact =
                            (ContactEntryPhoto6)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntryPhoto6R items in allContacts.
            case 2: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntryPhoto6R contact =
                            (ContactEntryPhoto6R)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Name-only match that reads displayedContacts; publishResults stores the result in
            // allContacts, the reverse of type 0. There is no empty-query shortcut because
            // String.contains("") is true, so an empty query keeps every item, though each item
            // still needs a non-null name.
            case 3: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                // For this type displayedContacts holds the full list, since publishResults never
                // writes it. Typing "jo" and then deleting back to "j" therefore widens the result
                // again.
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    ContactSelectionActivity2Item contact =
                        (ContactSelectionActivity2Item)itr.next();
                    // Items must be ContactSelectionActivity2Item with a non-null name. Both sides
                    // are lowercased, so "jo" matches "Johan", and the number plays no part.
                    if (
                        contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same as type 3 for ContactSelectionActivity2RItem items: it reads displayedContacts,
            // and the result goes to allContacts.
            case 4: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    ContactSelectionActivity2RItem contact =
                        (ContactSelectionActivity2RItem)itr.next();
                    if (
                        contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, with each element of allContacts cast to
            // ContactEntrySelection3.
            case 5: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        // A non-empty query needs non-null name and number on every entry, because
                        // the whole list is scanned.
                        ContactEntrySelection3 contact =
                            (ContactEntrySelection3)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntrySelection3R items.
            case 6: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntrySelection3R contact =
                            (ContactEntrySelection3R)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same scheme as type 0, with ContactEntrySelection4 entries.
            case 7: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntrySelection4 contact =
                            (ContactEntrySelection4)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntrySelection4R items; the matches
            // go to displayedContacts.
            case 8: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntrySelection4R contact =
                            (ContactEntrySelection4R)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntrySelection5 items.
            case 9: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntrySelection5 contact =
                            (ContactEntrySelection5)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntrySelection5R items.
            case 10: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntrySelection5R contact =
                            (ContactEntrySelection5R)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Name-only match over the BookEntry items in displayedContacts, with the result
            // stored in allContacts. Unlike types 3 and 4, an item with a null name is skipped, so
            // even an empty query drops such items from the result.
            case 11: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    BookEntry contact =
                        (BookEntry)itr.next();
                    // The null test comes first so that toLowerCase is never called on a missing
                    // name.
                    if (
                        contact.name != null
                        && contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same as type 11 for ContactSelectionActivityCallRItem items: null names are skipped,
            // and an empty query keeps all the others.
            case 12: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    ContactSelectionActivityCallRItem contact =
                        (ContactSelectionActivityCallRItem)itr.next();
                    if (
                        contact.name != null
                        && contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same name-or-number scheme as type 0, for ContactEntryLong items in allContacts.
            case 13: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ContactEntryLong contact =
                            (ContactEntryLong)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same as type 3, but TextPair is matched on key, which must be non-null.
            case 14: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    TextPair contact =
                        (TextPair)itr.next();
                    // Only the key is tested, lowercased like the query, so the other half of the
                    // pair never affects matching. An empty query keeps every pair, and the result
                    // is stored in allContacts.
                    if (
                        contact.key.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same as type 11 for ContactSelectionActivityMessageItem items: items with null names
            // are dropped and the rest are matched by name only.
            case 15: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    ContactSelectionActivityMessageItem contact =
                        (ContactSelectionActivityMessageItem)itr.next();
                    if (
                        contact.name != null
                        && contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Same as type 11 for ContactSelectionActivityMessageRItem items, with the result
            // going to allContacts.
            case 16: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.List filteredList =
                    new java.util.ArrayList();
                java.util.List contacts =
                    ((ContactAdapter)source)
                        .displayedContacts;
                java.util.Iterator itr =
                    contacts.iterator();
                while (itr.hasNext()) {
                    ContactSelectionActivityMessageRItem contact =
                        (ContactSelectionActivityMessageRItem)itr.next();
                    if (
                        contact.name != null
                        && contact.name.toLowerCase().contains(query)
                    ) {
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            // Cursor-based suggestion lookup instead of list filtering. The result is a Cursor, or
            // a null value with count zero when the anchor is hidden, the host returns null, or
            // the query fails.
            case 17: {
                // source must implement SuggestionsSource and also be a SuggestionsHost; the host
                // supplies the anchor view, the query arguments and the query itself.
                SuggestionsHost host =
                    (SuggestionsHost)(SuggestionsSource)source;
                // Stays null unless a query runs and succeeds, and that null is what selects the
                // empty result below.
                android.database.Cursor cursor = null;
                android.view.View anchorView = host.anchorView;
                // The text goes to the host with its case kept, unlike the lowercased list
                // queries.
                String query =
                    constraint == null
                    ? ""
                    : constraint.toString();
                // Suggestions are only queried while the anchor view is shown.
                if (
                    anchorView.getVisibility() != View.VISIBLE
                    || anchorView.getWindowVisibility() != View.VISIBLE
                ) {
                } else {
                    // Only a RuntimeException from the host query or from the cursor is caught. It
                    // is logged and turned into an empty result, so the filter pass still
                    // completes.
                    try {
                        android.database.Cursor result;
                        // host.query may return null, which also leads to the empty result.
                        cursor = host.query(host.queryArgs, query);
                        if (
                            cursor != null
                        ) {
                            result = cursor;
                            // The count is discarded. Calling getCount here makes a lazily filled
                            // cursor, such as SQLiteCursor, run its query on this worker thread
                            // rather than later on the UI thread.
                            result.getCount();
                        }
                    } catch (RuntimeException e) {
                        Log.w(
                            "SuggestionsAdapter",
                            "Search suggestions query threw an exception.",
                            e
                        );
                        // If getCount threw after query returned a cursor, that cursor is closed
                        // so its resources are released. If query itself threw, cursor is still
                        // null and nothing needs closing.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = null;
                    }
                }
                // When there is a cursor, count is its row count and values carries the cursor
                // itself on to publishResults.
                FilterResults results = new FilterResults();
                if (cursor != null) {
                    results.count = cursor.getCount();
                    results.values = cursor;
                } else {
                    results.count = 0;
                    results.values = null;
                }
                return results;
            }
            case 18: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ImageEntry contact =
                            (ImageEntry)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            case 19: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        DocumentEntry contact =
                            (DocumentEntry)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
            default: {
                String query =
                    constraint.toString().toLowerCase();
                java.util.ArrayList filteredList =
                    new java.util.ArrayList();
                if (query.isEmpty()) {
                    filteredList.addAll(
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts
                    );
                } else {
                    java.util.ArrayList list =
                        (java.util.ArrayList)((ContactAdapter)source)
                            .allContacts;
                    int size = list.size();
                    int i = 0;
                    while (
                        i < size
                    ) {
                        ChannelEntry contact =
                            (ChannelEntry)list.get(i);
                        i ++;
                        String contactName =
                            contact.name.toLowerCase();
                        if (!contactName.contains(query)) {
                            String contactNumber =
                                contact.number;
                            if (
                                !contactNumber.contains(
                                    query
                                )
                            ) continue;
                        }
                        filteredList.add(contact);
                    }
                }
                android.widget.Filter.FilterResults results =
                    new android.widget.Filter.FilterResults();
                results.values = filteredList;
                return results;
            }
        }
    }

    /**
     * Runs on the UI thread with the result of performFiltering. List types replace a whole
     * adapter list with the new list object and then call notifyDataSetChanged, so the previous
     * filtered list is discarded rather than edited.
     */
    @Override
    public final void publishResults(CharSequence constraint, FilterResults filterResults) {
        switch (filterType) {
            // Types 0, 1, 2, 5 to 10, 13, 18, 19 and the default all store their matches in
            // displayedContacts, which leaves allContacts as the full list that the next query
            // reads.
            case 0: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 1: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 2: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            // The name-only types 3, 4, 11, 12, 14, 15 and 16 write allContacts instead, because
            // their performFiltering reads displayedContacts. Writing the same list they read
            // would make each query filter only the previous result.
            case 3: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 4: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 5: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 6: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 7: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 8: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 9: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 10: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            // BookEntry matches land in allContacts, matching the list type 11 does not read.
            case 11: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 12: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 13: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 14: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 15: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 16: {
                ((ContactAdapter)source).allContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            // Type 17 adopts a cursor only when the lookup produced one that differs from the
            // current one. A null result, from a hidden anchor or a failed query, keeps the
            // current suggestions on screen.
            case 17: {
                SuggestionsSource suggestions =
                    (SuggestionsSource)source;
                android.database.Cursor oldCursor =
                    suggestions.cursor;
                // The comparison is by reference, so a host that returns the same cursor object
                // again triggers no changeCursor call.
                if (filterResults.values != null && filterResults.values != oldCursor) {
                    android.database.Cursor cursor =
                        (android.database.Cursor)filterResults.values;
                    suggestions.changeCursor(cursor);
                }
                return;
            }
            case 18: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            case 19: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
            // Pairs with the ChannelEntry filtering in the default branch of performFiltering and,
            // like type 0, fills displayedContacts.
            default: {
                ((ContactAdapter)source).displayedContacts =
                    (java.util.List)filterResults.values;
                ((ContactAdapter)source).notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Turns a chosen result item into text. Only type 17 needs special handling, because its
     * results are cursor rows rather than list items.
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        switch (filterType) {
            case 17: {
                android.database.Cursor cursor =
                    (android.database.Cursor)resultValue;
                // resultValue must be a Cursor; the source's convertToString decides what text the
                // row yields.
                return ((SuggestionsSource)source).convertToString(cursor);
            }
            default: {
                // Filter's default returns resultValue.toString(), or an empty string for null, so
                // list items rely on their own toString.
                return super.convertResultToString(resultValue);
            }
        }
    }
}
