/*
 * Callback receiving the picked instrument and its layer type, plus the tab constant that asked
 * for the pick.
 */
package com.zenverio.smartpiano.timbresettings;

import com.zenverio.smartpiano.timbresettings.model.Instrument;

public interface InstrumentSelectListener {
    void selectInstrument(Instrument instrument, int layerType, @TimbreSettingsActivity.TimbreTab int from);
}
