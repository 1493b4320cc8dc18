/*
 * Adapter data observer whose type code picks the target: code 0 mirrors data validity onto a
 * SuggestionsHost and relays the notification, and any other code drives a DropDownPopup.
 */
package unnamed;

import android.database.DataSetObserver;

public final class DataSetObserverAdapter extends DataSetObserver
{
    public final int type;
    public final Object target;

    public DataSetObserverAdapter( int type, Object target )
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onChanged()
    {
        switch( type )
        {
            case 0:
                SuggestionsHost suggestion = (SuggestionsHost) target;
                suggestion.dataValid = true;
                suggestion.notifyDataSetChanged();
                return;
            default:
                DropDownPopup popup = (DropDownPopup) this.target;
                // A change refreshes the popup only if it is already showing, so data updates
                // never open a hidden popup.
                if( popup.mPopup.isShowing() )
                {
                    popup.show();
                }
        }
    }

    @Override
    public void onInvalidated()
    {
        // Invalidation clears the suggestions' valid flag before notifying, while for the popup it
        // only dismisses it.
        switch( type )
        {
            case 0:
                SuggestionsHost suggest = (SuggestionsHost) target;
                suggest.dataValid = false;
                suggest.notifyDataSetInvalidated();
                return;
            default:
                ( (DropDownPopup) target ).dismiss();
        }
    }
}
