// Stand-in for Fast Android Networking (not served by the registries): a failed request.
package com.androidnetworking.error;

/**
 * Carries only a message, unlike the library's, which also gives an error code, body and detail.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
