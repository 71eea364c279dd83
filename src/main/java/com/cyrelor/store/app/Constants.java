/*
 * Fixed values shared by screens: the letters of the brand index bar and the folder that log files
 * go to.
 */
package com.cyrelor.store.app;

public class Constants {

    /** Letters of the car-brand index bar; "#" jumps to the top. */
    public static final String[] LETTER_CARBRAND = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * PATH_LOG is computed when Path is first used, so AppConfig.onCreate must already have set
     * the context by then.
     */
    public static class Path {
        /** App-private, so writing logs needs no storage permission. */
        public static final String PATH_LOG = AppConfig.getContext().getFilesDir().getPath() + "/log";
    }
}
