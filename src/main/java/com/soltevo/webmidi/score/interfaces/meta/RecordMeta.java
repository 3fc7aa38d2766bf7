/*
 * Gson-mapped record result: score nests a ScoreDetail of seven double sub-scores, while score_id
 * and id arrive as strings.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>请求信息</p>
 */
public final class RecordMeta extends JsonMessage {

    @SerializedName("score")
    public ScoreDetail score;

    @SerializedName("score_id")
    public String scoreId;

    @SerializedName("id")
    public String id;


    public static class ScoreDetail {
        @SerializedName("rhythm_speed")
        public double rhythmSpeed;
        @SerializedName("technique")
        public double technique;
        @SerializedName("difficulty")
        public double difficulty;
        @SerializedName("expressive")
        public double expressive;
        @SerializedName("complete")
        public double complete;
        /**
         * The JSON key is final, a Java keyword, so the field is named finalScore and mapped
         * through SerializedName.
         */
        @SerializedName("final")
        public double finalScore;
        @SerializedName("pitch")
        public double pitch;

    }
}
