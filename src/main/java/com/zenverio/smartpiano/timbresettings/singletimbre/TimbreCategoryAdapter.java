/*
 * RecyclerView adapter for the category list that also keeps MidiMessenger's per-layer category
 * state in step. setCategories fills the rows and gives each layer a category if it lacks one.
 * selectCategory marks a category and pushes its instruments to the OnTimbreSelectListener for a
 * layer. A row tap does the same and stores the category for the layer last passed to
 * selectCategory. So layerType is shared state: taps apply to whichever layer selectCategory was
 * last called for, and to major until then.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenverio.smartpiano.timbresettings.MidiMessenger;
import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;

import java.util.ArrayList;
import java.util.List;

public class TimbreCategoryAdapter extends RecyclerView.Adapter<TimbreCategoryViewHolder> implements TimbreCategoryViewHolder.OnTimbreCategoryClickListener {
    private List<TimbreCategoryItem> items = new ArrayList<>();
    private OnTimbreSelectListener listener;
    /**
     * Layer that a tap applies to; only selectCategory changes it.
     */
    private int layerType = TimbresListFragment.LAYER_MAJOR;

    public TimbreCategoryAdapter(OnTimbreSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public TimbreCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TimbreCategoryViewHolder.create(parent, this);
    }

    @Override
    public void onBindViewHolder(TimbreCategoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void selectPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = position == i;
        }
        notifyDataSetChanged();
    }

    public interface OnTimbreSelectListener {
        void onInstrumentsSelected(List<Instrument> instruments, int layerType);
    }

    /**
     * Rows start with the major category selected if it is in the list, and with the first row
     * selected otherwise. Example: for categories [A, B, C] and a stored major of B, only B's row
     * is selected. With no stored major, A's row is selected and A becomes the category of all
     * three layers. An empty list with no major set makes categories.get(0) throw.
     */
    public void setCategories(List<TimbreCategory> categories) {
        items.clear();
        for (int i = 0; i < categories.size(); i++) {
            TimbreCategory category = categories.get(i);
            if (categories.contains(MidiMessenger.getMajorTimbreCategory())) {
                items.add(new TimbreCategoryItem(category, category.equals(MidiMessenger.getMajorTimbreCategory())));
            } else {
                items.add(new TimbreCategoryItem(category, i == 0));
            }
        }
        notifyDataSetChanged();

        // Layers without a category inherit the major one, or the first category when none is set
        if (MidiMessenger.getMajorTimbreCategory() != null) {
            if (MidiMessenger.getCascadingTimbreCategory() == null) {
                MidiMessenger.setCascadingTimbreCategory(MidiMessenger.getMajorTimbreCategory());
            }
            if (MidiMessenger.getMinorTimbreCategory() == null) {
                MidiMessenger.setMinorTimbreCategory(MidiMessenger.getMajorTimbreCategory());
            }
        } else {
            MidiMessenger.setMajorTimbreCategory(categories.get(0));
            MidiMessenger.setCascadingTimbreCategory(categories.get(0));
            MidiMessenger.setMinorTimbreCategory(categories.get(0));
        }
    }

    /**
     * Also records layerType for later taps. Each matching row triggers onInstrumentsSelected with
     * its instruments before the list is redrawn.
     */
    public void selectCategory(TimbreCategory category, int layerType) {
        this.layerType = layerType;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).category.equals(category)) {
                items.get(i).selected = true;
                listener.onInstrumentsSelected(items.get(i).getInstruments(), layerType);
            } else {
                items.get(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the instruments by category equality. If nothing matches, the first row's instruments
     * are returned, and with no rows get(0) throws IndexOutOfBoundsException.
     */
    public List<Instrument> getInstrumentsOf(TimbreCategory category) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).category.equals(category)) {
                return items.get(i).getInstruments();
            }
        }
        return items.get(0).category.instruments;
    }

    @Override
    public void onTimbreCategoryClick(int position) {
        // A row tapped while the list is being refreshed has no adapter position: the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Selection and the listener run first. The tapped category is then stored only for the
        // three known layer types; any other value stores nothing.
        selectPosition(position);
        listener.onInstrumentsSelected(items.get(position).getInstruments(), layerType);
        switch (layerType) {
            case TimbresListFragment.LAYER_MAJOR:
                MidiMessenger.setMajorTimbreCategory(items.get(position).category);
                break;
            case TimbresListFragment.LAYER_CASCADING:
                MidiMessenger.setCascadingTimbreCategory(items.get(position).category);
                break;
            case TimbresListFragment.LAYER_MINOR:
                MidiMessenger.setMinorTimbreCategory(items.get(position).category);
                break;
            default:
                break;
        }
    }
}
