/*
 * Callback receiving the picked instrument and bank, plus the tab constant that asked for the
 * pick.
 */
package com.zenverio.smartpiano.timbresettings;

import com.zenverio.smartpiano.timbresettings.model.Instrument;

public interface InstrumentSelectListener {
    void selectInstrument(Instrument instrument, int bank, @TimbreSettingsActivity.SettingsMarker int from);
}
