/*
 * A labelled seek bar for one tone parameter that shows the current, minimum and maximum values
 * beside the bar. In bipolar mode the bar runs from 0 to twice the maximum, and the shown value is
 * shifted so the middle reads 0. Otherwise the shown value and the bar progress are the same. The
 * shown value updates on every change, while the listener hears only the final raw bar progress
 * when the user lets go.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonor.sing.R;

/**
 * Timbre setting seek bar. With progress hint and max progress hint.
 *
 */

public class TimbreSettingSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface ToneSettingListener {
        void onToneSettingChanged(int progress);
    }

    private TextView currentProgressText;
    private TextView initialProgressText;
    private TextView maxProgressText;
    private SeekBar seekBar;
    private ToneSettingListener toneSettingListener;

    /**
     * Value as displayed: signed in bipolar mode, equal to the bar progress otherwise.
     */
    private int currentValue;
    private int maxValue;
    private int initialValue;
    /**
     * Read from the progressSigned attribute; it stays false for the constructors without
     * attributes.
     */
    private boolean bipolar;

    public TimbreSettingSeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public TimbreSettingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimbreSettingSeekBar);

        // The other constructors keep max 0.
        maxValue = typedArray.getInt(R.styleable.TimbreSettingSeekBar_progressMax, 127);
        initialValue = typedArray.getInt(R.styleable.TimbreSettingSeekBar_progressInitial, 0);
        bipolar = typedArray.getBoolean(R.styleable.TimbreSettingSeekBar_progressSigned, false);

        typedArray.recycle();

        initViews(context);
    }

    public TimbreSettingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_tone_setting_seek_bar, this, true);
        currentProgressText = findViewById(R.id.current_progress);
        initialProgressText = findViewById(R.id.initial_progress);
        maxProgressText = findViewById(R.id.max_progress);
        seekBar = findViewById(R.id.seek_bar);

        seekBar.setOnSeekBarChangeListener(this);

        maxProgressText.setText(String.valueOf(maxValue));

        // Bipolar example with max 64: the bar spans 0..128 and starts at 64, and the labels read
        // -64 and 64.
        if (bipolar) {
            // Max is set before progress, so the progress is not capped by the bar's default max.
            seekBar.setMax(maxValue * 2);
            seekBar.setProgress(maxValue);
            initialProgressText.setText(String.valueOf(0 - maxValue));
        } else {
            seekBar.setProgress(initialValue);
            seekBar.setMax(maxValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (bipolar) {
            // Example with max 64: bar progress 10 shows -54, and 128 shows 64.
            currentValue = progress - maxValue;
        } else {
            currentValue = progress;
        }
        currentProgressText.setText(String.valueOf(currentValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (toneSettingListener != null) {
            // Sends the raw bar progress, so in bipolar mode the receiver gets 0..2*max, not the
            // signed value on screen.
            toneSettingListener.onToneSettingChanged(seekBar.getProgress());
        }
    }

    public void setOnToneSettingListener(ToneSettingListener listener) {
        toneSettingListener = listener;
    }

    /**
     * Takes bar units, not displayed units, and clamps them to 0..getMax(); e.g. bipolar max 64
     * with 200 sets 128, shown as 64. The bar's change callback then updates the shown text, but
     * the tone listener is not called.
     */
    public void setCurrentProgress(int progress) {
        if (seekBar != null) {
            if (progress < 0) {
                seekBar.setProgress(0);
            } else if (progress > seekBar.getMax()) {
                seekBar.setProgress(seekBar.getMax());
            } else {
                seekBar.setProgress(progress);
            }
        }
    }
}
