/*
 * Settings page that lists timbre categories beside the instruments of the selected category, for
 * one keyboard layer chosen by setLayerType. After bindListeners sets up both lists, it parses the
 * timbre data through Rx. The result fills the categories, shows the major category's instruments
 * and selects the edited layer's category. Picking a category goes through onInstrumentsSelected
 * to refill the instrument list and mark that layer's tone. Picking an instrument goes to the
 * attached activity together with the layer and the tab set by setFromTab. Layer categories and
 * tones are kept in MidiMessenger and shared with both adapters.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenverio.smartpiano.rx.SchedulerHelper;
import com.zenverio.smartpiano.timbresettings.DeferredSettingsFragment;
import com.zenverio.smartpiano.timbresettings.InstrumentSelectListener;
import com.zenverio.smartpiano.timbresettings.MidiMessenger;
import com.zenverio.smartpiano.timbresettings.TimbreParser;
import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.ui.widget.DividerItemDecoration;
import com.pelnonor.sing.R;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import timber.log.Timber;

public class TimbresListFragment extends DeferredSettingsFragment implements TimbreCategoryAdapter.OnTimbreSelectListener, InstrumentAdapter.OnInstrumentSelectListener {
    @BindView(R.id.rv_timbre_category)
    RecyclerView timbreCategoryView;
    private TimbreCategoryAdapter timbreCategoryAdapter;

    @BindView(R.id.rv_instruments)
    RecyclerView instrumentsView;
    private InstrumentAdapter instrumentAdapter;

    /**
     * The host activity, cast in onAttach; an activity that does not implement
     * InstrumentSelectListener makes onAttach throw ClassCastException. It is null after detach.
     */
    private InstrumentSelectListener selectionActivity;

    /**
     * Holds the parse subscription and is disposed in onDetach; after that, any disposable added
     * to it is disposed at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * One of the LAYER_ constants, where 0 is LAYER_MAJOR. refreshCategories and
     * onInstrumentSelected read it.
     */
    private int layerType = 0;
    /**
     * Passed through unchanged with each instrument pick; nothing here gives it a meaning.
     */
    private int fromTab = 0;

    public static TimbresListFragment newInstance() {
        Bundle bundle = new Bundle();
        TimbresListFragment timbresListFragment = new TimbresListFragment();
        timbresListFragment.setArguments(bundle);
        return timbresListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timbres_list;
    }

    public void setLayerType(int type) {
        layerType = type;
    }

    public void setFromTab(int tab) {
        fromTab = tab;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LayerType {

    }

    /**
     * Layer codes shared with TimbreCategoryAdapter and the switches below; any other value makes
     * those switches do nothing.
     */
    public static final int LAYER_MAJOR = 0;
    public static final int LAYER_CASCADING = 1;
    public static final int LAYER_MINOR = 2;

    /**
     * Enables single-tone setting in MidiMessenger and reselects the current layer's category.
     * Before parsing finishes the adapter has no rows, so nothing gets selected.
     */
    @Override
    public void onUserVisible() {
        MidiMessenger.enableSingleToneSetting();
        refreshCategories();
    }

    @Override
    protected void bindListeners() {
        timbreCategoryView.setLayoutManager(new LinearLayoutManager(getActivity()));
        timbreCategoryView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL, R.drawable.divider_singles));
        timbreCategoryAdapter = new TimbreCategoryAdapter(this);
        timbreCategoryView.setAdapter(timbreCategoryAdapter);

        instrumentsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        instrumentsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL, R.drawable.divider_singles));
        instrumentAdapter = new InstrumentAdapter(this);
        instrumentsView.setAdapter(instrumentAdapter);

        // Parse results arrive through SchedulerHelper.ioMain. Errors are only logged, which
        // leaves both lists empty.
        disposables.add(TimbreParser.rxParse()
                .compose(SchedulerHelper.ioMain())
                .subscribe(timbres -> {
                    timbreCategoryAdapter.setCategories(timbres);
                    // Instruments shown first are those of the major category, which setCategories
                    // has just set if it was null; then the layer being edited is selected, as the
                    // list may have become visible before parsing finished.
                    instrumentAdapter.setInstruments(timbreCategoryAdapter.getInstrumentsOf(MidiMessenger.getMajorTimbreCategory()));
                    refreshCategories();
                }, throwable -> {
                    Timber.tag("SinglesTimbreFragment").e(throwable);
                }));
    }

    /**
     * Selects the stored category for the current layer, and the adapter then calls
     * onInstrumentsSelected. A layer with no stored category leaves both lists as they are.
     */
    public void refreshCategories() {
        switch (layerType) {
            case LAYER_MAJOR:
                if (MidiMessenger.getMajorTimbreCategory() != null) {
                    timbreCategoryAdapter.selectCategory(MidiMessenger.getMajorTimbreCategory(), layerType);
                }
                break;
            case LAYER_CASCADING:
                if (MidiMessenger.getCascadingTimbreCategory() != null) {
                    timbreCategoryAdapter.selectCategory(MidiMessenger.getCascadingTimbreCategory(), layerType);
                }
                break;

            case LAYER_MINOR:
                if (MidiMessenger.getMinorTimbreCategory() != null) {
                    timbreCategoryAdapter.selectCategory(MidiMessenger.getMinorTimbreCategory(), layerType);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        selectionActivity = (InstrumentSelectListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        disposables.dispose();
        selectionActivity = null;
    }

    /**
     * Replaces the instrument rows, which first marks the major tone if it is present, then
     * selects the given layer's stored tone instead. Example: when editing the minor layer with no
     * minor tone stored, the major tone stays marked if it is in this category.
     */
    @Override
    public void onInstrumentsSelected(List<Instrument> instruments, int layerType) {
        instrumentAdapter.setInstruments(instruments);
        switch (layerType) {
            case LAYER_MAJOR:
                if (MidiMessenger.getMajorLayerTone() != null) {
                    instrumentAdapter.selectInstrument(MidiMessenger.getMajorLayerTone());
                }
                break;
            case LAYER_CASCADING:
                if (MidiMessenger.getMajorCascadingLayerTone() != null) {
                    instrumentAdapter.selectInstrument(MidiMessenger.getMajorCascadingLayerTone());
                }
                break;

            case LAYER_MINOR:
                if (MidiMessenger.getMinorLayerTone() != null) {
                    instrumentAdapter.selectInstrument(MidiMessenger.getMinorLayerTone());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pick is dropped when no activity is attached.
     */
    @Override
    public void onInstrumentSelected(Instrument instrument) {
        if (selectionActivity != null) {
            selectionActivity.selectInstrument(instrument, layerType, fromTab);
        }
    }

}
