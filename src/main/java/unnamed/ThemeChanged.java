package unnamed;

/** A change of theme to be told to those that follow it. */
public abstract class ThemeChanged {
    public abstract void dispatch();
}
