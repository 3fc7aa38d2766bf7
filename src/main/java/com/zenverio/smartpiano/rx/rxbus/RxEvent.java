/*
 * Simple RxBus event carrying a string tag and an int value; the one-argument constructor leaves
 * value at 0.
 */
package com.zenverio.smartpiano.rx.rxbus;

public class RxEvent {
    private int value;
    private String tag;

    public int getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public RxEvent(String tag) {
        this.tag = tag;
    }

    public RxEvent(String tag, int value) {
        this.tag = tag;
        this.value = value;
    }
}
