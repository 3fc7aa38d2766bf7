// Stand-in for the maker's absent native library "soltevo-audio" (the natives of com.soltevo.framework.app.SoltevoAudioPlayer),
// as a Robolectric shadow: it records each call and returns plain values.
package nativestandin;

import com.soltevo.framework.app.SoltevoAudioPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoltevoAudioPlayer.class, isInAndroidSdk = false)
public class ShadowSoltevoAudioPlayer {
    /** Every native call, in order, e.g. "setVolume(0.0)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void clear() {
        calls.clear();
    }

    @Implementation protected void setVolume(float volume) { calls.add("setVolume(" + volume + ")"); }

    @Implementation protected void registerCallback() { calls.add("registerCallback()"); }

    @Implementation protected void unregisterCallback() { calls.add("unregisterCallback()"); }

    @Implementation protected int setFileName(String fileName) { calls.add("setFileName(" + fileName + ")"); return 0; }

    @Implementation protected void reset() { calls.add("reset()"); }

    @Implementation protected void play(boolean loop) { calls.add("play(" + loop + ")"); }

    @Implementation protected void pause() { calls.add("pause()"); }

    @Implementation protected void resume() { calls.add("resume()"); }

    @Implementation protected void setTempo(double tempo) { calls.add("setTempo(" + tempo + ")"); }

    @Implementation protected void seek(float time) { calls.add("seek(" + time + ")"); }

    @Implementation protected void stop() { calls.add("stop()"); }

    @Implementation protected boolean isPlaying() { calls.add("isPlaying()"); return false; }

    @Implementation protected float getDuration() { calls.add("getDuration()"); return 0; }

    @Implementation protected float getCurrent() { calls.add("getCurrent()"); return 0; }

    @Implementation protected float getDurationMs() { calls.add("getDurationMs()"); return 0; }

    @Implementation protected float getCurrentMs() { calls.add("getCurrentMs()"); return 0; }
}
