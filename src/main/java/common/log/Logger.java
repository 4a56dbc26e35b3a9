/*
 * Sends each message to the Android debug log under the tag "Logger".
 */
package common.log;

import android.util.Log;

public class Logger {

    public static void log(String msg) {
        Log.d("Logger", msg);
    }
}
