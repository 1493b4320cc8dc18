/*
 * Declares no members beyond those inherited from Executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {}
