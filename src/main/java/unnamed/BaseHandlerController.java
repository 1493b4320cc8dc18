/*
 * Abstract base that stores one activity as both source and target, along with a new u instance
 * and a Handler. Construct it on a thread that has a Looper, because the no-argument Handler binds
 * to the current thread.
 */
package unnamed;

import android.os.Handler;

public abstract class BaseHandlerController extends androidx.fragment.app.FragmentContainer { 


	public final androidx.fragment.app.u mailbox; 

	public final Handler handler; 
	
	public final BaseActivity source;

	public final BaseActivity target;
	
	public BaseHandlerController(BaseActivity baseActivity) {
		mailbox = new androidx.fragment.app.u();
		Handler handler = new Handler();
		source = baseActivity;
		target = baseActivity;
  		this.handler = handler;
	}
	
}
