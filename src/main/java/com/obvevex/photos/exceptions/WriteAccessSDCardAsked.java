package com.obvevex.photos.exceptions;

/**
 * Thrown when the write access to the SD card had to be asked for (the permission prompt was shown): the current
 * action stops.
 */
public class WriteAccessSDCardAsked extends DoNotReportError {
    public WriteAccessSDCardAsked(String message) {
        super(message);
    }
}
