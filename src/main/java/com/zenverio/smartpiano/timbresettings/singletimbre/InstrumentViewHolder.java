/*
 * One row of the instrument list, holding two text views looked up through ButterKnife. It shows
 * an InstrumentItem's local and foreign names and marks both views selected when the item is. A
 * tap on the row is reported as the row's adapter position to the OnInstrumentClickListener passed
 * to create.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.sing.R;

public class InstrumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.instrument_local_name)
    TextView localNameView;
    @BindView(R.id.instrument_foreign_name)
    TextView foreignNameView;

    /**
     * ButterKnife.bind fills localNameView and foreignNameView, so it must run before bind is ever
     * called.
     */
    private InstrumentViewHolder(View itemView, OnInstrumentClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    private OnInstrumentClickListener listener;

    /**
     * Inflates the row layout with the parent's layout params but without attaching it, because
     * RecyclerView attaches rows itself.
     */
    public static InstrumentViewHolder create(ViewGroup parent, OnInstrumentClickListener listener) {
        return new InstrumentViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_timbre_instrument, parent, false),
                listener);
    }

    public void bind(InstrumentItem item) {
        localNameView.setText(item.getLocalizedName());
        foreignNameView.setText(item.getForeignName());
        localNameView.setSelected(item.selected);
        foreignNameView.setSelected(item.selected);
    }

    @Override
    public void onClick(View v) {
        // The position can be RecyclerView.NO_POSITION if the row is being removed; the listener
        // receives it as is and ignores it.
        listener.onInstrumentClick(getAdapterPosition());
    }

    public interface OnInstrumentClickListener {
        void onInstrumentClick(int position);
    }
}
