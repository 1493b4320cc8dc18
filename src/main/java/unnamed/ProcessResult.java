package unnamed;

/**
 * What one rule gave for a value (a value it produced, or nothing when it did not accept it);
 * rules' results are gathered in arrays with one slot per rule.
 */
public abstract class ProcessResult {
}
