/*
 * Parcelable holding one Token, exposed through getToken as a BaseToken; its CREATOR is a
 * ParcelCreator built with argument 28.
 */
package unnamed;

import android.os.Parcelable;

public final class ParcelableResult extends AbstractParcelable {
    public static final Parcelable.Creator<ParcelableResult> CREATOR = new ParcelCreator(28);
    public final Token token;

    public ParcelableResult(Token token) {
        this.token = token;
    }

    @Override
    public final BaseToken getToken() {
        return this.token;
    }
}
