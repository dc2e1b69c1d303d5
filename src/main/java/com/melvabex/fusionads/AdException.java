package com.melvabex.fusionads;

/**
 * A failed ad load. errorCode: 10000 no network, 20000 page policy missing or disabled, 30000 the
 * ad SDK answered with an error or nothing; 0 when no code was given.
 */
public class AdException extends Exception {
    public int errorCode;

    public AdException(String message) {
        super(message);
    }

    public AdException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
