/*
 * A layer row that combines a tappable tone area, a volume bar and an optional effect spinner, and
 * reports user actions through three single-method callbacks. The layer label and the tone text
 * color are read from XML attributes before the views are inflated, because initViews applies
 * them. Volume is reported only when the user releases the bar. The effect row stays hidden until
 * a caller first sets an effect.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.pelnonor.sing.R;

/**
 * Timbre layer settings capsule, composed by a layer type button / timbre type button and a volume seek bar.
 *
 */

public class TimbreLayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Fired when the tone area, toneView, is tapped.
     */
    public interface LayerTypeClickListener {
        void onLayerTypeClick();
    }

    public interface VolumeSetListener {
        void onVolumeSet(int volume);
    }

    public interface SpinnerSelectListener {
        void onSpinnerItemSelected(int position);
    }

    private LinearLayout toneView;
    private TextView layerTypeText;
    private TextView toneTypeText;
    private AppCompatSeekBar volumeSeekBar;
    private LayerTypeClickListener layerTypeClickListener;
    private VolumeSetListener volumeSetListener;
    private SpinnerSelectListener spinnerSelectListener;

    private LinearLayout dspView;
    private Spinner dspEffectSpinner;


    /**
     * Label from the layerTypeText attribute; it is null when the attribute is absent.
     */
    private String layerType;

    private int toneColor;

    public TimbreLayerView(Context context) {
        // Delegates with null attributes, so the attribute reads fall back to their defaults:
        // black tone color and no label.
        this(context, null);
    }

    public TimbreLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimbreLayerView);

        // The tone color defaults to black.
        layerType = typedArray.getString(R.styleable.TimbreLayerView_layerTypeText);
        toneColor = typedArray.getColor(R.styleable.TimbreLayerView_layerToneColor
                , ContextCompat.getColor(context, android.R.color.black));

        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        // inflate attaches the layout's views to this LinearLayout, so the findViewById calls
        // below search its children.
        inflate(getContext(), R.layout.layout_timbre_layer, this);

        toneView = findViewById(R.id.layer_tone_view);
        layerTypeText = findViewById(R.id.layer_type);
        toneTypeText = findViewById(R.id.tone_type);
        toneTypeText.setTextColor(toneColor);
        volumeSeekBar = findViewById(R.id.volume_seek_bar);

        toneView.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        layerTypeText.setText(layerType);

        dspView = findViewById(R.id.layer_dsp_view);
        dspEffectSpinner = findViewById(R.id.dsp_effect_spinner);

        // Forwards the selected position to spinnerSelectListener, which has to be set before the
        // spinner reports a selection.
        dspEffectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerSelectListener.onSpinnerItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hidden at first; setToneDSPEffect is the only method that shows it.
        dspView.setVisibility(View.GONE);

    }

    public void setToneType(String toneType) {
        toneTypeText.setText(toneType);
    }

    /**
     * Setting progress from code does not reach volumeSetListener, which is called only from
     * onStopTrackingTouch.
     */
    public void setVolume(int volume) {
        volumeSeekBar.setProgress(volume);
    }

    /**
     * Shows the effect row on first use, then selects the item by position.
     */
    public void setToneDSPEffect(int effectSelection) {
        if (dspView.getVisibility() == View.GONE) {
            dspView.setVisibility(View.VISIBLE);
        }
        dspEffectSpinner.setSelection(effectSelection);
    }

    public void setOnLayerTypeClickListener(LayerTypeClickListener callback) {
        this.layerTypeClickListener = callback;
    }

    public void setVolumeSetCallback(VolumeSetListener callback) {
        this.volumeSetListener = callback;
    }

    public void setSpinnerSelectCallback(SpinnerSelectListener callback) {
        this.spinnerSelectListener = callback;
    }

    @Override
    public void onClick(View v) {
        if (layerTypeClickListener != null) {
            layerTypeClickListener.onLayerTypeClick();
        }
    }

    /**
     * Positions during a drag are not reported; only the final one is, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The null check lets the view work when no volume callback has been set.
        if (volumeSetListener != null) {
            volumeSetListener.onVolumeSet(seekBar.getProgress());
        }
    }
}
