/*
 * Callback whose constructor decides its role. Built with a WeatherConfigActivity, it handles the
 * result of a location task and uses the request time to let the activity's location input drop
 * results it no longer accepts. Built with a TransportContext, it is a database function that
 * records the next request time for that backend and priority.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

public final class WeatherLocationCallback implements ApplyFunction, OnSuccessListener<Object>, OnFailureListener
{
    public final long requestMs;
    public final Object target;

    public WeatherLocationCallback( WeatherConfigActivity activity, long requestMs )
    {
        this.target = activity;
        this.requestMs = requestMs;
    }

    public WeatherLocationCallback( long requestMs, TransportContext uploader )
    {
        this.requestMs = requestMs;
        this.target = uploader;
    }

    @Override
    public void onSuccess( Object res )
    {
        WeatherConfigActivity activity = (WeatherConfigActivity) target;
        long requestMs = this.requestMs;
        final Location location = (Location) res;



        // A result for a request that the input no longer accepts is dropped with no change to the
        // screen.
        if( !activity.locationInput.acceptsCoordinateResult( requestMs ) )
        {
            return;
        }
        WeatherLocationInput locationInput = activity.locationInput;
        if( location != null )
        {
            try
            {
                // The coordinates get the current-location label, the progress bar is hidden, and
                // further work for this location goes to the activity's executor.
                locationInput.setLocation( WeatherLocationChoice.coordinates( location.getLatitude(),
                        location.getLongitude(), activity.getString( R.string.weather_current_location ) ) );
                activity.progressBar.setVisibility( View.GONE );
                activity.executor.execute( new TaskRunner2( 29, activity, location ) );
            }
            catch( IllegalArgumentException throwable )
            {
                // An IllegalArgumentException inside the block is reported as an unavailable
                // location, the same outcome as a null location or a failed task.
                activity.locationInput.coordinateRequestFailed( requestMs, activity.getString( R.string.weather_location_unavailable ) );
                return;
            }
        }
        else
        {
            String s = activity.getString( R.string.weather_location_unavailable );
            locationInput.coordinateRequestFailed( requestMs, s );
        }
    }

    @Override
    public void onFailure( Exception exception )
    {

        WeatherConfigActivity activity = (WeatherConfigActivity) target;

        activity.locationInput.coordinateRequestFailed( requestMs, activity.getString( R.string.weather_location_unavailable ) );
    }

    @Override
    public Object apply( Object input )
    {
        // This works only for an instance built with a TransportContext, and the input must be an
        // open SQLiteDatabase.
        SQLiteDatabase database = (SQLiteDatabase) input;

        TransportContext context = (TransportContext) target;
        final ContentValues contentValues = new ContentValues();
        contentValues.put( "next_request_ms", requestMs );
        // Priority is stored as its PriorityMapping integer, so the same conversion is used in
        // both the selection and the insert.
        String[] selectionArgs = { context.getBackendName(), String.valueOf( PriorityMapping.toInt( context.getPriority() ) ) };
        int updated = database.update( "transport_contexts", contentValues, "backend_name = ? and priority = ?",
                selectionArgs );
        // This is an upsert: the row matching backend name and priority is updated, and a new row
        // with both key columns added is inserted only when no row changed.
        if( updated < 1 )
        {
            contentValues.put( "backend_name", context.getBackendName() );
            contentValues.put( "priority", PriorityMapping.toInt( context.getPriority() ) );
            database.insert( "transport_contexts", null, contentValues );
        }

        return null;
    }
}
