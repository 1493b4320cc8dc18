/*
 * Forwards each keyguard lock-state change to the owning GlassWallpaperEngine by calling
 * checkKeyguard, ignoring the passed-in flag.
 */
package unnamed;

public final class KeyguardStateListener implements android.app.KeyguardManager.KeyguardLockedStateListener {
    public final GlassWallpaperEngine owner;

    public KeyguardStateListener(GlassWallpaperEngine owner) {
        this.owner = owner;
    }

    @Override
    public void onKeyguardLockedStateChanged(boolean isKeyguardLocked) {
        this.owner.checkKeyguard();
    }
}
