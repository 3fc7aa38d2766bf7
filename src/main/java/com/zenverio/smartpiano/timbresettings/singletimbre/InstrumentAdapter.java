/*
 * RecyclerView adapter for the instrument list of one category. setInstruments wraps each
 * instrument in an InstrumentItem with a selected flag, and selectInstrument or a row tap moves
 * that flag to one row. Each change redraws the whole list. A tap is also passed to the
 * OnInstrumentSelectListener given at construction.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenverio.smartpiano.timbresettings.MidiMessenger;
import com.zenverio.smartpiano.timbresettings.model.Instrument;

import java.util.ArrayList;
import java.util.List;

public class InstrumentAdapter extends RecyclerView.Adapter<InstrumentViewHolder> implements InstrumentViewHolder.OnInstrumentClickListener {
    /**
     * Rows in display order; each row's selected flag is what its view holder shows.
     */
    private List<InstrumentItem> items = new ArrayList<>();
    private OnInstrumentSelectListener selectListener;

    public InstrumentAdapter(OnInstrumentSelectListener onInstrumentSelectListener) {
        this.selectListener = onInstrumentSelectListener;
    }

    @Override
    public InstrumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return InstrumentViewHolder.create(parent, this);
    }

    @Override
    public void onBindViewHolder(InstrumentViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the flag on the row at position and clears it on all others, so at most one row is
     * selected.
     */
    private void selectPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = position == i;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows. The major layer's tone is marked only if it is in the new list; otherwise
     * no row starts selected. The fragment then calls selectInstrument for the layer being edited.
     */
    public void setInstruments(List<Instrument> instrumentList) {
        items.clear();
        for (int i = 0; i < instrumentList.size(); i++) {
            Instrument instrument = instrumentList.get(i);

            if (instrumentList.contains(MidiMessenger.getMajorLayerTone())) {
                items.add(new InstrumentItem(instrument, instrument.equals(MidiMessenger.getMajorLayerTone())));
            } else {
                items.add(new InstrumentItem(instrument, false));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Selects every row whose instrument equals the argument by index and names, and clears the
     * rest. With no match, or a null argument, no row stays selected.
     */
    public void selectInstrument(Instrument instrument) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).instrument.equals(instrument)) {
                items.get(i).selected = true;
            } else {
                items.get(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onInstrumentClick(int position) {
        // A row tapped while the list is being reset has no adapter position: the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        selectPosition(position);
        selectListener.onInstrumentSelected(items.get(position).instrument);
    }

    public interface OnInstrumentSelectListener {
        void onInstrumentSelected(Instrument instrument);
    }
}
