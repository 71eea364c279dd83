/*
 * Writes debug messages to the Android log under tags starting with "lzg" and also passes each one
 * to a LogWriter that is opened the first time it is needed. The public logLzg overloads print
 * first, splitting long messages, then call saveLog. saveLog opens the writer through initLogWrite
 * if needed and uses the class-tagged print or the plain print. The writer is a single static
 * shared by every call in the process.
 */
package com.cyrelor.store.log;

import android.util.Log;

import com.cyrelor.store.app.Constants;
import com.cyrelor.store.utils.Utils;

import java.io.File;
import java.io.IOException;

public class LogUtil {

    /**
     * Set by initLogWrite and reused by every later call; stays null if opening failed, so saveLog
     * tries to open it again on the next message.
     */
    private static LogWriter mLogWriter = null;
    /**
     * When false, logLzg neither prints nor saves anything.
     */
    public static boolean isShow = true;

    /**
     * 打日志并赠存文件
     *
     * @param msg
     */
    public static void logLzg(String msg) {
        // A null class makes saveLog use the plain print without a class.
        logLzg(null, msg);
    }

    /**
     * 打日志并赠存文件
     *
     * @param msg
     */
    public static void logLzg(Class<?> clazz, String msg) {
        if (isShow) {
            // msg must not be null. Messages over 3000 chars are split into 3000-char slices, each
            // tagged with its start offset: a 7000-char message goes out as lzg0, lzg3000 and
            // lzg6000, the last holding 1000 chars, while exactly 3000 chars goes out whole under
            // "lzg".
            final int showLength = 3000;
            if (msg.length() > showLength) {
                int length = msg.length();
                for (int i = 0; i < length; i += showLength) {
                    if ((i + showLength) < length) {
                        Log.d("lzg" + i, msg.substring(i, i + showLength));
                    } else {
                        Log.d("lzg" + i, msg.substring(i, length));
                    }
                }
            } else {
                Log.d("lzg", msg);
            }
            // The whole message is saved, not the slices.
            saveLog(clazz, msg);
        }
    }

    /**
     * 将日志文件写入文件
     *
     * @param clazz
     * @param log
     */
    private static void saveLog(Class<?> clazz, String log) {
        if (mLogWriter == null) {
            initLogWrite();
        }
        try {
            if (mLogWriter != null) {
                if (clazz == null) {
                    mLogWriter.print(log);
                } else {
                    mLogWriter.print(clazz, log);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化LogWrite
     */
    private static void initLogWrite() {
        // Each successful open gets a new file, named cb_ followed by the timestamp and .txt.
        String stringDate = Utils.getStringDate("yyyyMMdd_HHmmss");
        String dir_path = Constants.Path.PATH_LOG;
        String file_name = "cb_" + stringDate + ".txt";
        File dirPath = new File(dir_path);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        try {
            mLogWriter = LogWriter.open(new File(dirPath, file_name).getAbsolutePath());//开始写入新创建的文件
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
