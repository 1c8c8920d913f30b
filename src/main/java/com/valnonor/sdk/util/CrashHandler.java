/*
 * A single process-wide handler stores the stack trace of any uncaught exception in LocalStore
 * under "crash", then passes the exception on. init must run before it records anything. Only the
 * latest crash is kept, because each save overwrites the same key.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃收集: 记下未捕获的异常 (LocalStore 的 "crash"), 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private String tag;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, String tag) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.tag = tag;
        // This guard stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e("valnonor_sdk", "crash " + tag, throwable);
        // LocalStore.save uses commit, which writes synchronously. The record is therefore on disk
        // before the previous handler runs and possibly ends the process.
        LocalStore.getInstance(context).save("crash", thread.getName() + ": " + trace);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
