/*
 * Watches a fragment manager until a fragment of type g is attached. It then passes itself to the
 * manager's d0 and calls proceed on the stored runner. Attachments of any other fragment type are
 * ignored.
 */
package unnamed;

public final class FragmentCallbackRegistrar extends FragmentLifecycleWatcher {

    public final ConsentRunner callback;
    public final androidx.fragment.app.u fragmentManager;

    public FragmentCallbackRegistrar(androidx.fragment.app.u uVar, ConsentRunner consentRunner) {
        super();
        this.fragmentManager = uVar;
        this.callback = consentRunner;
    }

    @Override
    public final void onFragmentAttached(androidx.fragment.app.u uVar, androidx.fragment.app.Fragment mVar) {
        // Stop listening and continue once the awaited fragment type is attached
        if (mVar instanceof androidx.fragment.app.g) {
            // d0 runs before proceed, so the runner continues only after this watcher has been
            // handed back to the manager.
            this.fragmentManager.d0(this);
            this.callback.proceed();
        }
    }
}
