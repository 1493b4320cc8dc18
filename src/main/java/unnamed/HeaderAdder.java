package unnamed;

import java.util.function.Consumer;

import okhttp3.Request;

/**
 * Adds each value it is given as a header under one name to an OkHttp request (the OpenTelemetry
 * exporter's OkHttp sender, for a header with several values).
 */
public final class HeaderAdder implements Consumer {
    public final Request.Builder builder;
    public final String name;

    public HeaderAdder(Request.Builder builder, String name) {
        this.builder = builder;
        this.name = name;
    }

    @Override
    public void accept(Object value) {
        builder.addHeader(name, (String) value);
    }
}
