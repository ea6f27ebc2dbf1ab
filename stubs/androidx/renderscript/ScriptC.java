// Stand-in for androidx.renderscript.ScriptC (RenderScript support mode, not served): the base of the compiled
// script classes (the app's app.script kernels). Here the kernels are plain Java; this base keeps the RenderScript
// they were made in and the destroy() of the real class hierarchy (from BaseObj); there is nothing native to free.
package androidx.renderscript;

public class ScriptC {

    protected final RenderScript mRS;

    protected ScriptC(RenderScript rs) {
        this.mRS = rs;
    }

    public void destroy() {
    }
}
