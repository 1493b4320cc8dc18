package com.renroza.liquidglass.widgets.activities;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.BookmarkItem;

// Gson type token for a list of saved items.
class ItemListTypeTokenTwo extends TypeToken<List<BookmarkItem>> {
    /**
     * Subclassing keeps List<BookmarkItem> in the superclass signature, where TypeToken reads it.
     */
    public ItemListTypeTokenTwo() {}
}
