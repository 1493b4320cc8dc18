package unnamed;

/** A text foreground style: its packed colour (b), its brush (n) and its alpha (q). */
public interface ComposeTextForegroundStyle {
    long b();

    ForegroundBrush n();

    float q();
}
