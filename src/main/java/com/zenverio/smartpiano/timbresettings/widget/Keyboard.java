/*
 * Draws a piano keyboard of 52 or 36 white keys and records one x position for each key drawn,
 * used to map between screen x and key index. onLayout derives key sizes from the view size. draw
 * clears the position list and refills it in drawing order, so keyIndexAt and keyPositionAt give
 * useful results only after at least one draw. White keys record their right edge and black keys
 * their left edge. The divisible keyboards use these two lookups to turn a divider position into a
 * key index and back.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelnonor.sing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard widget
 *
 */
public final class Keyboard extends View {
    /* define key height and key width. */
    private float whiteKeyWidth;
    private float whiteKeyHeight;
    private float blackKeyWidth;
    private float blackKeyHeight;

    public static final int KEYBOARD_TYPE_52 = 52;
    public static final int KEYBOARD_TYPE_36 = 36;

    private Paint paint;
    /**
     * Number of white keys. Only 52 and 36 have a drawing layout; any other value draws no keys
     * and leaves the position list empty.
     */
    private int whiteKeyCount = KEYBOARD_TYPE_52;

    private int cornerRadiusX = 2;
    private int cornerRadiusY = 2;
    /**
     * Key x positions in drawing order, one per key: 88 for the 52 layout and 61 for the 36
     * layout.
     */
    private List<Float> keyPositions =  new ArrayList<>();


    public Keyboard(Context context) {
        super(context);
        whiteKeyCount = KEYBOARD_TYPE_52;
        paint = new Paint();
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Keyboard);

        // Read from the layout XML, defaulting to 52 when the attribute is absent.
        whiteKeyCount = ta.getInt(R.styleable.Keyboard_keyboardWhiteKeys, KEYBOARD_TYPE_52);

        ta.recycle();
    }

    /**
     * This constructor leaves whiteKeyCount at its field default of 52.
     */
    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        /* first calculative whiteKeyWidth, then blackKeyWidth */
        whiteKeyWidth = getWidth() * 1.0f / whiteKeyCount;
        // Example: a 1040 px wide 52-key view gives 20 px white keys and 13 px black keys.
        blackKeyWidth = whiteKeyWidth * 0.65f;

        whiteKeyHeight = getHeight();
        blackKeyHeight = whiteKeyHeight * 0.6597222f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint.setAntiAlias(true);

        canvas.drawColor(Color.TRANSPARENT);

        // positions are collected anew on every draw
        keyPositions.clear();

        if (whiteKeyCount == KEYBOARD_TYPE_52) {
            drawLayout52(canvas);

        } else if (whiteKeyCount == KEYBOARD_TYPE_36) {
            drawLayout36(canvas);
        }
    }

    private float whiteKeyOffset(int nth) {
        return whiteKeyWidth * nth;
    }

    /**
     * Layout 52 is a partial group of 3 keys (white, black, white), then 7 full octaves, then one
     * last white key: 2 + 49 + 1 = 52 white keys and 3 + 84 + 1 = 88 positions.
     */
    private void drawLayout52(Canvas canvas) {
        int paintedNumber = drawKeys(canvas, 0f, 3);

        // The octaves start right after the 2 white keys of the partial group.
        float offsetFirst = whiteKeyOffset(paintedNumber);

        for (int i = 0; i < 7; i++) {
            paintedNumber += drawOctave(canvas, offsetFirst + 7 * i * whiteKeyWidth);
        }
        drawKeys(canvas, whiteKeyOffset(paintedNumber), 1);
    }

    /**
     * Layout 36 is 5 octaves plus one last white key: 35 + 1 = 36 white keys and 61 positions.
     */
    private void drawLayout36(Canvas canvas) {
        float offsetFirstOctaveX = whiteKeyOffset(0);

        int paintedNumber = 0;
        for (int i = 0; i < 5; i++) {
            paintedNumber += drawOctave(canvas, offsetFirstOctaveX + 7 * i * whiteKeyWidth);
        }

        drawKeys(canvas, whiteKeyOffset(paintedNumber), 1);
    }

    private int drawOctave(Canvas canvas, float offsetX) {
        return drawKeys(canvas, offsetX, 12);
    }

    /**
     * Draws the first twelveKeyCount keys of an octave, starting at offsetX and counted from the
     * octave's first key. It returns how many of them were white so callers can advance the
     * offset. Counts above 12 are capped, and zero or negative counts draw nothing.
     */
    private int drawKeys(Canvas canvas, float offsetX, int twelveKeyCount) {
        if (twelveKeyCount <= 0) {
            return 0;
        }

        if (twelveKeyCount > 12) {
            twelveKeyCount = 12;
        }

        // whiteKeyCount represent the round count
        int whiteKeyCount = 0;

        for (int i = 0; i < twelveKeyCount; i++) {
            // These indexes within an octave are black keys. Each is centered on the boundary
            // after the white keys drawn so far in this call, e.g. index 1 sits on the boundary at
            // one white key width.
            if (i == 1 || i == 3 || i == 6 || i == 8 || i == 10) {
                float leftx = whiteKeyOffset(whiteKeyCount) - blackKeyWidth / 2;
                float topy = 0;
                float rightx = whiteKeyOffset(whiteKeyCount) + blackKeyWidth / 2;
                float bottomy = blackKeyHeight;

                // the key number point #2
                float keyNumberXPosition = offsetX + (whiteKeyOffset(whiteKeyCount) - blackKeyWidth / 2);
                keyPositions.add(keyNumberXPosition);

                drawBlackKey(canvas, offsetX + leftx, topy, offsetX + rightx, bottomy);
            } else {
                whiteKeyCount++;

                float leftx = whiteKeyOffset(whiteKeyCount - 1);
                float topy = 0;
                float rightx = whiteKeyOffset(whiteKeyCount);
                float bottomy = whiteKeyHeight;

                // the key number point #1
                float keyNumberXPosition = offsetX + rightx;
                keyPositions.add(keyNumberXPosition);

                drawWhiteKey(canvas, offsetX + leftx, topy, offsetX + rightx, bottomy);
            }
        }

        return whiteKeyCount;
    }

    private void drawBlackKey(Canvas canvas, float left, float top, float right, float bottom) {
        RectF rectF = new RectF(left, top, right, bottom);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawRoundRect(rectF, cornerRadiusX, cornerRadiusY, paint);

        // reset returns the shared Paint to its defaults after each key, and each key method sets
        // style and color afresh.
        paint.reset();

    }

    /**
     * Draws only an outline, so the key's interior shows whatever lies behind the view.
     */
    private void drawWhiteKey(Canvas canvas, float left, float top, float right, float bottom) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#000000"));

        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);

        paint.reset();

    }

    /**
     * Only stores the count. The new layout takes effect from the next onLayout and draw.
     */
    public void setKeyboardType(int whiteKeyCount) {
        if (this.whiteKeyCount == whiteKeyCount) {
            return;
        }
        this.whiteKeyCount = whiteKeyCount;
    }

    /**
     * Linear search over the positions recorded by the last draw. With equal distances the lower
     * index wins because the comparison is strict. Example with 20 px white keys: the first
     * positions are 20, 13.5 and 40, so x 15 gives index 1.
     */
    public int keyIndexAt(float x) {
        int nearestIndex = 0;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < keyPositions.size(); i++) {
            float distanceX = Math.abs(keyPositions.get(i) - x);
            // the key whose stored position is nearest to x; 0 if no key has been recorded
            if (distanceX < nearestDistance) {
                nearestDistance = distanceX;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * Inverse lookup with clamping: an empty list or a negative index gives 0, and an index past
     * the end gives the last recorded position.
     */
    public float keyPositionAt(int index) {
        if (keyPositions == null || keyPositions.size() == 0) {
            return 0;
        }
        if(index < 0){
            return 0f;
        }else if(index >= keyPositions.size()){
            return keyPositions.get(keyPositions.size() - 1);
        }else{
            return keyPositions.get(index);
        }
    }

    /**
     * Returns 21 for the 52 layout and 36 for every other count.
     */
    public int getDefaultPitch () {
        if (whiteKeyCount == KEYBOARD_TYPE_52) {
            return 21;
        }

        return 36;
    }

    public int getWhiteKeyCount() {
        return whiteKeyCount;
    }
}
