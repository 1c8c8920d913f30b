/*
 * Gathers log text in one process-wide StringBuffer that is safe to append from several threads.
 * getLogStr returns everything written so far; the shown methods never clear it.
 */
package com.zaltedex.express.smc.utils;

/**
 * The cashier's log: what is written here is sent to the gateway's log.htm when the cashier ends.
 */
public class Logger {
    private static final Logger logger = new Logger();

    private final StringBuffer log = new StringBuffer();

    public static Logger getLogger() {
        return logger;
    }

    public void writeWebConsoleLog(String text) {
        log.append(text);
    }

    public String getLogStr() {
        return log.toString();
    }
}
