package unnamed;

/**
 * Settings of the coroutine semaphores: how many waiting acquirers one segment of a semaphore's
 * waiting queue holds (system property kotlinx.coroutines.semaphore.segmentSize, 16 by default).
 */
public final class Semaphores {
    public static final int SEGMENT_SIZE = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16);

    private Semaphores() {
    }
}
