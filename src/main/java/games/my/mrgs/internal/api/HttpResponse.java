/*
 * Holds a finished response as plain values, so it stays usable after the connection is closed.
 */
package games.my.mrgs.internal.api;

/**
 * A response RestClient has read in full: code, message and body.
 */
public final class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * Any 2xx code counts: 204 is a success, 304 and 404 are not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String body() {
        return body;
    }
}
