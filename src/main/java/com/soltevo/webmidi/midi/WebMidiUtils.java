/*
 * Converts between the page's text and JSON forms and byte arrays, and routes decoded MIDI bytes
 * to the MidiDevice singleton. Text from the page is cut down to a byte array, which the send
 * methods inspect: short messages by their first byte and SysEx by fixed offsets into the array,
 * matched against the constants below. Other helpers render bytes as hex for logs and build JSON
 * device records. Every method is static and keeps no state.
 */
package com.soltevo.webmidi.midi;

import android.util.Log;

import com.soltevo.midicore.MidiDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMidiUtils {

    private static final String TAG = "LabUtils";

    /**
     * SYSEX_CMD_CONNECT and SYSEX_CMD_DISCONNECT are compared with the value built from bytes 5 to
     * 8 of a SysEx, and the int codes below with the value from bytes 5 and 6.
     */
    public final static long SYSEX_CMD_TYPE = 0xF000202B69L;
    public final static long SYSEX_CMD_CONNECT = 0x5579L;
    public final static long SYSEX_CMD_DISCONNECT = 0x15579L;


    public final static int SYSEX_CMD_QUERY_DEV_STATIC_INFO = 0x0100;
    public final static int SYSEX_CMD_QUERY_DEV_CONFIG_INFO = 0x0101;
    public final static int SYSEX_CMD_LIGHT_ALL = 0x1602;
    public final static int SYSEX_CMD_MIDI_IN_VOLUME = 0x0901;
    public final static int SYSEX_CMD_QUERY_MIN_PITCH = 0x1D00;
    public final static int SYSEX_CMD_QUERY_KEY_CONFIG_INFO = 0x1D01;
    public final static int SYSEX_CMD_AUTO_SHUTDOWN_TIME = 0x1500;
    public final static int SYSEX_CMD_TEMPOS_CONFIG_INFO = 0x2B03;
    public final static int SYSEX_CMD_EFFECT_CONFIG_INFO = 0x2B01;
    public final static int SYSEX_CMD_POWER_OFF_INFO = 0x2B00;


    /**
     * First-byte values routed by sendMidiSystemCommonMessage; 0xA2 also matches the mask
     * WebMidiParser.parse uses to skip packets.
     */
    public static final int MIDI_CMD_RELEASED = 0x80;
    public static final int MIDI_CMD_PRESSED = 0x90;
    public static final int MIDI_CMD_LIGHT = 0xA2;

    /**
     * Two lowercase hex digits per byte with no separators: {0x0A, (byte) 0xF0} gives "0af0". Null
     * or empty input gives null, not an empty string.
     */
    public static String bytesToHexString(byte[] bytes) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if(bytes == null || bytes.length <= 0)
            return null;
        for (int n=0;n<bytes.length;n++)
        {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            if(stmp.length() <2){
                sb.append(0);
            }
            sb.append(stmp);
        }
        return sb.toString();
    }

    /**
     * The name fills both manufacturer and name, and version is fixed at 0; on a JSONException the
     * trace is printed and the partly filled object is returned.
     */
    public static JSONObject createDeviceInfo(String name, int id) {
        JSONObject info = null;
        try {
            info = new JSONObject();
            info.put("id", id);
            info.put("manufacturer",name);
            info.put("name", name);
            info.put("version",0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The same record wrapped in a one-element array; here a JSONException leaves the result null.
     */
    public static JSONArray createDeviceInfoArray(String name, int id) {
        JSONArray array = null;
        try {
            JSONObject info = new JSONObject();
            info.put("id", id);
            info.put("manufacturer",name);
            info.put("name", name);
            info.put("version",0);
            array = new JSONArray();
            array.put(info);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Parses the decimal numbers between the first '[' and the first ']', so text such as
     * {"data":[144,60,100]} gives {0x90, 0x3C, 0x64}; each value is narrowed to a byte, so 300
     * becomes 44. Spaces after commas, empty brackets or any non-number make Integer.valueOf
     * throw, and the method then returns null, as it also does when the brackets are missing or
     * out of order.
     */
    public static byte[] getMidiDataFromSendBuf(String sendBuf){
        if(sendBuf != null && !sendBuf.isEmpty()){
            int i = sendBuf.indexOf("[");
            int j = sendBuf.indexOf("]");
            if(i!=-1 && j!=-1 && i < j){
                try {
                    String[] array = sendBuf.substring(i + 1, j).split(",");
                    byte[] bytes = new byte[array.length];
                    for(int k=0;k<array.length;k++){
                        int data = Integer.valueOf(array[k]);
                        bytes[k] = (byte) data;
                    }
                    return bytes;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



    /**
     * At least three bytes are required, even for a release, which uses only the second. 0x90
     * passes note and velocity to pressKey, 0x80 passes the note to releaseKey, and 0xA2 turns the
     * key's light off when the third byte is 0, or on with that byte as its value. Other first
     * bytes, including Note On or Off on channels other than the first, are only logged.
     */
    public static void sendMidiSystemCommonMessage(byte[] midiData){
        if(midiData.length >= 3){
            switch (midiData[0] & 0xFF){
                case MIDI_CMD_PRESSED:
                    MidiDevice.getInstance().pressKey(midiData[1], midiData[2], 0);
                    break;
                case MIDI_CMD_RELEASED:
                    MidiDevice.getInstance().releaseKey(midiData[1], 0);
                    break;
                case MIDI_CMD_LIGHT:
                    if(midiData[2] == 0){
                        MidiDevice.getInstance().turnOffLight(midiData[1]);
                    }else{
                        MidiDevice.getInstance().turnOnLight(midiData[1], midiData[2]);
                    }
                    break;
                default:{
                    Log.w(TAG, "default: ignore sendMidiSystemCommonMessage!len["+midiData.length+"]" + (midiData[0] & 0xFF) + "]");
                }
            }

        }else {
            Log.w(TAG, "ignore sendMidiSystemCommonMessage!len["+midiData.length+"]");
        }
    }

    public static void sendMidiSystemExclusive(byte[] midiData){
        if(midiData.length > 9){
            // With more than nine bytes, bytes 5 to 8 form one value: 00 00 55 79 gives 0x5579
            // (connect) and 00 01 55 79 gives 0x15579 (disconnect).
            long command = (midiData[5] << 24) | (midiData[6] << 16) | (midiData[7] << 8) |  midiData[8];

            if(SYSEX_CMD_CONNECT == command) {
                Log.w(TAG, "sendMidiSystemExclusive: connect!");
                MidiDevice.getInstance().connect();
            }else if(SYSEX_CMD_DISCONNECT == command){
                Log.w(TAG, "sendMidiSystemExclusive: disconnect!");
                MidiDevice.getInstance().disconnect();
            }else {
                Log.w(TAG, "sendMidiSystemExclusive: ignore command!len["+midiData.length+"]");
            }
        }else if(midiData.length > 8){
            int key = (midiData[5] << 8) | midiData[6];
            switch (key){
                case SYSEX_CMD_QUERY_DEV_STATIC_INFO:
                    MidiDevice.getInstance().queryDevStaticInfo();
                    break;
                case SYSEX_CMD_LIGHT_ALL:{
                    if(midiData[7] == 0){
                        MidiDevice.getInstance().turnOffAllLights(false);
                    }else {
                        MidiDevice.getInstance().turnOnAllLights(midiData[7]);
                    }
                    break;
                }

                case SYSEX_CMD_MIDI_IN_VOLUME:
                    MidiDevice.getInstance().setMidiVolume(midiData[7]);
                    break;
                case SYSEX_CMD_AUTO_SHUTDOWN_TIME:
                    MidiDevice.getInstance().setAutoShutdownTime( midiData[7]);
                    break;
                case SYSEX_CMD_QUERY_KEY_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevKeyboardInfo();
                    break;
                case SYSEX_CMD_POWER_OFF_INFO:
                    MidiDevice.getInstance().queryDevAutoShutdownTime();
                    break;
                case SYSEX_CMD_EFFECT_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevEffectInfo();
                    break;
                case SYSEX_CMD_TEMPOS_CONFIG_INFO:
                    MidiDevice.getInstance().queryDevTemposInfo();
                    break;
                case SYSEX_CMD_QUERY_MIN_PITCH:
                    MidiDevice.getInstance().queryDevMinPitch();
                    break;
                default:
                    Log.e(TAG,"sendMidiSystemExclusive: unknown System Exclusive command!!len["+midiData.length+"]");
            }
        }else{
            Log.w(TAG, "ignore mid System Exclusive command!!len[" + midiData.length +"]");
        }
    }

    /**
     * Raises middle values while keeping both ends: out = in + in * (127 - in) / 127, truncated,
     * so 64 gives 64 + 31.75 = 95, and 127 stays 127.
     */
    public static byte enlargeVirtualMidiVolume(byte in){
        if(in == 0){
            return in;
        }

        double output;
        output = 127.0 - in;
        output = output / 127.0;
        output = output * in;
        output = output + in;

        return (byte) output;
    }


}
