/*
 * Callback told when a pair of strings is added or removed.
 */
package unnamed;

public interface StringPairListener {
    void onPairAdded(String packageName, String noCharacterModel);
    void onPairRemoved(String packageName, String noCharacterModel);
}
