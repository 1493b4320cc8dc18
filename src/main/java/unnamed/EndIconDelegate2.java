/*
 * Abstract base made of two public mutable fields, enabled and tag, and nothing but abstract
 * single-letter methods. Subclasses supply every behaviour, from returning a View, menu builder,
 * inflater and text to accepting views, ints and text.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class EndIconDelegate2 {
  public boolean enabled;
  public Object tag;

  public abstract void a();

  public abstract View b();

  public abstract AppCompatMenuBuilder c();

  public abstract MenuInflater d();

  public abstract CharSequence e();

  public abstract CharSequence f();

  public abstract void g();

  public abstract boolean h();

  public abstract void j(View view);

  public abstract void k(int value);

  public abstract void l(CharSequence value);

  public abstract void m(int resId);

  public abstract void n(CharSequence value);

  public abstract void o(boolean z);
}
