/*
 * Mutable holder that pairs a changelog title with its entries; the setters store the given list
 * as is, without validation.
 */
package com.renroza.liquidglass.widgets.helper;

import java.util.List;

public class ChangelogData {
    private String title;
    private List<ChangelogItem> items;

    public List<ChangelogItem> getItems() { return items; }
    public String getTitle() { return title; }
    public void setItems(List<ChangelogItem> items) { this.items = items; }
    public void setTitle(String title) { this.title = title; }
}
