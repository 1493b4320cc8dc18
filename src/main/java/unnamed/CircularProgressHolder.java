/*
 * Holds one Material progress indicator in a final field for other code to read.
 */
package unnamed;

import com.google.android.material.progressindicator.BaseProgressIndicator;

public final class CircularProgressHolder {
    public final BaseProgressIndicator wrapped;
    public CircularProgressHolder(BaseProgressIndicator wrapped) { this.wrapped = wrapped; }
}
