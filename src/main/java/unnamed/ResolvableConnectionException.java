package unnamed;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionResult result;

    public ResolvableConnectionException(ConnectionResult result) {
        // Precondition: the result must carry a resolution. The check rejects any other result.
        ResultUtils.check("ResolvableConnectionException can only be created with a connection result containing a resolution.", result.hasResolution());
        this.result = result;
    }
}
