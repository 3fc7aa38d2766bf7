/*
 * Gson-mapped playback request in which JSON keys such as kUrl, kStepId and aiUrl map to
 * differently named fields. Fields can therefore be renamed freely, but changing a SerializedName
 * value stops that key from parsing. url and aiUrl are nullable, and token nests an UploadMeta
 * parsed from the same JSON.
 */
package com.soltevo.webmidi.score.interfaces.meta;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * <p>请求信息</p>
 */
public final class PlaybackMeta extends JsonMessage {

    @Nullable
    @SerializedName("kUrl")
    public String url;

    @SerializedName("seek")
    public float seek;

    @SerializedName("volume")
    public float volume;

    @SerializedName("lianqin")
    public int lianqin;

    @SerializedName("kStepId")
    public int kStepId;

    @SerializedName("kTypeId")
    public int kTypeId;

    @SerializedName("kPhraseId")
    public int kPhraseId;

    @SerializedName("voiceOpened")
    public boolean voiceOpened;

    @Nullable
    @SerializedName("aiUrl")
    public String aiUrl;

    @SerializedName("token")
    public UploadMeta token;

    @SerializedName("type")
    public String type;

    @SerializedName("rate")
    public float rate;

    @SerializedName("muted")
    public boolean muted;
}
