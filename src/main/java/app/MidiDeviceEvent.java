/*
 * Groups empty marker classes used as EventBus event types for device state changes.
 */
package app;

public interface MidiDeviceEvent {
    class Connected{}

    class DisConnected{}

    class AdjustFinished{}

    class ShowAdjustNotice{}
}
