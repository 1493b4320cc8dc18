package unnamed;

/**
 * Autofill support of a composition's host view (Compose AutofillManager).
 */
public abstract class BaseAutofillHandler {
}
