/*
 * Subclasses Gson's TypeToken so the erased List<BookmarkItem> type survives at runtime for JSON
 * parsing.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.BookmarkItem;

class BookmarkItemListTypeToken extends TypeToken<List<BookmarkItem>> {
    public BookmarkItemListTypeToken() {}
}
