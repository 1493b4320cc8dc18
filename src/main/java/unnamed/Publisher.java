package unnamed;

/** Something that listeners register with ({@link ListenerRegistration}). */
public interface Publisher {
    void addListener(Listener listener);
}
