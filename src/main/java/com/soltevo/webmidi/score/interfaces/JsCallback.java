package com.soltevo.webmidi.score.interfaces;

import com.soltevo.webmidi.bridge.annotation.JsEventMapping;
import com.soltevo.webmidi.bridge.annotation.JsEventMethods;
import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.EventType;
import com.soltevo.webmidi.score.interfaces.meta.BoardMeta;
import com.soltevo.webmidi.score.interfaces.meta.DeviceConfig;
import com.soltevo.webmidi.score.interfaces.meta.DeviceMeta;
import com.soltevo.webmidi.score.interfaces.meta.EraserMeta;
import com.soltevo.webmidi.score.interfaces.meta.ErrorMeta;
import com.soltevo.webmidi.score.interfaces.meta.RecordMeta;
import com.soltevo.webmidi.score.interfaces.meta.SectionMeta;
import com.soltevo.webmidi.score.interfaces.meta.TrackMeta;
import com.soltevo.webmidi.score.interfaces.meta.VideoMeta;

/**
 * <p>JS调用推送</p>
 */
@JsEventMethods({
        // Only onSync is bound to the SYNC event type here; every other callback in this interface
        // needs its own routing to be reached.
        @JsEventMapping(method = "onSync", type = EventType.SYNC)
})
public interface JsCallback {

    /**
     * <p>即将加载乐谱</p>
     */
    default void onDocumentLoad() {
    }

    /**
     * <p>切换设备</p>
     *
     * @param msg 切换信息
     */
    default void onDeviceChange(DeviceMeta msg) {
    }

    /**
     * <p>同步消息</p>
     *
     * @param msg 同步信息
     */
    default boolean onSync(String msg) {
        // The default reports the message as not handled; implementations return true to claim it.
        return false;
    }

    /**
     * <p>错误回调</p>
     *
     * @param error 消息
     */
    default void onError(ErrorMeta error) {
    }

    /**
     * @param msg 消息内容
     */
    default void webViewMsg(String msg) {
    }

    /**
     * @param msg 消息内容
     */
    default void musicScoreMsg(String msg) {
    }

    /**
     * <p>日志消息</p>
     *
     * @param msg 消息内容
     */
    default void onLog(String msg) {
    }

    /**
     * <p>切换光标</p>
     *
     * @param page 页码
     */
    default void onCursorPosition(int page) {
    }

    /**
     * <p>切换曲目</p>
     *
     * @param msg 曲目元数据
     */
    default void onTrack(TrackMeta msg) {
    }

    /**
     * <p>保存新的录音回调</p>
     *
     * @param msg 查分信息
     */
    default void onNewRecord(RecordMeta msg) {
    }

    /**
     * <p>使用ID加载请求</p>
     *
     * @param scoreId 乐谱ID
     */
    default void onLoadScore(String scoreId) {
    }

    /**
     * <p>结束录制</p>
     */
    default void endRecord(DeviceConfig config) {
    }

    /**
     * <p>开启强制显示</p>
     *
     * @param msg 强制显示信息
     */
    default void onShowBoard(BoardMeta msg) {
    }

    /**
     * <p>销毁刚才存储的数据</p>
     *
     * @param msg 销毁的乐谱页面和ID
     */
    default void onEraser(EraserMeta msg) {
    }

    /**
     * <p>加载涂鸦数据</p>
     */
    default void onLoadGraffiti() {
    }

    /**
     * <p>播放视频</p>
     *
     * @param url 视频信息
     */
    default void onPlayVideo(VideoMeta url) {
    }

    /**
     * <p>开始录音</p>
     */
    default void startRecord() {
    }

    /**
     * <p>开始部分音频</p>
     */
    default void startAudioRecord() {
    }

    /**
     * <p>结束部分音频</p>
     */
    default void stopAudioRecord(SectionMeta meta) {
    }

    /**
     * <p>开启设备</p>
     */
    default void enableDevice() {
    }

    /**
     * <p>关闭设备</p>
     */
    default void disableDevice() {
    }
}
