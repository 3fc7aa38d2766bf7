/*
 * Tests of WebMidiParser's static parse, which takes byte packets and hands each finished message
 * to a DataListener. The parser keeps status between calls, so resetStatus runs before each test.
 * The listener clones each array so that later parsing cannot change what was recorded.
 */
package com.soltevo.webmidi.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebMidiParserTest {

    private final List<byte[]> messages = new ArrayList<>();
    private final WebMidiParser.DataListener listener = new WebMidiParser.DataListener() {
        @Override
        public void onData(byte[] data, long delta) {
            messages.add(data.clone());
        }
    };

    @Before
    public void reset() {
        WebMidiParser.resetStatus();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void byteStreamBecomesPianoMessages() {
        WebMidiParser.parse(bytes(0x80, 0x80, 0x90, 60, 100), listener);   // timestamped note on
        WebMidiParser.parse(bytes(0xB0, 7, 100), listener);                 // volume controller: dropped
        WebMidiParser.parse(bytes(0xB0, 64, 127), listener);                // sustain pedal
        WebMidiParser.parse(bytes(0x80, 0x80, 0xF0, 0x01, 0x02), listener); // SysEx over two packets
        WebMidiParser.parse(bytes(0x80, 0x03, 0xF7), listener);

        // Five packets give three messages: the volume controller is dropped, the two SysEx
        // packets join into one, and each packet's leading timestamp bytes are removed.
        assertEquals(3, messages.size());
        assertArrayEquals(bytes(0x90, 60, 100), messages.get(0));
        assertArrayEquals(bytes(0xB0, 64, 127), messages.get(1));
        assertArrayEquals(bytes(0xF0, 0x01, 0x02, 0x03, 0xF7), messages.get(2));
    }

    @Test
    public void twoByteMessageCarriesNoStaleThirdByte() {
        // The note-on fills three bytes first; the program change 0xC0 must then come out with
        // length 2 and not carry the 100 over.
        WebMidiParser.parse(bytes(0x90, 60, 100), listener);
        WebMidiParser.parse(bytes(0xC0, 5), listener);

        assertArrayEquals(bytes(0xC0, 5), messages.get(1));
    }

    @Test
    public void packetWithTwoMessagesGivesBoth() {
        // In the first packet, 0x81 is the second message's timestamp byte and 0x80 its note-off
        // status; the next packet's 0x90 starts a fresh message.
        WebMidiParser.parse(bytes(0x80, 0x80, 0x90, 60, 100, 0x81, 0x80, 60, 0), listener);
        WebMidiParser.parse(bytes(0x80, 0x80, 0x90, 64, 100), listener);

        assertEquals(3, messages.size());
        assertArrayEquals(bytes(0x80, 60, 0), messages.get(1));
        assertArrayEquals(bytes(0x90, 64, 100), messages.get(2));
    }
}
