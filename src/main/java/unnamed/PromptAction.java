package unnamed;

/**
 * The answer of the notification permission pre-prompt (a PermissionCallback).
 */
public interface PromptAction extends PermissionCallback {
}
