package unnamed;

/** A sample of how long a process slept against how long it was expected to ({@link FrozenProcess}). */
public interface SleepSample {
}
