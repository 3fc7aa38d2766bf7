/*
 * Wraps the Xiaohongshu share SDK in a lazily created singleton that also serves as the SDK's
 * logger. initSdk must run before shareVideo, and it registers the app with a config that sends
 * SDK logs back into this object. shareVideo turns a local video file into a content URI and sends
 * it as a note. It then installs a fresh ShareCallback, which removes itself once the share ends.
 */
package com.pelnonor.xhs

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.pelnonor.sing.camera.ScreenUtils
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.log.IShareLogger
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean
import java.io.File

class XhsUtils private constructor() : IShareLogger {
    companion object {
        private const val TAG = "XhsUtils-CameraManagerXYZ"
        /**
         * The custom getter fills this on first read, so the backing field is never null after any
         * access.
         */
        @get:JvmName("instanceOrCreate") // its JVM getter would clash with getInstance()
        private var instance: XhsUtils? = null
            get() {
                if (field == null) {
                    field = XhsUtils()
                }
                return field
            }

        /**
         * The !! cannot fail, because reading instance runs the getter, which creates the object
         * first.
         */
        fun getInstance(): XhsUtils =
            instance!!
    }

    /**
     * The registration result arrives in RegisterCallback, which only logs it.
     */
    fun initSdk(context: Context) {
        val config = XhsShareGlobalConfig()
        config.setEnableLog(true) // 在集成方输出日志
        config.setShareLogger(this) // 将集成方的日志接口初始化给SDK
        config.setClearCacheWhenShareComplete(true) // 分享结束后自动清除本地缓存
        // Must match the authority that shareVideo passes to FileProvider.getUriForFile.
        config.setFileProviderAuthority("com.pelnonor.sing.provider") // 集成应用配置的FileProvider
        config.setCacheDirPath(ScreenUtils.getVideoCacheDir()) // 集成方指定的cache目录
        config.setNeedRegisterReceiverWithOutsideActivity(false) // 不在内部动态注册receiver
        XhsShareSdk.registerApp(
            context,
            "YOUR_XHS_APP_KEY",
            config,
            RegisterCallback()
        )
    }

    fun isXhsInstalled(context: Context): Boolean {
        return XhsShareSdkTools.isXhsInstalled(context)
    }

    /**
     * Every level is written with Log.d, and the level shows only in the tag: tag "Share" at level
     * d gives "XhsUtils-CameraManagerXYZ-d-Share".
     */
    override fun d(tag: String, message: String) {
        Log.d(TAG + "-d-" + tag, message)
    }

    override fun e(tag: String, message: String, throwable: Throwable?) {
        Log.d(TAG + "-e-" + tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.d(TAG + "-i-" + tag, message)
    }

    override fun v(tag: String, message: String) {
        Log.d(TAG + "-v-" + tag, message)
    }

    override fun w(tag: String, message: String, throwable: Throwable?) {
        Log.d(TAG + "-w-" + tag, message)
    }

    fun shareVideo(context: Context, videoPath: String, appTitle: String, description: String) {
        // 清除上次的监听
        XhsShareSdk.setShareCallback(null)
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider.
        val videoUri: Uri = FileProvider.getUriForFile(
            context,
            "com.pelnonor.sing.provider",
            File(videoPath)
        )
        val xhsNote = XhsNote()
        xhsNote.setTitle(appTitle)
        xhsNote.setContent(description)
        xhsNote.setVideoInfo(XhsVideoInfo(XhsVideoResourceBean(videoUri)))

        val result: String = XhsShareSdk.shareNote(context, xhsNote)
        Log.d(TAG, "shareNote->send:$result")

        // Set after shareNote returns; ShareCallback clears it again on success or error, so each
        // share has a single listener.
        XhsShareSdk.setShareCallback(ShareCallback())
    }
}
