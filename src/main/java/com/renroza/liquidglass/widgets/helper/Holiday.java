/*
 * Holds one holiday as an id, a date string and a day name. The values are set in the constructor
 * and read through getters, and nothing parses the date.
 */
package com.renroza.liquidglass.widgets.helper;

public class Holiday {

    private String date;
    private String dayName;
    private int id;

    public Holiday(int id, String date, String dayName) {
        this.id = id;
        this.date = date;
        this.dayName = dayName;
    }

    public String getDate() { return date; }

    public String getDayName() { return dayName; }

    public int getId() { return id; }
}
