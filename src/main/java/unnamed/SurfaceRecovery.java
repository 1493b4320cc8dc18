package unnamed;

/** How often in a row the frame driver has reattached the wallpaper surface after a lost sync. */
public final class SurfaceRecovery {
    public int retries;
}
