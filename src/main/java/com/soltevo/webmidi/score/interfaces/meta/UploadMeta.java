/*
 * Gson-mapped upload description that PlaybackMeta.token nests. Its fields are private and read
 * through getters, and the nested Credentials and PlayResult classes are parsed from the
 * credentials and play_result objects. Every field keeps its JSON key in SerializedName, so Java
 * names can change without affecting parsing. Fields absent from the JSON stay null, false or 0.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import com.google.gson.annotations.SerializedName;

public class UploadMeta {

    @SerializedName("credentials")
    private Credentials credentials;

    @SerializedName("end_point")
    private String endPoint;

    @SerializedName("play_result")
    private PlayResult playResult;

    @SerializedName("bucket")
    private String bucket;

    @SerializedName("record_id")
    private String recordId;

    @SerializedName("path")
    private String path;

    public Credentials getCredentials() {
        return credentials;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public PlayResult getPlayResult() {
        return playResult;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getPath() {
        return path;
    }

    /**
     * <p>授权</p>
     */
    public static class Credentials {

        /**
         * Keys here are capitalized, such as AccessKeyId, unlike the snake_case keys of the outer
         * object; each value, including Expiration, is kept as a raw String.
         */
        @SerializedName("AccessKeyId")
        private String accessKeyId;

        @SerializedName("AccessKeySecret")
        private String accessKeySecret;

        @SerializedName("Expiration")
        private String expiration;

        @SerializedName("SecurityToken")
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getSecurityToken() {
            return securityToken;
        }
    }

    /**
     * <p>分数</p>
     */
    public static class PlayResult {

        /**
         * Keys are snake_case; the getters isNewHighScore, getHighScore and getCurrentScore expose
         * them.
         */
        @SerializedName("is_new_high_score")
        private boolean isNewHighScore;

        @SerializedName("high_score")
        private int highScore;

        @SerializedName("current_score")
        private int currentScore;

        public boolean isNewHighScore() {
            return isNewHighScore;
        }

        public int getHighScore() {
            return highScore;
        }

        public int getCurrentScore() {
            return currentScore;
        }
    }
}
