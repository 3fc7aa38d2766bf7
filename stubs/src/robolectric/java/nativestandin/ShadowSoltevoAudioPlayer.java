// Stand-in for the maker's absent native library "soltevo-audio" (the natives of com.soltevo.framework.app.SoltevoAudioPlayer),
// as a Robolectric shadow: it records each call and does the player's plain work, with no sound. setFileName reads
// the file's real duration (WAV and the other formats javax.sound.sampled reads, MP4 from its movie header) and calls
// the app back, 0 when loaded and 1 for a file it cannot read; play/pause/resume/seek/setTempo/stop move a position on
// the app's clock; the end, when not looping, calls back 4.
package nativestandin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.soltevo.framework.app.SoltevoAudioPlayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = SoltevoAudioPlayer.class, isInAndroidSdk = false)
public class ShadowSoltevoAudioPlayer {
    /** Every native call, in order, e.g. "setVolume(0.0)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @RealObject private SoltevoAudioPlayer player;
    /** The loaded file's duration in ms, 0 when none is loaded. */
    private long lengthMs;
    private boolean playing;
    private boolean loop;
    private double tempo = 1;
    /** The position (ms of the file) at the app's time anchor. */
    private double positionMs;
    private long anchor;
    /** Counts the changes of state; a scheduled end that sees another count is void. */
    private int generation;

    public static void clear() {
        calls.clear();
    }

    /**
     * The media file's real duration in ms, read as a decoder would: from its header for what javax.sound.sampled
     * reads (WAV, AIFF, AU), from the movie header (mvhd) for MP4.
     */
    public static long durationMs(String path) throws IOException {
        File file = new File(path);
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED) {
                return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            }
        } catch (UnsupportedAudioFileException e) {
            // no sampled audio: maybe a movie
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long duration = movieDurationMs(in, 0, in.length());
            if (duration < 0) {
                throw new IOException("no media a decoder reads: " + path);
            }
            return duration;
        }
    }

    /** Walks the MP4 boxes from start to end, into moov, to mvhd's timescale and duration; -1 without one. */
    private static long movieDurationMs(RandomAccessFile in, long start, long end) throws IOException {
        for (long at = start; at + 8 <= end; ) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end) {
                return -1;
            }
            if (type == 0x6d6f6f76) { // moov
                return movieDurationMs(in, at + header, at + size);
            }
            if (type == 0x6d766864) { // mvhd: version, flags, creation and modification times, timescale, duration
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
            at += size;
        }
        return -1;
    }

    private synchronized double positionNow() {
        double position = positionMs + (playing ? (SystemClock.uptimeMillis() - anchor) * tempo : 0);
        return loop && lengthMs > 0 ? position % lengthMs : Math.min(position, lengthMs);
    }

    /** Takes the position now as the new anchor, before a change of state. */
    private void mark() {
        positionMs = positionNow();
        anchor = SystemClock.uptimeMillis();
        generation++;
    }

    /** Calls the end back when playing reaches it, unless looping or the state changes before. */
    private void scheduleEnd() {
        if (!playing || loop || lengthMs == 0) {
            return;
        }
        int scheduled = generation;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (this) {
                if (scheduled != generation) {
                    return;
                }
                mark();
                playing = false;
            }
            player.onCallback(4);
        }, (long) Math.ceil((lengthMs - positionMs) / tempo));
    }

    @Implementation protected void setVolume(float volume) { calls.add("setVolume(" + volume + ")"); }

    @Implementation protected void registerCallback() { calls.add("registerCallback()"); }

    @Implementation protected void unregisterCallback() { calls.add("unregisterCallback()"); }

    @Implementation
    protected synchronized int setFileName(String fileName) {
        calls.add("setFileName(" + fileName + ")");
        mark();
        playing = false;
        positionMs = 0;
        try {
            lengthMs = durationMs(fileName);
        } catch (IOException e) {
            lengthMs = 0;
        }
        int loaded = lengthMs > 0 ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(() -> player.onCallback(loaded));
        return loaded == 0 ? 0 : -1;
    }

    @Implementation protected void reset() { calls.add("reset()"); }

    @Implementation
    protected synchronized void play(boolean loop) {
        calls.add("play(" + loop + ")");
        mark();
        positionMs = 0;
        playing = true;
        this.loop = loop;
        scheduleEnd();
    }

    @Implementation
    protected synchronized void pause() {
        calls.add("pause()");
        mark();
        playing = false;
    }

    @Implementation
    protected synchronized void resume() {
        calls.add("resume()");
        mark();
        playing = true;
        scheduleEnd();
    }

    @Implementation
    protected synchronized void setTempo(double tempo) {
        calls.add("setTempo(" + tempo + ")");
        mark();
        if (tempo > 0) {
            this.tempo = tempo;
        }
        scheduleEnd();
    }

    /** time in seconds. */
    @Implementation
    protected synchronized void seek(float time) {
        calls.add("seek(" + time + ")");
        mark();
        positionMs = Math.max(0, Math.min(time * 1000d, lengthMs));
        scheduleEnd();
    }

    @Implementation
    protected synchronized void stop() {
        calls.add("stop()");
        mark();
        playing = false;
        positionMs = 0;
    }

    @Implementation protected synchronized boolean isPlaying() { calls.add("isPlaying()"); return playing; }

    @Implementation protected float getDuration() { calls.add("getDuration()"); return lengthMs / 1000f; }

    @Implementation protected float getCurrent() { calls.add("getCurrent()"); return (float) (positionNow() / 1000); }

    @Implementation protected float getDurationMs() { calls.add("getDurationMs()"); return lengthMs; }

    @Implementation protected float getCurrentMs() { calls.add("getCurrentMs()"); return (float) positionNow(); }
}
