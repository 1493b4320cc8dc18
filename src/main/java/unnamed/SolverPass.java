package unnamed;

/**
 * The linear system that the ConstraintLayout solver solves (its LinearSystem), as the rows and
 * variables of one pass see it.
 */
public class SolverPass {
}
