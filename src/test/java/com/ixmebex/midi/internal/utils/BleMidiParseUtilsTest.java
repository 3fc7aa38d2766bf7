/*
 * Checks how BleMidiParseUtils.parse turns BLE MIDI packets into MIDI messages; the callback keeps
 * a copy of each message and the tests compare those copies. Parser state carries over between
 * calls, so each test starts from resetStatus, and one test resets it again between packets.
 */
package com.ixmebex.midi.internal.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleMidiParseUtilsTest {

    private final List<byte[]> messages = new ArrayList<>();
    private final BleMidiParseUtils.MidiDataCallback callback = new BleMidiParseUtils.MidiDataCallback() {
        @Override
        public void onMidiData(byte[] data) {
            // The copy keeps each message as delivered even if the parser reuses its buffer.
            messages.add(data.clone());
        }
    };

    @Before
    public void reset() {
        BleMidiParseUtils.resetStatus();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void noteOnAfterHeaderAndTimestampBecomesOneMessage() {
        // The two 0x80 bytes are header and timestamp, so the callback gets only 0x90, 60, 100.
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0x90, 60, 100), callback);

        assertEquals(1, messages.size());
        assertArrayEquals(bytes(0x90, 60, 100), messages.get(0));
    }

    @Test
    public void sysExSpanningTwoPacketsIsJoined() {
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0xF0, 0x01, 0x02), callback);
        // The second packet has a header but no timestamp before 0x03, 0xF7, and those bytes are
        // appended to the open SysEx, giving one five-byte message.
        BleMidiParseUtils.parse(bytes(0x80, 0x03, 0xF7), callback);

        assertEquals(1, messages.size());
        assertArrayEquals(bytes(0xF0, 0x01, 0x02, 0x03, 0xF7), messages.get(0));
    }

    @Test
    public void notesOutsideThePianoAndOtherControllersAreDropped() {
        // Note 10 and controller 7 give nothing while controller 0x40 at 127 comes through;
        // resetStatus between packets keeps one packet's state out of the next.
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0x90, 10, 100), callback);
        BleMidiParseUtils.resetStatus();
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0xB0, 7, 100), callback);
        BleMidiParseUtils.resetStatus();
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0xB0, 0x40, 127), callback);

        assertEquals(1, messages.size());
        assertArrayEquals(bytes(0xB0, 0x40, 127), messages.get(0));
    }

    @Test
    public void twoByteMessageCarriesNoStaleThirdByte() {
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0x90, 60, 100), callback);
        // After a three-byte note-on, the program change must come out with length two, not
        // carrying the earlier velocity.
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0xC0, 5), callback);

        assertArrayEquals(bytes(0xC0, 5), messages.get(1));
    }

    @Test
    public void packetWithTwoMessagesGivesBoth() {
        // Here 0x81 is a timestamp and 0x80 a note-off status, so the packet yields note-on then
        // note-off, and the next packet's note-on makes three.
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0x90, 60, 100, 0x81, 0x80, 60, 0), callback);
        BleMidiParseUtils.parse(bytes(0x80, 0x80, 0x90, 64, 100), callback);

        assertEquals(3, messages.size());
        assertArrayEquals(bytes(0x80, 60, 0), messages.get(1));
        assertArrayEquals(bytes(0x90, 64, 100), messages.get(2));
    }
}
