/*
 * Checks, through the shadow's call log, that muting sends volume 0. A volume change while muted
 * still sends 0, and unmuting sends the last requested volume, 0.5.
 */
package com.soltevo.framework.app;

import static org.junit.Assert.assertEquals;

import java.util.List;

import nativestandin.ShadowSoltevoAudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoltevoAudioPlayerTest {

    @Test
    public void muteSilencesAndUnmuteRestoresTheLastVolume() {
        SoltevoAudioPlayer player = SoltevoAudioPlayer.getInstance();
        ShadowSoltevoAudioPlayer.clear();

        player.setMute(true);
        player.resetVolume(0.5f);
        player.setMute(false);

        assertEquals(List.of("setVolume(0.0)", "setVolume(0.0)", "setVolume(0.5)"), ShadowSoltevoAudioPlayer.calls);
    }
}
