/*
 * Room data-access methods for the api_data table: add one row, or read every row with the highest
 * id first.
 */
package lorvabex.common.debugmode.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ApiDao {
    @Insert
    void insertApiData(ApiDataModel apiData);

    @Query("SELECT * FROM api_data ORDER BY id DESC")
    List<ApiDataModel> getAllApiData();
}
