package unnamed;

/**
 * A property reference that can give its reflected form.
 */
public interface PropertyReference {
    KPropertyReflection getReflection();
}
