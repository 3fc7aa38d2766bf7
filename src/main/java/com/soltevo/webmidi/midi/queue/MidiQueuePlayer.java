package com.soltevo.webmidi.midi.queue;

import android.util.Log;

import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.webmidi.midi.WebMidiUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Plays events from a double-buffered MidiQueue on its own thread, either to the virtual sound
 * player or to the MIDI device.
 */
public class MidiQueuePlayer implements Runnable {
    private MidiQueue queue;
    private boolean quit = false;
    private Object lock = new Object();
    private boolean virtualMode = false;
    private String name = MIDI_PREFIX;
    /** When the last event was sent; a later batch's first delta counts from it. */
    private long lastPlayTime = 0;
    private final static String TAG = "MidiRunnable";
    private final static String VIRTUAL_PREFIX = "[V]";
    private final static String MIDI_PREFIX = "[M]";

    public MidiQueuePlayer(boolean virtualMode) {
        this.virtualMode = virtualMode;
        if (virtualMode) {
            this.name = VIRTUAL_PREFIX;
        }
        queue = new MidiQueue();
    }

    private void swapAndClear() {
        queue.swap();
        queue.getReadList().clear();
    }

    public String getName() {
        return name;
    }

    public MidiQueue getQueue() {
        return queue;
    }

    public void play() {
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            List<MidiEvent> readList;
            while (!quit) {
                readList = queue.getReadList();
                synchronized (lock) {
                    // The empty check and wait sit under the same lock that play() notifies on, and
                    // events pushed before this thread got the lock skip the wait, so no notify is lost.
                    if (readList.isEmpty()) {
                        Log.w(TAG, name + "wait....");
                        if (queue.getWriteListSize() == 0) {
                            lock.wait();
                        }
                        // After waking, the swap exposes the written events; readList still refers
                        // to the list fetched before the wait.
                        queue.swap();
                    }
                }

                Log.w(TAG, "queue read size[" + readList.size() + "]queue write size[" + queue.getWriteListSize() + "]");
                Iterator<MidiEvent> iterator = readList.iterator();

                long timeStamp;
                long delta;
                long playTime;
                // Time gone since the last send counts against the first delta, as an overshoot does.
                long sentTime = System.currentTimeMillis() - lastPlayTime;
                while (iterator.hasNext()) {
                    MidiEvent event = iterator.next();
                    delta = event.getDelta();
                    // Events with a negative delta are dropped, not played.
                    if (delta < 0) {
                        continue;
                    }
                    // Once quit is set the rest of the list is skipped, though the loop still
                    // walks it.
                    if (quit) {
                        continue;
                    }
                    // Overshoot from the previous send is taken off this delta; e.g. delta 20
                    // after an overshoot of 5 gives 15.
                    delta -= sentTime > 0 ? sentTime : 0;
                    timeStamp = System.currentTimeMillis();
                    Log.w(TAG, name + "enQueue play:t1[" + timeStamp + "]delta[" + delta + "]rawDelta[" + event.getDelta() + "]]lastPlayedTime[" + sentTime + "][" + WebMidiUtils.bytesToHexString(event.getData()) + "]queue write size[" + queue.getWriteListSize() + "]");
                    // The event is sent delta ms after the previous one.
                    if (delta > 0) {
                        Thread.sleep(delta);
                    }
                    if (virtualMode) {
                        VirtualMidiSoundPlayer.getInstance().play(event.getData());
                    } else {
                        MidiDevice.getInstance().sendMidi(event.getData());
                    }
                    playTime = System.currentTimeMillis();
                    lastPlayTime = playTime;
                    // A zero or negative adjusted delta resets the overshoot so it doesn't carry
                    // over.
                    if (delta <= 0) {
                        sentTime = 0;
                        continue;
                    }
                    // Carries forward how far the wait and send took longer than delta; e.g. 30 ms
                    // against delta 20 gives 10.
                    sentTime = playTime - timeStamp - delta;
                }
                readList.clear();
                if (queue.getWriteListSize() > 0) {
                    queue.swap();
                }
            }
            // On exit, whatever was written is swapped in and thrown away.
            swapAndClear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w(TAG, name + "MidiRunnable quit!!");
    }

    /**
     * Notifies before the flag is set, so a waiting thread may wake, see quit still false and wait
     * again.
     */
    public void setQuit(boolean quit) {
        play();
        this.quit = quit;
    }
}
