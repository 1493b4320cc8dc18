/*
 * Wraps another KeyListener so that delete and forward-delete presses go first to
 * TextDeletion.handleDelete. Deletes it leaves unhandled, all other keys, and every other callback
 * go to the wrapped listener unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class DelegatingKeyListener implements KeyListener {
  public final KeyListener delegate;

  public DelegatingKeyListener(final KeyListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public final int getInputType() {
    return delegate.getInputType();
  }

  @Override
  public final boolean onKeyDown(final View view, final Editable editable, final int keyCode, final KeyEvent event) {
    final boolean handled;
    // 112 is KEYCODE_FORWARD_DEL, 67 is KEYCODE_DEL
    switch (keyCode) {
      case 112:
        // The flag is true only for forward delete.
        handled = TextDeletion.handleDelete(editable, event, true);
        break;
      case 67:
        handled = TextDeletion.handleDelete(editable, event, false);
        break;
      default:
        handled = false;
    }
    if (handled) {
      // After a handled delete, one-shot meta states such as a single shift press are cleared, the
      // way the platform listeners clear them after a keypress.
      MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
      return true;
    } else if (delegate.onKeyDown(view, editable, keyCode, event)) {
      return true;
    }
    return false;
  }

  @Override
  public final boolean onKeyUp(final View view, final Editable editable, final int keyCode, final KeyEvent event) {
    return delegate.onKeyUp(view, editable, keyCode, event);
  }

  @Override
  public final boolean onKeyOther(final View view, final Editable editable, final KeyEvent event) {
    return delegate.onKeyOther(view, editable, event);
  }

  @Override
  public final void clearMetaKeyState(final View view, final Editable editable, final int states) {
    delegate.clearMetaKeyState(view, editable, states);
  }
}
