package com.soltevo.webmidi.score.interfaces;

import com.soltevo.webmidi.bridge.annotation.JsHandlerClass;
import com.soltevo.webmidi.bridge.annotation.JsMethodName;
import com.soltevo.webmidi.score.core.RawJson;
import com.soltevo.webmidi.score.interfaces.param.VideoState;

/**
 * <p>调用接口</p>
 */
public interface JsInvoke {

    /**
     * <p>加载乐谱</p>
     *
     * @param args 参数
     */
    void loadScore(String args);


    /**
     * <p>推送数据</p>
     *
     * @param args 参数
     */
    void pushDataToBack(Object args);

    /**
     * <p>设置页码</p>
     *
     * @param param 页码
     */
    void setCursorPosition(int param);

    /**
     * <p>同步推送</p>
     *
     * @param callback 推送信息
     */
    @JsMethodName("onSync")
    void sync(String callback, RawJson json);

    /**
     * <p>设置视频状态</p>
     *
     * @param state 视频状态
     */
    @JsMethodName("getVideoStatus")
    void setVideoStatus(VideoState state);

    /**
     * <p>获取教师状态</p>
     *
     * @param callback 状态回调
     */
    @JsHandlerClass(Integer.class)
    @JsMethodName("getTeacherStatus")
    void getTeacherStatus(Callback<Integer> callback);

    /**
     * <p>强制显示乐谱</p>
     *
     * @param param 显示模式
     */
    void showBoard(int param);

    /**
     * @param param 显示模式
     */
    void showEraser(int param);

    /**
     * <p>清除对应的涂鸦</p>
     */
    void clearGraffiti();

    /**
     * <p>强制停止播放</p>
     */
    @JsMethodName("stopAudio")
    void stopAudio();

    /**
     * @param param message
     */
    @JsMethodName("getSubmitResult")
    void getSubmitResult(Object param);

    /**
     * <p>显示文字标签</p>
     */
    void showLabels();

    /**
     * <p>隐藏文字标签</p>
     */
    void hideLabels();
}
