/*
 * Forwards each applyValue call, with its int and float, to ProgressBar2.access$1201 for the
 * progress bar given at construction.
 */
package unnamed;

public final class ProgressObserver extends ChoreographerHolder {
    public final ProgressBar2 host;

    public ProgressObserver(ProgressBar2 progressBar2) {
        super(progressBar2);
        this.host = progressBar2;
    }

    @Override
    public final void applyValue(int i, float f) {
        ProgressBar2.access$1201(this.host, i, f);
    }
}
