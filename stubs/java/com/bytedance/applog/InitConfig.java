package com.bytedance.applog;

/**
 * Stand-in for the analytics SDK's start-up settings (com.bytedance.applog). It keeps what it is
 * given; only the logger and the log switch change what the stand-in does.
 */
public class InitConfig {
    public final String appId;
    public final String channel;
    ILogger logger;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Ignored here; AppLog uses it to pick the region of its report servers.
     */
    public void setUriConfig(int uriConfig) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setLogEnable(boolean enable) {
        this.logEnable = enable;
    }
}
