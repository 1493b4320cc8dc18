package unnamed;

/**
 * The platform autofill manager as Compose wraps it (PlatformAutofillManager).
 */
public interface AutofillNotifier {
}
