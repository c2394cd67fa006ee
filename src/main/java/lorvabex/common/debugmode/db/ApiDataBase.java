/*
 * Builds one Room database file, api_debug.db, holding the api_data table, and hands out its DAO.
 * Because the builder does not allow main-thread queries, DAO calls belong on a background thread.
 */
package lorvabex.common.debugmode.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The debug mode's log of API calls (Room). */
@Database(entities = {ApiDataModel.class}, version = 1, exportSchema = false)
public abstract class ApiDataBase extends RoomDatabase {
    private static ApiDataBase sInstance;

    public abstract ApiDao apiDao();

    public static synchronized ApiDataBase getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used, so the singleton keeps no activity alive.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), ApiDataBase.class, "api_debug.db").build();
        }
        return sInstance;
    }
}
