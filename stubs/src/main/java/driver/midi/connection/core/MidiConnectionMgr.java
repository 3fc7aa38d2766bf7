// Stand-in for the vendor MIDI connection layer (driver.midi.connection.core, not served): only the members this app calls.
package driver.midi.connection.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One channel (USB, BLE, ...) through which devices reach the app. Subclasses announce their devices with
 * attach/detach and pass on what a device sends with receiveMidiData; each registered listener hears of it.
 */
public abstract class MidiConnectionMgr {
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();

    /** The stand-in keeps nothing of the context; subclasses use their own. */
    public MidiConnectionMgr(Context context) {
    }

    public abstract void open();

    public abstract void close();

    public abstract void suspend();

    public abstract void resume();

    public abstract ConnectedDevice getConnection(int index);

    public abstract int getConnectionCount();

    /** A listener is registered once; null is ignored. */
    public void addMidiEventListener(ConnectionEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMidiEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    protected void attach(ConnectedDevice device) {
        for (ConnectionEventListener listener : listeners) {
            listener.onAttached(this, device);
        }
    }

    protected void detach(ConnectedDevice device) {
        for (ConnectionEventListener listener : listeners) {
            listener.onDetached(this, device);
        }
    }

    protected void receiveMidiData(ConnectedDevice device, byte[] data) {
        for (ConnectionEventListener listener : listeners) {
            listener.onMidiData(this, device, data);
        }
    }
}
