package unnamed;

import android.os.Handler;

public abstract class BaseHandlerController extends BaseController { 


	public final Mailbox mailbox; 

	public final Handler handler; 
	
	public final BaseActivity source;

	public final BaseActivity target;
	
	public BaseHandlerController(BaseActivity baseActivity) {
		mailbox = new Mailbox();
		// Handler() binds to the calling thread's Looper, so construction needs a thread that has
		// one.
		Handler handler = new Handler();
		source = baseActivity;
		target = baseActivity;
  		this.handler = handler;
	}
	
}
