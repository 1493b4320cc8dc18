/*
 * Filter that declines every exception and accepts only results whose status is 3, 4 or 5, handing
 * their value to the sender.
 */
package unnamed;

public final class StatusCallback implements ResultFilter {
    public final Sender sender;

    public StatusCallback(Sender sender) {
        this.sender = sender;
    }

    @Override
    public final boolean acceptsError(Exception exception) {
        return false;
    }

    @Override
    public final boolean acceptsResponse(Result result) {
        int status = result.status;
        if (status != 3 && status != 4 && status != 5) {
            return false;
        }
        this.sender.deliver(result.value);
        return true;
    }
}
