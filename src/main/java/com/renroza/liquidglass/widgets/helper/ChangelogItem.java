/*
 * Mutable holder for one changelog entry: a version label, a date string and a list of change
 * lines, each stored and returned unchanged with no parsing.
 */
package com.renroza.liquidglass.widgets.helper;

import java.util.List;

public class ChangelogItem {
    private String version;
    private String date;
    private List<String> changes;

    public List<String> getChanges() { return changes; }
    public String getDate() { return date; }
    public String getVersion() { return version; }
    public void setChanges(List<String> changes) { this.changes = changes; }
    public void setDate(String date) { this.date = date; }
    public void setVersion(String version) { this.version = version; }
}
