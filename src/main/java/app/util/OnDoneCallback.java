/*
 * Callback interface with one method that takes no arguments and returns nothing, so a lambda can
 * implement it.
 */
package app.util;

public interface OnDoneCallback {
    void done();
}
