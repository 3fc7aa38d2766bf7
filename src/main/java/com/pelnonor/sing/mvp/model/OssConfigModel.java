/*
 * Maps a storage configuration reply: base URL, bucket, end point, path, report URL, token and
 * uuid. A nested credentials block holds a key id, secret, security token and expiration. Every
 * field is private and read through its own getter.
 */
package com.pelnonor.sing.mvp.model;

import com.google.gson.annotations.SerializedName;

public class OssConfigModel {

	static public class Credentials {

		@SerializedName("AccessKeyId")
		private String accessKeyId;

		@SerializedName("AccessKeySecret")
		private String accessKeySecret;

		@SerializedName("SecurityToken")
		private String securityToken;


		@SerializedName("Expiration")
		private String expiration;

		public String getAccessKeyId() {
			return accessKeyId;
		}

		public String getExpiration() {
			return expiration;
		}

		/**
		 * Returns the value read from the AccessKeySecret key.
		 */
		public String getSecret() {
			return accessKeySecret;
		}

		public String getSecurityToken() {return securityToken;}
	}

	@SerializedName("base_url")
	private String base_url;

	@SerializedName("bucket")
	private String bucket;

	@SerializedName("credentials")
	private Credentials credentials;

	@SerializedName("end_point")
	private String end_point;

	@SerializedName("path")
	private String path;

	@SerializedName("reportUrl")
	private String reportUrl;

	@SerializedName("token")
	private String token;

	@SerializedName("uuid")
	private String uuid;

	public String getBaseUrl() {
		return base_url;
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

	public String getReportUrl() {
		return reportUrl;
	}

	public String getToken() {
		return token;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Prints only base_url, bucket, credentials, end_point and path. Credentials has no toString
	 * of its own, so it appears in its default Object form and none of its strings are printed.
	 */
	@Override
	public String toString() {
		return "OssConfigModel{" +
				"base_url='" + base_url + '\'' +
				", bucket='" + bucket + '\'' +
				", credentials=" + credentials +
				", end_point='" + end_point + '\'' +
				", path='" + path + '\'' +
				'}';
	}
}
