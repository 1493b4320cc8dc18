package unnamed;

import java.util.ArrayList;

/**
 * A pending back-stack operation of a FragmentManager (its OpGenerator): it adds the records to
 * run to the first list and, for each, whether it is a pop to the second, and says whether it
 * added any.
 */
public interface BackStackOpGenerator {
    boolean popTransactions(ArrayList records, ArrayList isRecordPop);
}
