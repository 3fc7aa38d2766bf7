/*
 * A camera preview SurfaceView that sizes itself from the camera frame size. setCameraSize fixes
 * the surface buffer to the camera size and asks for a new layout. onMeasure then fills the parent
 * along one axis, derives the other axis from the camera dimensions and passes it through
 * ScreenUtils.speicalDeviceScale. Until a camera size is set, the view simply takes the parent's
 * size.
 */
package com.pelnonor.sing.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class AutoFitSurfaceView extends SurfaceView {

    private long lastTouchTime;

    protected float aspectRatio;
    private final String logTag = AutoFitSurfaceView.class.getSimpleName() + "CameraManagerXYZ";

    private float scale = 1.0f;

    private TouchListener touchListener;

    private int cameraWidth = 0;
    private int cameraHeight = 0;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs );
    }

    public interface TouchListener {
        void onTap();
        void onZoom(float newScale);
        void onPan(float deltaX, float deltaY);
    }

    private void logLayoutParams() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();

        Log.d(logTag, "outputLayoutParams:" + lp.width + "/" + lp.height + "/" + lp.leftMargin + "/" + lp.rightMargin);
    }

    public void setAspectRatio(int width, int height) {
        Log.d(logTag, "setSurfaceView:setAspectRatio(" + width + ", " + height + ")");

        // Non-positive sizes are ignored, which also keeps the division below from using a zero
        // height.
        if (width <= 0 || height <= 0) {
            return;
        }
        this.aspectRatio = (float) width / height;
        requestLayout();
    }

    public void setCameraSize(int width, int height) {
        Log.d(logTag, "setCameraWidthHeight(" + width + ", " + height + ")");

        this.cameraWidth = width;
        this.cameraHeight = height;

        // Fixing the holder size makes the surface buffer match the camera frames, whatever the
        // view's on-screen size.
        getHolder().setFixedSize(this.cameraWidth, this.cameraHeight);
        requestLayout();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        Log.d(logTag, "onMeasure(Surface" + parentWidth + ", " + parentHeight + "):(Camera" + this.cameraWidth + ", " + this.cameraHeight + ")");

        // Zero means setCameraSize has not been called yet; this check also prevents the divisions
        // below from dividing by zero.
        if (0 == this.cameraWidth || 0 == this.cameraHeight) {
            setMeasuredDimension(parentWidth, parentHeight);
            return;
        }

        // Compares the two aspect ratios in float so integer division does not flatten them.
        // Example: a 1920x1080 parent (1.78) against a 640x480 camera (1.33) takes this branch,
        // giving w=1920 and h=1920*480/640=1440.
        if ((parentWidth * 1.0f / parentHeight) > (this.cameraWidth * 1.0f / this.cameraHeight)) {
            int w,h;

            w = parentWidth;
            // The multiplication comes before the division, so the integer result truncates only
            // once.
            h = parentWidth * this.cameraHeight / this.cameraWidth;
            Log.d(logTag, "onMeasure1(Surface:" + parentWidth + ", " + parentHeight + "):(Camera" + this.cameraWidth + ", " + this.cameraHeight + ")(Set" + w + ", " + h + ")");

            h = ScreenUtils.speicalDeviceScale(h);

            setMeasuredDimension(w, h);

        } else {
            int w,h;

            h = parentHeight;
            // Example: a 1080x1080 parent (1.0) against a 640x480 camera (1.33) lands here,
            // giving h=1080 and w=1080*640/480=1440 before the device scaling.
            w = parentHeight * this.cameraWidth / this.cameraHeight;
            w = ScreenUtils.speicalDeviceScale(w);
            Log.d(logTag, "onMeasure2(Surface:" + parentWidth + ", " + parentHeight + "):(Camera" + this.cameraWidth + ", " + this.cameraHeight + ")(Set" + w + ", " + h + ")");

            setMeasuredDimension(w, h);
        }
    }

    private void handleTouch(MotionEvent event) {

    }

    /**
     * This takes a TouchListener, so it overloads View.setOnTouchListener rather than overriding
     * it, and it only stores the listener.
     */
    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }
}
