package com.pelnonor.midilogger;

import static org.junit.Assert.assertEquals;

import java.util.List;

import nativestandin.ShadowMidiloggerLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiloggerLibraryTest {

    @Test
    public void formattedLogLineReachesNativeLogger() {
        ShadowMidiloggerLibrary.clear();

        MidiloggerLibrary.log("Piano", "key %d", 60);

        assertEquals(List.of("logTag(Piano, key 60)"), ShadowMidiloggerLibrary.calls);
    }
}
