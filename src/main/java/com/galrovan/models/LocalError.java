package com.galrovan.models;

/**
 * A request that failed before a server reply could be read: no connection, an HTTP error status
 * or a body that is not the expected JSON. Failures the server reports itself arrive as a parsed
 * reply with success false instead.
 */
public class LocalError {

    public String errorMessage;

    public LocalError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
