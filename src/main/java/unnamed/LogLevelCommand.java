/*
 * Closed set of commands that carry log-level changes. Disable and Clear are single shared
 * instances with no data. Enable carries one level. UpdateLogLevel carries the previous and the
 * new level. The two classes with data get value equality, so two commands built from the same
 * levels compare equal and hash alike.
 */
package unnamed;

import com.onesignal.debug.LogLevel;

/**
 * The private constructor means only the nested classes below can extend this type, so code that
 * checks a command with instanceof only has these four cases to handle.
 */
public abstract class LogLevelCommand {
    private LogLevelCommand() {}

    /**
     * Has no fields, so a single shared INSTANCE is enough, and two Disable commands can be
     * compared with ==.
     */
    public static final class Disable extends LogLevelCommand {
        public static final Disable INSTANCE = new Disable();
        
        private Disable() {
            super();
        }
    }
    
    public static final class Enable extends LogLevelCommand {
        public final LogLevel logLevel;
        
        public Enable(final LogLevel logLevel) {
            super();
            this.logLevel = logLevel;
        }
        
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            // The instanceof check also returns false for null, so equals(null) is false and never
            // throws.
            if (!(o instanceof Enable)) {
                return false;
            }
            final Enable enable = (Enable)o;
            // Levels are compared by reference with ==, so two Enable commands are equal only when
            // they hold the same LogLevel object.
            return this.logLevel == enable.logLevel;
        }
        
        @Override
        public final int hashCode() {
            return this.logLevel.hashCode();
        }
        
        @Override
        public final String toString() {
            return "Enable(logLevel=" + this.logLevel + ")";
        }
    }
    
    /**
     * A single shared instance, like Disable; it inherits Object equality, so only INSTANCE equals
     * INSTANCE.
     */
    public static final class Clear extends LogLevelCommand {
        public static final Clear INSTANCE = new Clear();
        
        private Clear() {
            super();
        }
    }
    
    public static final class UpdateLogLevel extends LogLevelCommand {
        public final LogLevel newLevel;
        public final LogLevel oldLevel;
        
        public UpdateLogLevel(final LogLevel oldLevel, final LogLevel newLevel) {
            super();
            this.oldLevel = oldLevel;
            this.newLevel = newLevel;
        }
        
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UpdateLogLevel)) {
                return false;
            }
            final UpdateLogLevel updateLogLevel = (UpdateLogLevel)o;
            // Both levels must match by reference, so (A,B) and (B,A) are not equal.
            return this.oldLevel == updateLogLevel.oldLevel && this.newLevel == updateLogLevel.newLevel;
        }
        
        @Override
        public final int hashCode() {
            // The order of the levels matters here as well: with oldLevel hash 2 and newLevel hash
            // 5 this gives 2*31+5 = 67, while the swapped pair gives 5*31+2 = 157.
            return this.oldLevel.hashCode() * 31 + this.newLevel.hashCode();
        }
        
        @Override
        public final String toString() {
            return "UpdateLogLevel(oldLevel=" + this.oldLevel + ", newLevel=" + this.newLevel + ")";
        }
    }
}
