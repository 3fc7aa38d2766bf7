/*
 * Turns incoming MIDI byte packets into whole messages through a byte-at-a-time state machine
 * whose state lives in static fields, so every caller shares one parse, and parse and resetStatus
 * both lock sysexBuffer to serialize access. parse decides whether a packet opens with two
 * timestamp bytes, picks where to start, and feeds each byte to feedByte. feedByte collects a
 * status byte and its data bytes, drops messages outside a fixed set, and hands complete ones to
 * dispatchData. dispatchData turns the message's 13-bit timestamp into a delta through
 * computeTimestampDelta and calls the listener while the lock is still held. SysEx bytes
 * accumulate across packets until 0xF7.
 */
package com.soltevo.webmidi.midi;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

public class WebMidiParser {

    private static final String TAG = "WebMidiParser";

    /**
     * IDLE waits for timestamp bytes, STATUS for a status byte, ONE_DATA and
     * WAIT_FIRST/SECOND_DATA for the data bytes of two- and three-byte messages, and SYSEX
     * collects bytes until 0xF7.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_STATUS = 1;
    private static final int STATE_ONE_DATA = 21;
    private static final int STATE_WAIT_FIRST_DATA = 31;
    private static final int STATE_WAIT_SECOND_DATA = 32;
    private static final int STATE_SYSEX = 41;

    /**
     * Combined timestamps have 13 bits, 0 to 8191, so 0x2000 serves as the wrap period in
     * computeTimestampDelta and also, there, as a millisecond gap threshold.
     */
    private static final int TIMESTAMP_MAX = 0x2000;
    private static final int NO_TIMESTAMP = -1;

    /**
     * Previous timestamp seen by computeTimestampDelta; the next one is measured against it.
     */
    private static int lastRawTimestamp;

    private static ArrayList<Byte> sysexBuffer = new ArrayList<>();

    /* midi 消息接收 buffer */
    private static byte messageBuffer[] = new byte[3];

    /* midi 状态机 */
    private static int state = STATE_IDLE;

    /* web midi 接收到的 timestamp */
    private static int pendingTimestamp = NO_TIMESTAMP;

    /* midi 消息 status byte */
    private static int runningStatus = 0x00;

    /* WebMIDI 时间戳冻结 */
    private static boolean timestampFrozen = false;
    /* 连续时间戳零计数 */
    private static int zeroTimestampCount = 0;
    /* 数据包到达时间 */
    private static long lastArrivalMillis = 0;




    /**
     * delta is 0 with no timestamp or while frozen, -1 after an out-of-range timestamp, and
     * otherwise a timestamp difference or, after a gap of 8192 ms or more, the wall-clock gap in
     * ms.
     */
    public static abstract class DataListener {

        public abstract void onData(byte[] data, long delta);
    }


    public static void parse(@NonNull byte[] data, DataListener listener) {
        synchronized (sysexBuffer) {
            if (data.length >= 2) {
                // Both leading high bits set marks a timestamped packet, header byte then
                // timestamp byte, e.g. 0x81 0x85 0x90 0x3C 0x64.
                boolean hasTimestamp = ((data[0] & 0x80) == 0x80) && ((data[1] & 0x80) == 0x80);


                Log.w(TAG, "parse [" + WebMidiUtils.bytesToHexString(data) + "][" + state + "], hasTimestamp[" + hasTimestamp + "]");

                // The test masks the third byte, so any byte with bits 0x80, 0x20 and 0x02 all set
                // drops the whole packet, e.g. 0xA2 or 0xB2; only packets longer than three bytes
                // are checked.
                if (hasTimestamp && data.length> 3 && (data[2] & 0xA2) == 0xA2) {
                    Log.w(TAG, "Web skip a2 command");
                    return;
                }

                int startIndex = 0;

                // An untimestamped packet arriving in IDLE goes straight to status parsing and
                // keeps whatever pendingTimestamp holds.
                if (!hasTimestamp && state == STATE_IDLE) {
                    state = STATE_STATUS;
                }

                // SysEx 续包（无时间戳）：跳过首字节
                if (!hasTimestamp && (data[0] & 0x80) == 0x80 && state == STATE_SYSEX) {
                    startIndex = 1;
                }
                // SysEx 续包（带时间戳）：跳过两个时间戳字节
                else if (hasTimestamp && state == STATE_SYSEX) {
                    startIndex = 2;
                }

                for (int i = startIndex; i < data.length; i++) {
                    // A later message in the packet has only its timestamp byte before its status:
                    // the packet's header gives the timestamp's high bits.
                    if (i > 0 && hasTimestamp && state == STATE_IDLE && pendingTimestamp == NO_TIMESTAMP) {
                        pendingTimestamp = data[0] & 0xFF;
                    }
                    feedByte(data[i], listener);
                }
            }
        }
    }


    /**
     * Drops a half-read message or SysEx along with the delta history; it takes the same lock as
     * parse, so it cannot run in the middle of a packet.
     */
    public static void resetStatus() {
        synchronized (sysexBuffer) {
            reset();
        }
    }

    /**
     * The caller must hold the sysexBuffer lock; computeTimestampDelta calls this from inside
     * parse. runningStatus and messageBuffer are left as they are.
     */
    private static void reset() {
        sysexBuffer.clear();
        state = STATE_IDLE;
        pendingTimestamp = NO_TIMESTAMP;

        zeroTimestampCount = 0;
        timestampFrozen = false;
        lastArrivalMillis = 0;
        lastRawTimestamp = 0;
    }

    private static void feedByte(byte data, DataListener listener) {
        int b = data & 0xFF;

        // 空闲状态下收到数据字节：转入 STATUS 状态
        if (state == STATE_IDLE) {
            // A data byte here has no timestamp before it; switching to STATUS lets the next block
            // handle it at once, where it falls to the default case and is dropped.
            if ((b & 0x80) == 0) { // 数据字节：实时数据恢复到STATUS
                state = STATE_STATUS;
                pendingTimestamp = NO_TIMESTAMP;
            }
            sysexBuffer.clear();
        }

        if (state == STATE_IDLE) {
            if ((data & 0x80) == 0x80) {
                if (pendingTimestamp == NO_TIMESTAMP) {
                    pendingTimestamp = b;
                } else {
                    // The header's low 6 bits become the high bits: header 0x81 and byte 0x85 give
                    // (0x01 << 7) | 0x05 = 133, and the largest value is (0x3F << 7) | 0x7F =
                    // 8191.
                    pendingTimestamp = ((pendingTimestamp & 0x3F) << 7) | (b & 0x7F);//Android 端需要解析时间戳
                    state = STATE_STATUS;
                }
            } else {
                // 非时间戳的异常字节
                state = STATE_STATUS;
                pendingTimestamp = NO_TIMESTAMP;
            }
        } else if (state == STATE_STATUS) {
            // Data bytes below 0x80 land in the default case and are discarded, so running status
            // is not replayed: each message needs its own status byte.
            switch (b & 0xF0) {
                case 0x80:    // Note Off
                case 0x90:   // Note On
                case 0xA0: // Aftertouch
                case 0xB0:             // Control Change
                case 0xE0:  // Pitch Bend
                    // 只接受 0x80、0x90-0x92、0xB0
                    if (b == 0x80 || b == 0xB0
                            || b == 0x90
                            || b == 0x91
                            || b == 0x92) {
                        messageBuffer[0] = (byte) b;
                        runningStatus = b;
                        state = STATE_WAIT_FIRST_DATA;
                    } else {
                        // 过滤其他通道消息：回到 STATUS 状态
                        state = STATE_STATUS;
                        // pendingTimestamp 保留，等待下一条消息使用
                    }
                    // Data bytes following a rejected status such as 0x81 or 0xE0 are then
                    // discarded one by one by the default case.
                    return;

                case 0xC0:   // Program Change
                case 0xD0:   // Channel Pressure
                    messageBuffer[0] = (byte) b;
                    runningStatus = b;
                    state = STATE_ONE_DATA;
                    return;

                case 0xF0:   // System Common
                    switch (b) {
                        case 0xF0:   // SysEx start
                            sysexBuffer.clear();
                            sysexBuffer.add((byte) b);
                            state = STATE_SYSEX;
                            return;

                        case 0xF1:   // MTC
                        case 0xF3:   // Song Select
                            messageBuffer[0] = (byte) b;
                            runningStatus = b;
                            state = STATE_ONE_DATA;
                            return;

                        case 0xF2:   // Song Pointer
                            messageBuffer[0] = (byte) b;
                            runningStatus = b;
                            state = STATE_WAIT_FIRST_DATA;
                            return;

                        case 0xF6:   // Tune Request
                        case 0xF8:   // Timing Clock
                        case 0xFA:   // Start
                        case 0xFB:   // Continue
                        case 0xFC:   // Stop
                        case 0xFE:   // Active Sensing
                        case 0xFF:   // System Reset
                            // These single-byte messages are not dispatched; the state returns to
                            // IDLE and pendingTimestamp is left untouched.
                            state = STATE_IDLE;
                            return;

                        default:
                            return;
                    }

                default:
                    state = STATE_STATUS;
                    return;
            }
        } else if (state == STATE_ONE_DATA) {
            // 根据 runningStatus 判断消息长度
            int status = runningStatus;
            switch (status & 0xF0) {
                case 0xC0:   // Program Change
                case 0xD0:   // Channel Pressure
                    messageBuffer[1] = (byte) b;
                    // A copy is sent here, so messageBuffer can be reused at once.
                    dispatchData(listener, Arrays.copyOf(messageBuffer, 2), pendingTimestamp);
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                    return;

                case 0xF0:   // System Common
                    switch (status) {
                        case 0xF1:   // MTC
                        case 0xF3:   // Song Select
                            messageBuffer[1] = (byte) b;
                            dispatchData(listener, Arrays.copyOf(messageBuffer, 2), pendingTimestamp);
                            pendingTimestamp = NO_TIMESTAMP;
                            state = STATE_IDLE;
                            return;
                        default:
                            pendingTimestamp = NO_TIMESTAMP;
                            state = STATE_IDLE;
                            return;
                    }

                default:
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                    return;
            }
        } else if (state == STATE_WAIT_FIRST_DATA) {
            switch (runningStatus & 0xF0) {
                case 0x80:    // Note Off
                case 0x90:   // Note On
                case 0xA0: // Aftertouch
                case 0xB0:             // Control Change
                case 0xE0:  // Pitch Bend
                case 0xF0:   // System Common (Song Pointer)
                    // 继续处理
                    break;
                default:
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                    return;
            }

            // Only Note Off on the first channel and Note On on the first three channels pass
            // here, then 0xB0 is checked; any other status that got this far, such as 0xF2,
            // reaches the final else and is dropped.
            if (runningStatus == 0x80 || runningStatus == 0x90
                    || runningStatus == 0x91
                    || runningStatus == 0x92) {
                // 只接受 21-108 (钢琴范围)
                if (b < 21 || b > 108) {
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                } else {
                    messageBuffer[1] = (byte) b;
                    state = STATE_WAIT_SECOND_DATA;
                }
            } else if (runningStatus == 0xB0) {
                // 只接受 CC 64 (延音踏板), 66 (持音踏板), 67 (弱音踏板)
                if (b == 64 || b == 66 || b == 67) {
                    messageBuffer[1] = (byte) b;
                    state = STATE_WAIT_SECOND_DATA;
                } else {
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                }
            } else {
                pendingTimestamp = NO_TIMESTAMP;
                state = STATE_IDLE;
            }
        } else if (state == STATE_WAIT_SECOND_DATA) {
            // 验证 runningStatus 有效性（与 STATE_WAIT_FIRST_DATA 一致）
            switch (runningStatus & 0xF0) {
                case 0x80:    // Note Off
                case 0x90:   // Note On
                case 0xA0: // Aftertouch
                case 0xB0:             // Control Change
                case 0xE0:  // Pitch Bend
                case 0xF0:   // System Common (Song Pointer)
                    // 继续处理
                    break;
                default: // 无效的 runningStatus：重置并跳过当前字节
                    pendingTimestamp = NO_TIMESTAMP;
                    state = STATE_IDLE;
                    return;
            }

            messageBuffer[2] = (byte) b;
            // Unlike the two-byte path, the shared messageBuffer itself goes to the listener, so
            // its contents change with the next message; a listener that keeps the array must copy
            // it.
            dispatchData(listener, messageBuffer, pendingTimestamp);
            pendingTimestamp = NO_TIMESTAMP;
            state = STATE_IDLE;
        } else if (state == STATE_SYSEX) {
            // Bytes are appended across packets until 0xF7 arrives; it is appended too, and the
            // whole sequence, e.g. F0 7E 7F F7, is dispatched with the timestamp read before its
            // F0.
            if (b == 0xF7) {  // SysEx 结束
                // 添加结束字节并发送
                sysexBuffer.add((byte) b);

                byte[] sysexData = new byte[sysexBuffer.size()];

                for (int i = 0; i < sysexBuffer.size(); i++) {
                    sysexData[i] = sysexBuffer.get(i);
                }

                dispatchData(listener, sysexData, pendingTimestamp);
                sysexBuffer.clear();
                pendingTimestamp = NO_TIMESTAMP;
                state = STATE_IDLE;
            } else {
                sysexBuffer.add((byte) b);
            }
        }
    }

    private static void dispatchData(DataListener listener, byte[] data, int timestamp) {
        Log.w(TAG, "onData[" + WebMidiUtils.bytesToHexString(data) + "]" + "timestamp[" + timestamp + "]");
        // Nothing is sent for a null listener or an empty array; with no timestamp the delta stays
        // 0 and the delta history is left untouched.
        if (listener != null && data != null && data.length > 0) {
            long delta = 0;
            if (timestamp != NO_TIMESTAMP) {
                delta = computeTimestampDelta(data, timestamp);
            }
           listener.onData(data, delta);
        }
    }

    private static long computeTimestampDelta(byte[] data, int rawTimestamp) {
        long arrivalMillis = System.currentTimeMillis();

        // A value above 8192 resets all parser state, including a SysEx in progress, and gives -1.
        if (rawTimestamp > TIMESTAMP_MAX) {
            reset();
            return -1;
        }

        // 判断当前时间戳是否冻结（值冻结或连续零过多）
        if (timestampFrozen) {
            return 0;
        }

        int timestamp = rawTimestamp;
        if (timestamp == 0) {
            // The 101st consecutive zero freezes: each of the first 100 zeros passes and
            // increments the count, and the next one finds it at 100.
            if (zeroTimestampCount >= 100) {
                timestampFrozen = true;
                return 0;
            }
            zeroTimestampCount++;
        } else {
            zeroTimestampCount = 0;
            timestampFrozen = false;
        }

        // lastArrivalMillis is 0 only at start or after reset(), so the first timestamped message
        // after either gives 0.
        if (lastArrivalMillis == 0) {
            // 第一个数据包，delta=0
            lastRawTimestamp = timestamp;
            lastArrivalMillis = arrivalMillis;
            return 0;
        }

        long deltaMillis = arrivalMillis - lastArrivalMillis;

        // 超过 8192ms 的包，可能是停顿，也可能是ts.如果这时候ts处于0 且持续了一段时间，则说明有问题，delta = 0
        if (deltaMillis >= TIMESTAMP_MAX) {
            // Within a long gap, a zero that continues a run of more than two zeros gives 0 and
            // keeps lastRawTimestamp; any other case returns the wall-clock gap itself, e.g. 9000.
            if (lastRawTimestamp == 0 && timestamp == 0 && (zeroTimestampCount > 2)) {
                lastArrivalMillis = arrivalMillis;
                return 0;
            }
            lastRawTimestamp = timestamp;
            lastArrivalMillis = arrivalMillis;
            return deltaMillis;
        }

        // 计算时间戳的相对差，处理跨越 8192 边界（handle wrap-around）
        int diff = timestamp - lastRawTimestamp;
        // Timestamps are taken to move only forward: last 100 and now 350 give 250, while last 350
        // and now 100 give 100 - 350 + 8192 = 7942.
        if (diff < 0) {
            // wrap-around: 例如 8190 -> 2 实际经过的是 2 - 8190 + 8192 = 4
            diff += TIMESTAMP_MAX;
        }
        lastRawTimestamp = timestamp;
        lastArrivalMillis = arrivalMillis;
        Log.w(TAG, ">>>>>>> data["+ WebMidiUtils.bytesToHexString(data) +"]original timeStamp[" + timestamp + "]adjust timeStamp[" + diff + "]");
        return diff;
    }

    /**
     * Total bytes of a message begun by this status, status included: 0x90 gives 3, 0xC5 gives 2,
     * 0xF2 gives 3, 0xF8 gives 1, and any byte below 0x80 gives 0.
     */
    private static int getMessageLength(byte status) {
        int statusInt = status & 0xFF;
        switch (statusInt & 0xF0) {
            case 0x80:    // Note Off
            case 0x90:   // Note On
            case 0xA0: // Aftertouch
            case 0xB0:             // Control Change
            case 0xE0:  // Pitch Bend
                return 3;
            case 0xC0:   // Program Change
            case 0xD0:   // Channel Pressure
                return 2;
            case 0xF0:   // System Common messages
                switch (statusInt) {
                    case 0xF1:   // MTC Quarter Frame
                    case 0xF3:   // Song Select
                        return 2;

                    case 0xF2:   // Song Position Pointer
                        return 3;

                    default:
                        return 1;
                }
            default:
                return 0;
        }
    }
}
