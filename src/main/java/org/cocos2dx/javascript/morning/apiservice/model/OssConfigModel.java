/*
 * Response data mapped by Gson from JSON keys onto private fields, with no setters, so values come
 * only from deserialization. It holds a base URL, bucket, end point and path, plus nested
 * Credentials.
 */
package org.cocos2dx.javascript.morning.apiservice.model;

import com.google.gson.annotations.SerializedName;

public class OssConfigModel {

    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("bucket")
    private String bucket;
    @SerializedName("credentials")
    private Credentials credentials;
    /**
     * The JSON key end_point is read back through getEndPoint.
     */
    @SerializedName("end_point")
    private String end_point;
    @SerializedName("path")
    private String path;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String getEndPoint() {
        return end_point;
    }

    public String getPath() {
        return path;
    }

    /**
     * Credentials defines no toString, so this prints it in the default class-and-hash form, not
     * its fields.
     */
    @Override
    public String toString() {
        return "OssConfigModel{" +
                "baseUrl='" + baseUrl + '\'' +
                ", bucket='" + bucket + '\'' +
                ", credentials=" + credentials +
                ", end_point='" + end_point + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    /**
     * Holds the credential fields, mapped from capitalized JSON keys.
     */
    public static class Credentials{

        @SerializedName("AccessKeyId")
        private String accessKeyId;
        @SerializedName("AccessKeySecret")
        private String accessKeySecret;
        /**
         * Kept as the raw string; nothing here parses it.
         */
        @SerializedName("Expiration")
        private String expiration;
        @SerializedName("SecurityToken")
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getExpiration() {
            return expiration;
        }

        /**
         * Returns the value from the AccessKeySecret key.
         */
        public String getSecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }
    }
}
