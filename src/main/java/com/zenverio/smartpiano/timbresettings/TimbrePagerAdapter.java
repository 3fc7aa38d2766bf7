/*
 * Supplies the timbre settings pages to the ViewPager. Titles come from the timbre_settings_titles
 * string array, and the six fragments are created once in the constructor in a fixed order.
 * getItem and getPageTitle return the fragment and title at a position, and getCount the title count. The
 * select methods forward a picked instrument to the matching page by fixed slot, so the activity
 * never holds the fragments itself.
 */
package com.zenverio.smartpiano.timbresettings;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.pelnonor.sing.R;

import java.util.ArrayList;
import java.util.List;

public class TimbrePagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<DeferredSettingsFragment> fragments;
    /**
     * Shift applied by the typed getters, each of which reads fragments at offset plus its own
     * slot.
     */
    private int offset = 0;

    public TimbrePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        Resources res = context.getResources();
        titles = res.getStringArray(R.array.timbre_settings_titles);
        fragments = new ArrayList<>(titles.length);

        // With six titles, offset is 0, so slots 0 to 3 hold the single, divide, cascading and
        // divide-cascading pages added below.
        offset = titles.length - 6;
        // This order must match the tab constants in TimbreSettingsActivity and the casts in the
        // getters; reordering would make those casts fail.
        fragments.add(SingleTimbreFragment.newInstance());
        fragments.add(DivideTimbreFragment.newInstance());
        fragments.add(CascadingTimbreFragment.newInstance());
        fragments.add(DivideCascadingTimbreFragment.newInstance());
        fragments.add(SoundEffectSettingsFragment.newInstance());
        fragments.add(KeyboardExtendFragment.newInstance());
    }

    private CascadingTimbreFragment getCascadingFragment() {
        return (CascadingTimbreFragment) fragments.get(offset + 2);
    }

    private DivideCascadingTimbreFragment getDivideCascadingFragment() {
        return (DivideCascadingTimbreFragment) fragments.get(offset + 3);
    }

    private DivideTimbreFragment getDivideFragment() {
        return (DivideTimbreFragment) fragments.get(offset + 1);
    }

    public void selectSingleInstrument(Instrument instrument) {
        getSingleFragment().setMajorTone(instrument);
    }

    public void selectDivideCascadingInstrument(Instrument instrument, int layerType) {
        getDivideCascadingFragment().applyTone(instrument, layerType);
    }

    public void selectDivideInstrument(Instrument instrument, int layerType) {
        getDivideFragment().applyTone(instrument, layerType);
    }

    public SingleTimbreFragment getSingleFragment() {
        return (SingleTimbreFragment) fragments.get(offset + 0);
    }

    public void selectCascadingInstrument(Instrument instrument, int layerType) {
        getCascadingFragment().applyTone(instrument, layerType);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the titles array, not the fragment list.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
