package com.renroza.liquidglass.widgets.helper;

public class TodoItem {
    private int id;

    private String text;
    private boolean isChecked;
    private int widgetId;

    /**
     * Items built with this constructor belong to widget 0.
     */
    public TodoItem(String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.widgetId = 0;
    }

    public TodoItem(String text, boolean isChecked, int widgetId) {
        this.text = text;
        this.isChecked = isChecked;
        this.widgetId = widgetId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
}
