/*
 * Gson-mapped section description with four private int fields read through getters; unlike the
 * other messages here, it does not extend JsonMessage. isDivide returns the raw int rather than a
 * boolean, and toString prints the JSON key names A, B and is_divide alongside hand.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;

public class SectionMeta {

    /**
     * <p>A</p>
     */
    @SerializedName("A")
    private int partA;

    /**
     * <p>B</p>
     */
    @SerializedName("B")
    private int partB;

    /**
     * <p>是否分音频</p>
     */
    @SerializedName("is_divide")
    private int divide;

    /**
     * <p>左右手</p>
     */
    @SerializedName("hand")
    private int hand;

    public int getA() {
        return partA;
    }

    public int getB() {
        return partB;
    }

    /**
     * <p>左右手</p>
     */
    public int getHand() {
        return hand;
    }

    /**
     * <p>是否分音频</p>
     */
    public int isDivide() {
        return divide;
    }

    @Override
    public String toString() {
        return "SectionMeta{" +
                "hand=" + hand +
                ", A=" + partA +
                ", B=" + partB +
                ", is_divide=" + divide +
                '}';
    }
}
