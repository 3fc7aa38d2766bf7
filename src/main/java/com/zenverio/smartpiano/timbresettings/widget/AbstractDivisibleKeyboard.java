/*
 * Lets the user drag a vertical divider across a drawn piano keyboard to pick a split key, and
 * keeps the device's split point in step with it. Subclasses inflate the views, fill keyboard and
 * keyboardDivider, register this object as the divider's touch listener, and place their own masks
 * in layoutMask. Each layout pass reads the stored split note from MidiMessenger and, after a
 * short delay, converts it to a key index and an x position from Keyboard. Dragging moves the
 * divider, picks the nearest key and sends its note, and lifting the finger snaps the divider onto
 * that key's stored position.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenverio.smartpiano.timbresettings.MidiMessenger;
import com.zenverio.smartpiano.timbresettings.PianoInfoMgr;

/**
 * Abstract DivisibleKeyboard
 *
 */
public abstract class AbstractDivisibleKeyboard extends RelativeLayout implements View.OnTouchListener {

    /**
     * Minimum distance kept between the divider center and either edge while dragging; this class
     * does not assign it, so it stays 0 and the center is only held inside 0..getWidth().
     */
    private float edgeMargin;

    /**
     * Screen x of the last handled touch. Raw coordinates are used because the divider moves under
     * the finger, so its local x would shift with every layout.
     */
    private float lastRawX = 0f;

    protected Keyboard keyboard;

    protected LinearLayout keyboardDivider;

    public boolean touchEnabled = true;

    /**
     * Index into Keyboard's key positions of the current split. Both dragging and setDividePoint
     * set it, and ACTION_UP snaps the divider to it.
     */
    protected int keyNumber;

    public AbstractDivisibleKeyboard(Context context) {
        super(context);
    }

    public AbstractDivisibleKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractDivisibleKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Places the subclass's mask for a divider centered at the given x, in this view's
     * coordinates.
     */
    protected abstract void layoutMask(float x);

    /**
     * Integer division halves the divider width, e.g. left 115 with a 20 px divider gives center
     * 125.
     */
    private int toCenterX(int leftX) {
        return leftX + keyboardDivider.getWidth() / 2;
    }

    private void layoutDivider(float dividerCenterX) {
        int viewWidth = keyboardDivider.getWidth();
        keyboardDivider.layout((int) (dividerCenterX - viewWidth / 2)
                , 0, (int) (dividerCenterX + viewWidth / 2), getHeight());
    }

    private void applyDividePoint(float dividerCenterX) {
        Log.d("LOGT","setDividePoint x:" + dividerCenterX);
        layoutDivider(dividerCenterX);
        layoutMask(dividerCenterX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // View大小确定后初始化分隔线位置
        setDividePoint(MidiMessenger.getDividePoint());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When disabled, every touch is consumed and ignored, so the divider cannot move.
        if (!touchEnabled) {
            return true;
        }
        int actionHeight = view.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("DivisibleKeyboard", "event down x:" + event.getX());
                lastRawX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("DivisibleKeyboard", "event move x:" + event.getX());
                // Keeps parents such as a scrolling container from taking over the gesture while
                // the divider is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Worked example: divider at x 100 and the finger moved 15 px right since the last
                // event gives left 115, and with a 20 px divider the center becomes 125.
                float moveDistance = event.getRawX() - lastRawX;
                float dividerMovedLeft = view.getX() + moveDistance;
                int left = (int) dividerMovedLeft;
                int right = left + view.getWidth();

                float newPositionX = toCenterX(left);

                // Clamping recomputes left and right from the clamped center, so the divider stays
                // centered on it.
                if (newPositionX <= edgeMargin) {
                    newPositionX = edgeMargin;
                    left = (int) (newPositionX - view.getWidth() / 2);
                    right = (int) (newPositionX + view.getWidth() / 2);

                }
                if (getWidth() - newPositionX <= edgeMargin) {
                    newPositionX = getWidth() - edgeMargin;
                    left = (int) (newPositionX - view.getWidth() / 2);
                    right = (int) (newPositionX + view.getWidth() / 2);
                }
                view.layout(left, 0, right, actionHeight);

                layoutMask(newPositionX);

                // Nearest stored key to the center. Keyboard fills its positions only while
                // drawing, so before the first draw this yields 0.
                keyNumber = keyboard.keyIndexAt(newPositionX);
                Log.d("DivisibleKeyboard", " key number:" + keyNumber);

                MidiMessenger.turnAllLightOff();

                // the device takes the split as a note number, as getDividePoint gives it
                MidiMessenger.setKeyboardDividePoint(keyNumber + PianoInfoMgr.dividePointBase);

                // Updated after each move, so the next move applies only the new delta.
                lastRawX = event.getRawX();
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_UP:
                Log.d("DivisibleKeyboard", "event up x:" + event.getX());

                // Snaps the divider and the mask to the exact x stored for keyNumber;
                // keyPositionAt clamps indexes outside its list.
                left = (int) keyboard.keyPositionAt(keyNumber);
                view.layout(left - view.getWidth() / 2, 0, left + view.getWidth() / 2, actionHeight);
                layoutMask(left);
                break;

        }
        return true;
    }

    public void setDividePoint(final int point) {
        // Runs 100 ms later on the view's message queue. The note is turned into a key index by
        // subtracting PianoInfoMgr.dividePointBase, the inverse of what a drag sends. A note that
        // maps below index 0 places the divider at x 0, and one past the last key places it at the
        // last key's x.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                keyNumber = point - PianoInfoMgr.dividePointBase;
                float positionX = keyboard.keyPositionAt(keyNumber);
                applyDividePoint(positionX);
                Log.d("LOGT", "setDividePoint:" + keyNumber + "/x:" + positionX + "/point:" + point);
            }
        }, 100);
    }
}
