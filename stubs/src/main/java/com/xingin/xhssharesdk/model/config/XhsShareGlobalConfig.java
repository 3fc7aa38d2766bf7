// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served): only the members this app calls.
package com.xingin.xhssharesdk.model.config;

import com.xingin.xhssharesdk.log.IShareLogger;

public class XhsShareGlobalConfig {
    private boolean enableLog;
    private IShareLogger shareLogger;
    /**
     * Of these settings only enableLog and shareLogger are read, through logger(); the rest are
     * stored but change nothing in this stub.
     */
    private boolean clearCacheWhenShareComplete;
    private String fileProviderAuthority;
    private String cacheDirPath;
    private boolean needRegisterReceiverWithOutsideActivity;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setShareLogger(IShareLogger shareLogger) {
        this.shareLogger = shareLogger;
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public XhsShareGlobalConfig setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
        return this;
    }

    public XhsShareGlobalConfig setNeedRegisterReceiverWithOutsideActivity(boolean need) {
        this.needRegisterReceiverWithOutsideActivity = need;
        return this;
    }

    /** The logger, or null when logging is off. */
    public IShareLogger logger() {
        return enableLog ? shareLogger : null;
    }
}
