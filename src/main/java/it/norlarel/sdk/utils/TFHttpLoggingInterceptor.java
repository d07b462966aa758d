/*
 * An OkHttp interceptor that writes one log message for each request and one for each response,
 * with detail set by a level that can change at runtime. For a request, it builds the start line,
 * optional headers and an optional body in a StringBuffer, then logs it before calling
 * chain.proceed. After the response arrives, it builds the status line with elapsed time, optional
 * headers and an optional body the same way. Bodies are read only at BODY level and only when they
 * are not content-encoded. The response body is read from a clone of its buffer, so the caller can
 * still consume it.
 */
package it.norlarel.sdk.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

public final class TFHttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The level is volatile so that setLevel on one thread takes effect for requests intercepted
     * on others.
     */
    private volatile Level level = Level.NONE;

    private final Logger logger;

    public TFHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public TFHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * The logging levels available for this interceptor.
     */
    public enum Level {
        /** No logging. */
        NONE,
        /**
         * Logs request and response lines only; a body size is added when one is available.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs everything HEADERS does plus the request and response bodies, except when the body
         * is content-encoded.
         */
        BODY
    }

    /**
     * A {@link Logger} defines the behavior of formatting and displaying of logs.
     */
    public interface Logger {
        void log(String message);

        /** A {@link Logger} that sends messages to platform to log. */
        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Platform.get().log(Platform.INFO, message, null);
            }
        };
    }

    /** Change the level at which this interceptor logs. */
    public TFHttpLoggingInterceptor setLevel(Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The level is copied once so a single exchange is logged consistently even if setLevel
        // runs in the middle of it.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = (level == Level.BODY);
        // The levels nest: BODY implies headers, and BASIC gets neither headers nor bodies.
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        Connection connection = chain.connection();
        // When no connection is available, the protocol shown defaults to HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage =
                "-->REQUEST: " + request.method() + ' ' + request.url() + ' ' + protocol(protocol);
        // Without headers, the request body size goes on the start line. A content length of -1
        // shows up here as "-1-byte body".
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        StringBuffer logRequest = new StringBuffer();
        logRequest.append(requestStartMessage);

        if (logHeaders) {
            logRequest.append("\nHeaders:");
            if (hasRequestBody) {
                logRequest.append("\nContent-Type: " + requestBody.contentType());
                // A length of -1 means unknown, so the Content-Length line is left out.
                if (requestBody.contentLength() != -1) {
                    logRequest.append("\nContent-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logRequest.append("\n" + name + ": " + headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                logger.log(logRequest.toString());
            } else if (bodyEncoded(request.headers())) {
                logger.log(logRequest.toString());
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer just for logging, so writeTo runs an
                // extra time for each logged request.
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // The charset comes from the content type, falling back to UTF-8 when none is
                    // given.
                    charset = contentType.charset(UTF8);
                }

                String bufToString = buffer.readString(charset);

                // Form bodies that start with "dataValue=" get a "BODY : " label; other bodies are
                // appended raw on their own line.
                if(bufToString.startsWith("dataValue=")){
                    logRequest.append("\nBODY : " + bufToString);
                }else{
                    logRequest.append("\n"+bufToString);
                }

                logger.log(logRequest.toString());
            }
        } else {
            logger.log(logRequest.toString());
        }

        // The elapsed time covers only chain.proceed, meaning the rest of the chain and the
        // network, not the logging above.
        long startNs = System.nanoTime();
        Response response;
        response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // This assumes the response has a body object, because contentLength is called on it
        // without a null check.
        long contentLength = responseBody.contentLength();
        StringBuffer logResponse = new StringBuffer();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logResponse.append(
                "<--RESPONSE: "
                        + response.code()
                        + ' '
                        + response.message()
                        + ' '
                        + response.request().url()
                        + " ("
                        + tookMs
                        + "ms"
                        + (!logHeaders ? ", " + bodySize + " body" : "")
                        + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            logResponse.append("\nHeaders:");
            for (int i = 0, count = headers.size(); i < count; i++) {
                logResponse.append("\n" + headers.name(i) + ": " + headers.value(i));
            }

            // The body is skipped when the level is below BODY or when OkHttp reports the response
            // as having no body.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log(logResponse.toString());
            } else if (bodyEncoded(response.headers())) {
                logger.log(logResponse.toString());
            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                // A known length of zero prints no body text. An unknown length of -1 still prints
                // whatever was buffered.
                if (contentLength != 0) {
                    // Reading from a clone leaves the original buffer intact for the code that
                    // receives the response.
                    logResponse.append("\n" + buffer.clone().readString(charset));
                }

                logResponse.append("\n<-- END HTTP (" + buffer.size() + "-byte body)");

                logger.log(logResponse.toString());
            }
        } else {
            logger.log(logResponse.toString());
        }

        return response;
    }

    /**
     * Returns true for any Content-Encoding other than identity; for example, "gzip" gives true,
     * while "identity" or a missing header gives false.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private static String protocol(Protocol protocol) {
        // Any protocol other than HTTP/1.0, including HTTP/2, is printed as "HTTP/1.1".
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }
}
