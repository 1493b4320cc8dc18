package unnamed;

/**
 * The year styles of a date picker (Material's CalendarStyle): a plain year, the current year and
 * a year with a selected day.
 */
public final class YearItemStyles {
    public final ItemStyle year;
    public final ItemStyle todayYear;
    public final ItemStyle selectedYear;

    public YearItemStyles(ItemStyle year, ItemStyle todayYear, ItemStyle selectedYear) {
        this.year = year;
        this.todayYear = todayYear;
        this.selectedYear = selectedYear;
    }
}
