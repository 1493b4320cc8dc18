package unnamed;

/** A response with its status code and value ({@link ResultFilter}, {@link StatusCallback}). */
public final class Result {
    public final int status;
    public final Object value;

    public Result(int status, Object value) {
        this.status = status;
        this.value = value;
    }
}
