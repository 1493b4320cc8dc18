/*
 * Holds one shared DefaultInstances and one shared DefaultInstancesRegistry, both created when the
 * class loads.
 */
package unnamed;

public final class DefaultInstances {

    public static final DefaultInstances instance = new DefaultInstances();

    public static final DefaultInstancesRegistry registry = new DefaultInstancesRegistry();
}
