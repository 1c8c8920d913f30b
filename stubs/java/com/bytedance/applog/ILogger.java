package com.bytedance.applog;

/** Stand-in for the analytics SDK's logger hook (com.bytedance.applog): receives what AppLog logs. */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
