/*
 * An ActionMode that works through an ActionBarContextView. Title, subtitle, title-optional state
 * and the custom view are written to that view and read back from it, while menu events from the
 * MenuBuilder go to the ActionMode.Callback. The fields are assigned from outside, so contextView,
 * callback, context and menu must be set before the mode is used.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ContextActionMode extends ActionMode implements MenuBuilder.Callback {
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public WeakReference customViewRef;
    public boolean finished;
    public Context context;
    public MenuBuilder menu;

    public void finish() {
        // The finished flag turns repeat calls into no-ops, so onDestroyActionMode reaches the
        // callback at most once.
        if (!finished) {
            finished = true;
            callback.onDestroyActionMode(this);
        }
    }

    public View getCustomView() {
        Reference reference = customViewRef;
        // The custom view is held weakly, so this returns null both when no view was set and when
        // the view has been collected.
        if (reference != null) {
            return (View) reference.get();
        }
        return null;
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(contextView.getContext());
    }

    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    public void onMenuModeChange(MenuBuilder menu) {
        // The prepare step runs again before the overflow menu opens, which lets the callback
        // update items for the new mode first.
        invalidate();
        contextView.showOverflowMenu();
    }

    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Passing null also clears the reference, so getCustomView returns null afterwards.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    public void setSubtitle(int resId) {
        // Resource ids are resolved through the stored context, which must not be null.
        setSubtitle(context.getString(resId));
    }

    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    public void setTitleOptional(boolean titleOptional) {
        setTitleOptionalHint(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }
}
