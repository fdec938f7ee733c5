/*
 * File logger, off by default, that appends timestamped lines to one of two files in a log folder
 * under the cache directory from StorageUtils. setEnabled(true) runs init, which sets the shared
 * static file fields, and setEnabled(false) clears them. While it is off, every level method stops
 * at its enabled check, and write returns when no current file is set. Each line is "time :: LEVEL
 * :: tag :: message", passed through Crypto.encryptPbe with header and then appended. When the
 * current file grows past half of MAX_TOTAL_SIZE the two files swap roles, so logging moves
 * between two files of about that size.
 */
package app.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileLogger {

    private static final boolean ENABLE_DEBUG_OUTPUT = false;

    private static final String APP_TAG = "Example Tool";
    /**
     * False until setEnabled(true); read without synchronization by the level methods.
     */
    private static boolean enabled;
    private static File currentLogFile = null;
    private static File backupLogFile = null;
    private static String header = "";

    private static final String PRIMARY_LOG_NAME = "psmlog_1";
    private static final String LOG_FILE_EXTENSION = ".dat";
    private static final String SECONDARY_LOG_NAME = "psmlog_2";
    /**
     * 10 MiB in total, so each file may grow past 5 MiB (MAX_FILE_SIZE) before a swap.
     */
    private static final long MAX_TOTAL_SIZE = 10 * 1024 * 1024;
    private static File logDir = null;
    public static final String LOG_DIR_NAME = "log";

    private final static long MAX_FILE_SIZE = MAX_TOTAL_SIZE / 2;

    private enum LogLevel {

        INFORMATION , DEBUG , VERBOSE , WARNING , ERROR;

    };

    /**
     * Creates the log directory if needed and, only when it is writable, points the file fields at
     * psmlog_1.dat and psmlog_2.dat and sets the header; otherwise the fields stay null and writes
     * are dropped. A primary file already over MAX_FILE_SIZE is swapped out at once.
     */
    private static void init(final Context context , boolean keepPrevious) throws IOException {
        File logDirectory = StorageUtils.getCacheDir(context);
        logDir = new File(logDirectory , LOG_DIR_NAME);
        if (!logDir.exists())
            logDir.mkdirs();

        if (logDir.canWrite()) {
            currentLogFile = new File(logDir , PRIMARY_LOG_NAME + LOG_FILE_EXTENSION);
            backupLogFile = new File(logDir , SECONDARY_LOG_NAME + LOG_FILE_EXTENSION);
            header = "_log_header_";
            /*
             * The files are swapped when the current one surpasses half
             * of the total allowed size.
             * */
            if (currentLogFile != null && backupLogFile != null && currentLogFile.length() > MAX_FILE_SIZE)
                swapLogFiles();
        }
    }

    /**
     * Log methods
     */

    public static void debug(String tag, String message) {
        if(enabled)
            write(LogLevel.DEBUG, tag, message);
    }

    public static void error(String tag, String message) {
        if(enabled)
            write(LogLevel.ERROR, tag, message);
    }

    /**
     * Deletes the file; the next appending FileWriter on that path creates it again empty.
     */
    private static void clearFile(File file) {
        String temp = file.getAbsolutePath();
        file.delete();
        new File(temp);
    }

    public static File captureLogcat(Context context) {

        try {

            // With "-d", logcat prints its current buffer and exits, so the read loop ends when
            // that output ends.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));


            // Each call creates a new uniquely named file in the app's external files directory,
            // which the caller then owns; null is returned if any step throws IOException.
            File logFile = File.createTempFile("log", ".txt", context.getExternalFilesDir(null));
            OutputStream os = new FileOutputStream(logFile);
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    os.write(line.getBytes());
                    os.write('\n');
                }
            } finally {
                os.close();
                bufferedReader.close();
            }

            return logFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static void info(String tag, String message) {
        if(enabled)
            write(LogLevel.INFORMATION, tag, message);
    }

	/**
	 * An IOException from init is only printed, leaving the file fields as they were.
	 */
	private static void startLogging(Context context) {
        try {
            init(context, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs under write's lock before every append, so the size is checked once per line.
	 */
	private static synchronized boolean rotateIfFull() {
		if (currentLogFile.length() > MAX_FILE_SIZE)
			swapLogFiles();
		return true;
	}

    /**
     * Synchronized so lines from different threads do not interleave and a swap cannot happen
     * mid-line. Each call opens the file in append mode and closes it again, so no handle stays
     * open between lines.
     */
    private static synchronized void write(LogLevel level, String tag, String message) {

        if(currentLogFile == null)
            return;

        try {
            if (!rotateIfFull())
                return;

            BufferedWriter writer = new BufferedWriter(new FileWriter(currentLogFile, true));
            long timestamp = AppUtils.currentTimeSeconds();
            String lineText = AppUtils.formatDateTimeSeconds(timestamp) + " :: " + level.toString() + " :: " + tag + " :: " + message;
            lineText = Crypto.encryptPbe(header, lineText);
            writer.append(lineText);
            writer.newLine();

            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the fields makes write return at once; the files on disk are kept.
     */
    public static synchronized void release(Context context) {
        if(currentLogFile != null)
            currentLogFile = null;

        if(backupLogFile != null)
            backupLogFile = null;
    }

    /**
     * Acts only on a change of state: enabling twice does not run init again, and disabling when
     * already off does nothing.
     */
    public static void setEnabled(Context context, boolean enable) {
        if(enable) {

            if(!enabled) {
                startLogging(context);
                enabled = enable;
            }
        }
        else {
            if(enabled){
                release(context);
                enabled = enable;
            }
        }
    }


    /**
     * After the swap, a file that becomes current at or over MAX_FILE_SIZE is deleted, so logging
     * restarts in an empty file; a smaller one is appended to.
     */
    private static void swapLogFiles()
	{
        File file = currentLogFile;
		currentLogFile = backupLogFile;
        backupLogFile = file;
		
		if(currentLogFile.length() >= FileLogger.MAX_FILE_SIZE)
			FileLogger.clearFile(currentLogFile);
	}

    public static void verbose(String tag, String message) {
        if(enabled)
            write(LogLevel.VERBOSE, tag, message);
    }

    public static void warning(String tag, String message) {
        if(enabled)
            write(LogLevel.WARNING, tag, message);
    }

    public static void logForClass(Class clazz, String text ) {

    }
}
