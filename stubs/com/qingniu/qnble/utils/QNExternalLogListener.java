package com.qingniu.qnble.utils;

/**
 * Stand-in for the maker's external log hook: receives every line QNLogUtils writes.
 */
public interface QNExternalLogListener {
    /**
     * How many log files the maker's library keeps; the stand-in writes no files.
     */
    int maxFileSave();

    void onExternalLog(String log);
}
