package unnamed;

/**
 * What a rest scan knows of one glass panel: its widget, the widget's rect on the screen, the
 * wallpaper offset and launcher scroll it is stamped at (-1 when none), and the provider label the
 * scan looks up (null until then).
 */
public final class PanelInfo {
    public final int widgetId;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final float stampOffset;
    public final int stampScroll;
    public String label;

    public PanelInfo(int widgetId, int left, int top, int width, int height, float stampOffset, int stampScroll) {
        this.widgetId = widgetId;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.stampOffset = stampOffset;
        this.stampScroll = stampScroll;
    }
}
