// Stand-in for androidx.renderscript.RenderScript (RenderScript support mode, not served; its native kernels cannot
// run on the JVM or Robolectric). Here a RenderScript is only the context that allocations and scripts are made in:
// the scripts run as plain Java over ARGB int pixel arrays, so there is no native context to create or free.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
