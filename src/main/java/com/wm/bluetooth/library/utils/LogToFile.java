package com.wm.bluetooth.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log file: init(Context) places it in the app's files dir; KissLog appends each line it
 * logs. Before init nothing is written to a file.
 */
public class LogToFile {
    /** Name of the log file inside Context.getFilesDir(). */
    public static final String FILE_NAME = "kisslog.txt";

    private static File sLogFile;
    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized void init(Context context) {
        sLogFile = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Appends one line "time level/tag: msg". A failed write is reported to android.util.Log
     * only, so logging never breaks the caller.
     */
    static synchronized void write(String level, String tag, String msg) {
        if (sLogFile == null) {
            return;
        }
        String line = sDateFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n";
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(line);
        } catch (IOException e) {
            android.util.Log.w("LogToFile", "write failed: " + e.getMessage());
        }
    }
}
