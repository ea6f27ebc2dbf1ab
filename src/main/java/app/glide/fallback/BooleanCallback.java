/*
 * Declares a one-method callback that receives a result as a boxed Boolean.
 */
package app.glide.fallback;

public interface BooleanCallback {

    void onResult(Boolean success);
}
