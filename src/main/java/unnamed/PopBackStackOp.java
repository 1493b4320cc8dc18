/*
 * Implements popTransactions for a stored back-stack id. With a negative id and a primary
 * navigation fragment present, that fragment's child manager pops first, and a successful pop
 * returns false. Otherwise the id, both lists and flag 1 go to manager.P.
 */
package unnamed;

import java.util.ArrayList;

public final class PopBackStackOp implements BackStackOpGenerator {
    public final androidx.fragment.app.u manager;
    public final int backStackId;

    public PopBackStackOp(androidx.fragment.app.u manager, int targetStackId) {
        this.manager = manager;
        this.backStackId = targetStackId;
    }

    @Override
    public final boolean popTransactions(ArrayList arrayList, ArrayList arrayList2) {
        androidx.fragment.app.u manager = this.manager;
        androidx.fragment.app.Fragment parent = manager.getPrimaryNavigationFragment();
        int backStackId = this.backStackId;
        if (parent != null && backStackId < 0) {
            if (parent.getChildFragmentManager().popBackStackImmediate()) {
                return false;
            }
        }
        
        return manager.P(arrayList, arrayList2, backStackId, 1);
    }
}
