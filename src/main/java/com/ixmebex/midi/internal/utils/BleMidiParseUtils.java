/*
 * Rebuilds MIDI messages from Bluetooth LE MIDI packets and passes each accepted message to a
 * MidiDataCallback. In these packets, bytes with the high bit set that come before a status byte
 * carry the packet header and timestamp. parse walks each packet byte by byte through parseByte, a
 * state machine whose state is kept in static fields. Because of that, a message or a SysEx block
 * can continue across packets, and all callers share one parser. parse and resetStatus hold the
 * pendingBytes lock around every state change. Only some messages get through: a few note and
 * controller statuses, program change, channel pressure, F1, F3 and whole SysEx blocks.
 */
package com.ixmebex.midi.internal.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

public class BleMidiParseUtils {
    private static final String TAG = "BleMidiParseUtils";
    /**
     * Collects a SysEx block from its F0 through its F7, across packets if needed. It is also the
     * lock object for all parser state.
     */
    private static ArrayList<Byte> pendingBytes=new  ArrayList<Byte>();

    private static final int STATE_IDLE = 0;
    private static final int STATE_STATUS = 1;
    private static final int STATE_WAIT_ONE_DATA = 21;
    private static final int STATE_WAIT_TWO_DATA_A = 31;
    private static final int STATE_WAIT_TWO_DATA_B = 32;
    private static final int STATE_SYSEX = 41;

    private static final int NO_VALUE = -1;
    /**
     * Holds the status and data bytes of the message being built. Three-byte messages are handed
     * out as this same array, so a listener must copy any bytes it keeps after the call.
     */
    private static byte[] dataBuffer=new byte[3];
    private static int parseState = STATE_IDLE;
    /**
     * Holds a header byte while it waits for its timestamp byte, or NO_VALUE. After the pair
     * arrives it holds the combined timestamp.
     */
    private static int pendingValue = NO_VALUE;
    /**
     * Status byte of the message in progress. It decides how the data bytes that follow are
     * checked.
     */
    private static int lastStatus = 0;
    /**
     * Moves the state machine on by one byte. A message is dispatched only when its last expected
     * byte arrives, and a byte that breaks a message returns the state to idle without dispatching
     * anything.
     */
    private static void parseByte(byte value, MidiDataCallback listener) {
        int udata=(value&0xff);

        // In idle, a byte with the high bit clear cannot be a timestamp, so the state moves
        // straight to STATE_STATUS. The chain below then treats that byte as a status, and because
        // its high bit is clear it is dropped.
        if (parseState == STATE_IDLE) {
            if ( (udata & 0x80) == 0) {
                parseState = STATE_STATUS;
                pendingValue = NO_VALUE;
            }
            pendingBytes.clear();
        }

        if (parseState == STATE_IDLE) {
            if((value & 0x80) == 0x80){
                if(pendingValue==NO_VALUE){
                    pendingValue=udata;
                }else{
                    // Joins the low six bits of the header with the low seven bits of the
                    // timestamp byte. Header 0x81 and timestamp 0x85 give (1<<7)|5 = 133.
                    pendingValue=((pendingValue&0x3f)<<7)|(udata&0x7f);
                    parseState = STATE_STATUS;
                }
            }else{
                parseState = STATE_STATUS;
                pendingValue = NO_VALUE;
            }
        }else if (parseState == STATE_STATUS) {

            int command = udata & 0xF0;
            if ( command == 0x80 || command == 0x90 || command == 0xA0|| command == 0xB0 || command == 0xE0 ) {
                // Of the two-data-byte statuses, only 0x90, 0x91, 0x92, 0x80 and 0xB0 are
                // accepted. Any other, such as 0xE0 or 0x81, leaves the state at STATE_STATUS, so
                // the byte is dropped.
                if (udata==0x90 || udata==0x91 || udata==0x80 || udata==0x92 || udata==0xB0  ) {
                    dataBuffer[0] = value;
                    lastStatus = udata;
                    parseState = STATE_WAIT_TWO_DATA_A;

                } else {
                    parseState = STATE_STATUS;
                }
            } else if (command == 0xC0 || command == 0xD0 ) {
                dataBuffer[0] = value;
                lastStatus = udata;
                parseState = STATE_WAIT_ONE_DATA;


            }else if (command == 0xF0) {

                // System realtime bytes return to idle without being dispatched, so the next
                // high-bit byte is read as a timestamp. F4, F5, F7, F9 and FD match no case and
                // leave the state at STATE_STATUS.
                switch (udata) {
                    case 0xF0: {
                        pendingBytes.clear();
                        pendingBytes.add(value);
                        parseState = STATE_SYSEX;
                        break;
                    }
                    case 0xF1:
                    case 0xF3:
                        dataBuffer[0] = value;
                        lastStatus = udata;
                        parseState = STATE_WAIT_ONE_DATA;

                        break;
                    case 0xF2:
                        dataBuffer[0] = value;
                        lastStatus = udata;
                        parseState = STATE_WAIT_TWO_DATA_A;
                        break;
                    case 0xF6:
                    case 0xF8:
                    case 0xFA:
                    case 0xFB:
                    case 0xFC:
                    case 0xFE:
                    case 0xFF:
                        parseState = STATE_IDLE;
                        break;
                }
            } else {

                // A data byte that arrives where a status is expected is dropped, and the next
                // byte is again read as a status.
                parseState = STATE_STATUS;
            }
        } else if (parseState == STATE_WAIT_ONE_DATA) {
            // Dispatches program change, channel pressure, F1 and F3 as two-byte copies.
            int command = lastStatus & 0xF0;
            if (command == 0xC0 || command == 0xD0 ) {
                dataBuffer[1] = value;
                // Only the message's two bytes are handed out, not the third of an earlier one.
                dispatchData(listener, Arrays.copyOf(dataBuffer, 2));
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            }else if (command == 0xF0) {
                if (lastStatus == 0xf1 || lastStatus == 0xf3 ) {
                    dataBuffer[1] = value;
                    dispatchData(listener, Arrays.copyOf(dataBuffer, 2));
                    pendingValue = NO_VALUE;
                    parseState = STATE_IDLE;
                }else{
                    pendingValue = NO_VALUE;
                    parseState = STATE_IDLE;
                }
            }else{
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            }
        }else if (parseState == STATE_WAIT_TWO_DATA_A) {
            int command = lastStatus & 0xF0;
            if ( command == 0x80 || command == 0x90 || command == 0xA0 || command == 0xB0 || command == 0xE0 ||command == 0xF0) {
                if( lastStatus==0x90 || lastStatus==0x91 || lastStatus==0x92 || lastStatus==0x80 ){
                    // Note numbers must lie in the range 21 to 108. For example, note 0x3c (60)
                    // passes, but note 0x14 (20) drops the whole message.
                    if (udata>=21&&udata<=108) {
                        dataBuffer[1] = value;
                        parseState = STATE_WAIT_TWO_DATA_B;
                    } else {
                        pendingValue = NO_VALUE;
                        parseState = STATE_IDLE;
                    }
                }else if(lastStatus==0xb0){
                    // Only controller numbers 0x40, 0x42 and 0x43 are kept; messages for other
                    // controllers are dropped.
                    if (udata==0x40 ||udata==0x42 || udata==0x43) {
                        dataBuffer[1] = value;
                        parseState = STATE_WAIT_TWO_DATA_B;
                    } else {
                        pendingValue = NO_VALUE;
                        parseState = STATE_IDLE;
                    }
                }else{
                    pendingValue = NO_VALUE;
                    parseState = STATE_IDLE;
                }
            }else{
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            }
        } else if (parseState == STATE_WAIT_TWO_DATA_B) {
            int command = lastStatus & 0xF0;
            if ( command == 0x80 || command == 0x90 || command == 0xA0|| command == 0xB0 || command == 0xE0||command == 0xF0) {
                // The second data byte is stored without a range check.
                dataBuffer[2] = value;
                dispatchData(listener, dataBuffer);
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            }else{
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            }
        } else if (parseState == STATE_SYSEX) {
            // Every byte up to F7 is appended as it is, timestamp bytes included. The block is
            // dispatched whole only when F7 arrives, and pendingBytes keeps growing until then.
            if (udata == 0xF7) {
                pendingBytes.add(value);
                byte[] data = new byte[pendingBytes.size()];
                for (int i = 0; i < pendingBytes.size(); i++) {
                    data[i] = pendingBytes.get(i);
                }
                dispatchData(listener, data);
                pendingBytes.clear();
                pendingValue = NO_VALUE;
                parseState = STATE_IDLE;
            } else {
                pendingBytes.add(value);
            }
        }
    }

    /**
     * Packets shorter than two bytes are ignored and the state does not change. A packet whose
     * first two bytes both have the high bit set is read as header plus timestamp. Tracing 80 80
     * 90 3c 64: pendingValue becomes 0x80, then timestamp 0, then status 0x90 is accepted, note 60
     * is in range, and 90 3c 64 is dispatched.
     */
    public static void parse(@NonNull byte[] data, MidiDataCallback listener) {
        synchronized (pendingBytes){
            if(data.length>=2){
                // If we have more than one byte, also check the timestamp bytes
                boolean hasTimestamp = ((data[0] & 0x80) == 0x80 )&& ((data[1] & 0x80) == 0x80 );
                Log.w(TAG,"parse ["+toHexString(data)+"]["+parseState+"], hasTimestamp["+hasTimestamp+"]");
                // The whole packet is dropped when no message is in progress and its third byte
                // has bits 0x80, 0x20 and 0x02 all set. This covers 0xa2 and also values such as
                // 0xb2 or 0xf2.
                if(hasTimestamp&&data.length>2&&(data[2]&0xa2)==0xa2){
                    if(parseState ==STATE_STATUS||parseState==STATE_IDLE){
                        Log.w(TAG,"Ble skip a2 command");
                        return;
                    }
                }
                // A packet without a timestamp pair is read as starting straight at a status byte.
                if(!hasTimestamp&&parseState==STATE_IDLE)
                    parseState = STATE_STATUS;
                int start;
                // In a SysEx continuation, the header byte is skipped, and the timestamp too when
                // there is one, so only block bytes are appended.
                if (!hasTimestamp && (data[0] & 0x80) == 0x80&& parseState ==STATE_SYSEX) {
                    start = 1;
                }else if(hasTimestamp&& parseState ==STATE_SYSEX){
                    start = 2;
                }else{
                    start = 0;
                }
                for (int i = start; i < data.length; i++) {
                    // A later message in the packet has only its timestamp byte before its status:
                    // the packet's header stands in for the first of the two high-bit bytes.
                    if (i > 0 && hasTimestamp && parseState == STATE_IDLE && pendingValue == NO_VALUE) {
                        pendingValue = data[0] & 0xff;
                    }
                    parseByte(data[i], listener);
                }
            }
        }
    }

    /**
     * Drops any partial message or SysEx block, so the next packet is parsed from idle.
     */
    public static void resetStatus() {
        synchronized (pendingBytes) {
            reset();
        }
    }

    /**
     * Logs each message, then passes it on unless the listener is null or the data is empty.
     */
    private static void dispatchData(MidiDataCallback listener, byte[] data) {
        Log.w(TAG,"onData["+toHexString(data)+"]");
        if (listener != null && data != null && data.length > 0) {
            listener.onMidiData(data);
        }
    }

    private static void reset() {
        pendingBytes.clear();
        pendingValue = NO_VALUE;
        parseState = STATE_IDLE;
    }
    /**
     * Uses the same hex format as AudioMidiParseUtils: two lowercase digits per byte, and null for
     * null or empty input.
     */
    private static String toHexString(byte bytes[]) {
        String ret = "";
        String tmp;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                tmp = Integer.toHexString(bytes[i] & 0xff);
                if (tmp.length() < 2) ret += "0";
                ret += tmp;
            }
        } else return null;
        return ret;
    }

    /**
     * Receives each finished message on the thread that called parse, while the parser lock is
     * still held.
     */
    public static abstract class MidiDataCallback {
        public abstract void onMidiData(byte[] data);
    }
}
