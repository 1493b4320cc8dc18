/*
 * Immutable log record of a level and entry text, with value equality, hashing and a readable
 * string form.
 */
package unnamed;

import com.onesignal.debug.LogLevel;

public final class LogEvent
{
    public final LogLevel level;
    public final String entry;

    public LogEvent( LogLevel level, String entry )
    {
        // Both fields are required, and a null level or entry fails at once with
        // NullPointerException.
        if( level == null ) throw new NullPointerException();
        if( null == entry ) throw new NullPointerException();
        this.level = level;
        this.entry = entry;
    }

    @Override
    public boolean equals( Object paramObject )
    {
        if( this != paramObject )
        {
            // Two events are equal only when the level is the same enum constant and the entry
            // texts are equal.
            if( !( paramObject instanceof LogEvent ) ) return false;
            LogEvent offlineLog = (LogEvent) paramObject;
            if( level != offlineLog.level
                    || !entry.equals( offlineLog.entry ) )
                return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // The usual 31-multiplier combination: the level's hash times 31 plus the entry's hash.
        int i = level.hashCode() * 0x1f;
        return entry.hashCode() + i;
    }

    @Override
    public String toString()
    {
        return StringBuilderUtils.appendClosing( new StringBuilder( "OneSignalLogEvent(level=" ).append( level )
                .append( ", entry=" ), entry, ')' );
    }

}
