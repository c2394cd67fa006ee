/*
 * A lazily created, synchronized singleton around one single-thread executor, so tasks given to
 * diskIO() run one at a time in the order they were submitted.
 */
package lorvabex.common.debugmode.db;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's background executors. */
public class AppExecutors {
    private static AppExecutors sInstance;
    private final Executor mDiskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) sInstance = new AppExecutors();
        return sInstance;
    }

    /** A single thread for database work. */
    public Executor diskIO() {
        return mDiskIO;
    }
}
