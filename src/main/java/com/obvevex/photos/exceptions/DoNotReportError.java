package com.obvevex.photos.exceptions;

/**
 * An expected error (e.g. no write access) that is shown to the user but not reported as a crash.
 */
public class DoNotReportError extends Exception {
    public DoNotReportError(String message) {
        super(message);
    }
}
