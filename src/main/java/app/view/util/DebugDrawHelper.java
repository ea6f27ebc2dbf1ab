/*
 * Draws debug marker dots on a Canvas and converts Rect and RectF values to and from four-float
 * arrays in left, top, right, bottom order. The paints and dotRadius are shared static state
 * created lazily by initPaints. drawMarkers calls initPaints before drawing, but drawDot uses
 * whitePaint directly, so it needs initPaints to have run first.
 */
package app.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class DebugDrawHelper {

    public static Paint whitePaint;
    public static Paint bluePaint;
    public static Paint yellowPaint;
    public static Paint redPaint;
    public static final float[] matrixValues = new float[9];
    public static int dotRadius = 0;

    public static void initPaints(Context context) {
        // Only bluePaint is checked, so all four paints and dotRadius are created together on the
        // first call and reused afterwards.
        if (bluePaint == null) {
            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            bluePaint = new Paint();
            bluePaint.setColor(Color.BLUE);
            yellowPaint = new Paint();
            yellowPaint.setColor(Color.YELLOW);
            redPaint = new Paint();
            redPaint.setColor(Color.RED);

            // Four density-independent pixels, truncated to whole pixels; for example, a density
            // of 2.0 gives 8.
            dotRadius = (int) (4 * context.getResources().getDisplayMetrics().density);
        }
    }

    public static void drawDot(Canvas canvas, float x, float y, int radius, Paint color) {
        canvas.drawCircle(x, y, radius, whitePaint);
        // Integer division halves the radius, so radius 8 draws a colored center of 4 inside a
        // white disc of 8.
        canvas.drawCircle(x, y, radius / 2, color);
    }

    public static void drawMarkers(Canvas canvas, Context context, float x1, float y1, float x2, float y2, float scale) {
        initPaints(context);
        // Scales the base radius; for example, dotRadius 8 at scale 1.5 gives 12.
        int radius = (int) (dotRadius * scale);
        drawDot(canvas, x1, y1, radius, bluePaint);
        // The red dot marks the canvas origin under the current transform.
        drawDot(canvas, 0, 0, radius, redPaint);
        drawDot(canvas, x2, y2, radius, yellowPaint);
    }

    public static void setRect(Rect rect, float left, float top, float right, float bottom) {
        rect.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    public static void setRect(Rect rect, float[] a) {
        // The array needs at least four elements.
        setRect(rect, a[0], a[1], a[2], a[3]);
    }

    public static void setRectF(RectF rectF, float left, float top, float right, float bottom) {
        // Each value is rounded to a whole number even though RectF stores floats; for example,
        // 1.5 becomes 2.0.
        rectF.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    public static void setRectF(RectF rectF, float[] a) {
        setRectF(rectF, a[0], a[1], a[2], a[3]);
    }

    public static void copyRectToArray(float[] a, Rect rect) {
        a[0] = rect.left;
        a[1] = rect.top;
        a[2] = rect.right;
        a[3] = rect.bottom;
    }

    public static void copyRectFToArray(float[] a, RectF rect) {
        a[0] = rect.left;
        a[1] = rect.top;
        a[2] = rect.right;
        a[3] = rect.bottom;
    }


}
