/*
 * Pairs an instrument with the selected flag the instrument list shows, and forwards the
 * instrument's local and foreign names for display.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import com.zenverio.smartpiano.timbresettings.model.Instrument;

public class InstrumentItem {
    public Instrument instrument;
    public boolean selected;

    public InstrumentItem(Instrument instrument, boolean selected) {
        this.instrument = instrument;
        this.selected = selected;
    }

    public String getLocalizedName() {
        return instrument.getLocalizedName();
    }

    public String getForeignName() {
        return instrument.getForeignName();
    }
}
