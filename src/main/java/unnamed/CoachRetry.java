package unnamed;

/**
 * Steps of the first-widget coach for one session: kind 0 is the first target scan and kind 1 a
 * rescan 200 ms later (both on FirstWidgetCoach.scheduler); kind 2 runs on the main thread when
 * widgets are visible but none could be picked, and shows the coach without a ring.
 */
public final class CoachRetry implements Runnable {
    public final CoachSession session;
    public final int kind;

    public CoachRetry(CoachSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                FirstWidgetCoach.showCoachMark(session, null);
                return;
            default:
                FirstWidgetCoach.checkCoachTarget(session);
        }
    }
}
