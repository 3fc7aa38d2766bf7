/*
 * Callback contract for raw USB MIDI bytes and connection changes.
 */
package app;

/**
 * USB设备连接事件
 */

public interface USBConnectionListener {
    public void usbOnMidiData(byte[] data);

    public void usbConnect(String deviceName, boolean isConnected);
}
