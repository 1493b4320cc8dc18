package unnamed;

/** A step run over a range of an animation: started, applied, cancelled. */
public abstract class RangeFactory {
    public abstract void start();

    public abstract void apply();

    public abstract void cancel();
}
