/*
 * Result codes for ResultCallback: 0 for success and -10001 for a refused permission; getMessage
 * always returns null.
 */
package com.pelnonor.sing.camera;

public enum  CameraManagerOSS {
    OSS_SUCC(0),
    OSS_NO_PERMISSION(-10001),
    HIGH(2);

    public int value;

    private CameraManagerOSS(int value) {
        this.value = value;
    }

    String getMessage() {
        return null;
    }
}
