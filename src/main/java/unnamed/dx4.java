package unnamed;

/** A text foreground style: its packed colour (b), its brush (n) and its alpha (q). */
public interface dx4 {
    long b();

    xp5 n();

    float q();
}
