/*
 * Puts either Scroller or OverScroller behind one fling API, picking the implementation by SDK
 * level in create. Each subclass forwards every call to the platform scroller it owns. A caller
 * starts a fling, then on each frame calls computeScrollOffset and reads getCurrX and getCurrY
 * while it returns true.
 */
package app.view.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class FlingScroller {

    /**
     * overX and overY give how far the position may travel past the min/max bounds; only the
     * OverScroller path uses them.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean computeScrollOffset();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();

    /**
     * OverScroller first appeared in Gingerbread, so older devices get the plain Scroller and lose
     * overscroll.
     */
    public static FlingScroller create(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new ScrollerImpl(context);
        } else {
            return new OverScrollerImpl(context);
        }
    }

    private static class ScrollerImpl extends FlingScroller {
        public Scroller scroller;

        public ScrollerImpl(Context context) {
            scroller = new Scroller(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            // Scroller.fling has no overscroll parameters, so overX and overY are dropped and the
            // fling stays inside the min/max bounds.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }

    /**
     * TargetApi silences lint about OverScroller, since create only builds this class on
     * Gingerbread or later.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class OverScrollerImpl extends FlingScroller {
        public OverScroller scroller;

        public OverScrollerImpl(Context context) {
            scroller = new OverScroller(context);
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }
    }

}
