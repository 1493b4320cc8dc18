package unnamed;

public abstract class ShapeDefaults {
    public static final k84 defaultCorners;

    static {
        // One om3 of 50 is shared by all four corners.
        om3 cornerSize = new om3(50.0F);
        defaultCorners = new k84(cornerSize, cornerSize, cornerSize, cornerSize);
    }
}
