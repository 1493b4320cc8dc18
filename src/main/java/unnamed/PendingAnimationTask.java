package unnamed;

/** A step that an animation drawable runs once its composition is loaded (play, resume). */
public interface PendingAnimationTask {
    void run();
}
