package unnamed;

import android.util.Log;

public final class Logger {
    /** Lines go to the Android log under the app's tag. */
    public static final LogSink DEFAULT_SINK = line -> Log.i("GRANA", line);

    private Logger() {
    }

    public static void log(String line) {
        DEFAULT_SINK.write(line);
    }
}
