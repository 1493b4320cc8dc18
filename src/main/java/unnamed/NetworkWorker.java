package unnamed;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends requests over HTTP, parses the answers and stores cacheable ones in the queue's cache.
 * A timeout is retried as the request's retry policy allows; a status outside 2xx is an error
 * that carries the server's answer.
 */
public class NetworkWorker extends Thread {
    private static final String[] METHOD_NAMES =
            {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    public volatile boolean quit;
    private final RequestQueue queue;

    public NetworkWorker(RequestQueue queue) {
        super("request-network");
        this.queue = queue;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            Request request;
            try {
                request = queue.networkQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            if (request.isCanceled()) {
                request.finish();
                continue;
            }
            Outcome outcome;
            try {
                NetworkResponse response = perform(request);
                outcome = request.parseNetworkResponse(response);
                if (outcome.error == null && request.shouldCache() && outcome.provider != null) {
                    queue.cache.put(request.getCacheKey(), outcome.provider);
                }
            } catch (VolleyError error) {
                outcome = new Outcome(error);
            } catch (RuntimeException e) {
                outcome = new Outcome(new VolleyError(e));
            }
            queue.deliver(request, outcome);
        }
    }

    private static NetworkResponse perform(Request request) throws VolleyError {
        long start = SystemClock.elapsedRealtime();
        while (true) {
            TimeoutRetryPolicy policy = request.getRetryPolicy();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                int timeout = policy.getCurrentTimeout();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                int method = request.getMethod();
                connection.setRequestMethod(method >= 0 && method < METHOD_NAMES.length
                        ? METHOD_NAMES[method] : "GET");
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                if (status == -1) {
                    throw new IOException("No valid response code");
                }
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    if (field.getKey() != null && !field.getValue().isEmpty()) {
                        headers.put(field.getKey(), field.getValue().get(0));
                    }
                }
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] data = in == null ? new byte[0] : readAll(in);
                NetworkResponse response = new NetworkResponse(status, data, headers,
                        status == HttpURLConnection.HTTP_NOT_MODIFIED,
                        SystemClock.elapsedRealtime() - start);
                if (status < 200 || status > 299) {
                    throw new VolleyError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                policy.retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
