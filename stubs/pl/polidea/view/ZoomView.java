// Stand-in for the polidea ZoomView library (pl.polidea.view). A FrameLayout that zooms its
// child by a two-finger pinch (zoom from 1 to maxZoom, around the pinch midpoint; moving the
// pinch also pans). It only draws the child scaled: no fling, double-tap or minimap, and the
// child's own touch coordinates are not mapped through the zoom.
package pl.polidea.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {

    private float maxZoom = 2f;
    private float zoom = 1f;
    private float offsetX, offsetY;       // where the content's (0,0) is drawn
    private boolean pinching;
    private float startDistance, startZoom;
    private float anchorX, anchorY;       // content point under the pinch midpoint

    public ZoomView(Context context) {
        super(context);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            pinching = false;
        } else if (ev.getPointerCount() >= 2) {
            float dx = ev.getX(1) - ev.getX(0), dy = ev.getY(1) - ev.getY(0);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float midX = (ev.getX(0) + ev.getX(1)) / 2, midY = (ev.getY(0) + ev.getY(1)) / 2;
            if (!pinching || startDistance < 1f) {
                if (!pinching) {
                    // The child loses this gesture to the pinch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                pinching = true;
                startDistance = distance;
                startZoom = zoom;
                anchorX = (midX - offsetX) / zoom;
                anchorY = (midY - offsetY) / zoom;
            } else {
                zoom = Math.max(1f, Math.min(maxZoom, startZoom * distance / startDistance));
                offsetX = clampOffset(midX - anchorX * zoom, getWidth());
                offsetY = clampOffset(midY - anchorY * zoom, getHeight());
                invalidate();
            }
        }
        if (!pinching) {
            super.dispatchTouchEvent(ev);
        }
        return true; // keep receiving the gesture even if the child ignores it
    }

    /** Keeps the zoomed content covering the view: offset within [size - size*zoom, 0]. */
    private float clampOffset(float offset, int size) {
        return Math.min(0f, Math.max(size * (1f - zoom), offset));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(zoom, zoom);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
