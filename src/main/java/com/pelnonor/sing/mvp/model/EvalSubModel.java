/*
 * Holds an evaluation reply whose score object carries identifiers, durations and per-category
 * results read from JSON. getScore returns that object, or null when the reply had no score key.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EvalSubModel extends BaseModel {

    /**
     * Score implements Serializable, and Gson fills its private fields from the keys named in each
     * annotation.
     */
    static public class Score implements Serializable {
        @SerializedName("eval_id")
        private int eval_id;
        @SerializedName("score_id")
        private String score_id;
        @SerializedName("user_duration")
        private double user_duration;
        @SerializedName("user_name")
        private String user_name;
        /**
         * user_id is held as a double, so a whole-number id such as 42 from JSON reads back as
         * 42.0.
         */
        @SerializedName("user_id")
        private double user_id;

        @SerializedName("audio_url")
        private String audio_url;

        @SerializedName("version")
        private String version;


        /**
         * The JSON key final is a Java reserved word, so the field is named finalX and the
         * annotation maps it back to that key.
         */
        @SerializedName("final")
        private double finalX;
        /**
         * hand is typed Object, so Gson stores whatever JSON value arrives without a fixed type. A
         * number becomes a Double and an object becomes a map.
         */
        @SerializedName("hand")
        private Object hand;
        @SerializedName("duration")
        private double duration;
        // 专业评测
        @SerializedName("pitch")
        private double pitch;
        @SerializedName("coverage")
        private double coverage;
        @SerializedName("rhythm")
        private double rhythm;
        @SerializedName("speed")
        private double speed;
        @SerializedName("speed_average")
        private double speed_average;

        @SerializedName("complete")
        private double complete;
        @SerializedName("velocity")
        private double velocity;
        @SerializedName("velocity_change")
        private double velocity_change;
        @SerializedName("rhythm_speed")
        private double rhythm_speed;

        // 专业得分
        @SerializedName("difficulty")
        private double difficulty;
        @SerializedName("technique")
        private double technique;
        @SerializedName("expressive")
        private double expressive;

        //简单评测:
        @SerializedName("simple_pitch")
        private double simple_pitch;
        @SerializedName("simple_rhythm")
        private double simple_rhythm;
        @SerializedName("simple_complete")
        private double simple_complete;

        @SerializedName("simple_speed")
        private double simple_speed;
        @SerializedName("simple_speed_average")
        private double simple_speed_average;
        @SerializedName("simple_final")
        private double simple_final;

    }

    @SerializedName("score")
    private Score score;

    public Score getScore() {
        return score;
    }
}
