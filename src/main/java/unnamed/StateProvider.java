/*
 * Contract for an object that returns its current StateValue on request.
 */
package unnamed;

public interface StateProvider
{
    StateValue getState();
}
