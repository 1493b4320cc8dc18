package unnamed;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/**
 * A suggestions list adapter that records whether its data is valid; DataSetObserverAdapter
 * (type 0) keeps the flag and the list in step with the data set. As a search view's suggestions
 * (AndroidX's SuggestionsAdapter) it queries the searchable's suggestion provider (queryArgs) while
 * its search view (anchorView) shows, and a row stands for its suggested query.
 */
public abstract class SuggestionsHost extends SuggestionsSource {
    /** At most this many suggestions are asked for. */
    public static final int QUERY_LIMIT = 50;

    public View anchorView;
    public Object queryArgs;
    public Context providerContext;

    /** Queries the searchable's suggestion provider for the text; null without a provider. */
    public Cursor query(Object searchableArgs, String text) {
        SearchableInfo searchable = (SearchableInfo) searchableArgs;
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).query("").fragment("");
        String contentPath = searchable.getSuggestPath();
        if (contentPath != null) {
            uriBuilder.appendEncodedPath(contentPath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[]{text};
        } else {
            uriBuilder.appendPath(text);
        }
        uriBuilder.appendQueryParameter("limit", String.valueOf(QUERY_LIMIT));
        return providerContext.getContentResolver().query(uriBuilder.build(), null, selection, selectionArgs, null);
    }

    /** A row's suggested query, else its data or its first text when the searchable rewrites the query from them. */
    @Override
    public CharSequence convertToString(Cursor row) {
        if (row == null) {
            return null;
        }
        String suggestedQuery = columnString(row, SearchManager.SUGGEST_COLUMN_QUERY);
        if (suggestedQuery != null) {
            return suggestedQuery;
        }
        SearchableInfo searchable = (SearchableInfo) queryArgs;
        if (searchable != null && searchable.shouldRewriteQueryFromData()) {
            String data = columnString(row, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            if (data != null) {
                return data;
            }
        }
        if (searchable != null && searchable.shouldRewriteQueryFromText()) {
            String text = columnString(row, SearchManager.SUGGEST_COLUMN_TEXT_1);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static String columnString(Cursor row, String columnName) {
        int index = row.getColumnIndex(columnName);
        if (index == -1) {
            return null;
        }
        try {
            return row.getString(index);
        } catch (Exception e) {
            return null;
        }
    }
}
