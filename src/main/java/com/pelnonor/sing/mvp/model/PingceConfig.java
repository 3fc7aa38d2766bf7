/*
 * Holds an evaluation job configuration read from JSON: storage location and credentials, file
 * name, hand, lesson, platform and version. It also holds a divided flag with A and B ticks and an
 * snd block. getA, getB and getNeedExit turn raw values into usable numbers and flags.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public class PingceConfig extends JsonMessage {
    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("bucket")
    private String bucket;
    @SerializedName("credentials")
    private OssConfigModel.Credentials credentials;
    @SerializedName("end_point")
    private String end_point;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("path")
    private String path;
    @SerializedName("hand")
    public int hand;

    @SerializedName("isDivided")
    public int isDivided;

    @SerializedName("A_tick")
    public String stepA;
    @SerializedName("B_tick")
    public String stepB;
    @SerializedName("lesson_id")
    public int lessonId;
    @SerializedName("platform")
    public String platform;
    @SerializedName("version")
    public String version;
    @SerializedName("type")
    public String type;
    @SerializedName("needExit")
    public int needExit;

    @SerializedName("snd")
    private SndBean snd;

    public static class SndBean {
        @SerializedName("enabled")
        private int enabled;

        public int getEnabled() {
            return enabled;
        }
    }

   /**
    * Parses the A_tick string as a base-10 int, so "120" gives 120. A null, empty or non-numeric
    * value such as "12a" makes parseInt throw; the trace is printed and 0 is returned, the same as
    * a real tick of 0.
    */
   public int getA() {
        try {
            return Integer.parseInt(stepA);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return 0;
    }

    /**
     * Applies the same rule as getA to B_tick: "480" gives 480, and a missing value gives 0.
     */
    public int getB() {
        try {
            return Integer.parseInt(stepB);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return 0;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public OssConfigModel.Credentials getCredentials() {
        return credentials;
    }

    public String getEndPoint() {
        return end_point;
    }

    public String getFilename() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public int getHand() {
        return hand;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public int isDivide() {
        return isDivided;
    }

    /**
     * Only the value 1 means true. 0, 2 or an absent key, which leaves the int at 0, all give
     * false.
     */
    public boolean getNeedExit() {
        return needExit == 1;
    }

    public SndBean getSnd() {
        return snd;
    }
}
