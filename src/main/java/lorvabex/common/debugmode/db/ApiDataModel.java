package lorvabex.common.debugmode.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One logged API call of the debug mode: URL, request, answer, screen, time and end point. */
@Entity(tableName = "api_data")
public class ApiDataModel {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String apiUrl;
    public String apiReq;
    public String apiRes;
    public String screen;
    public String dateTime;
    public String endPoint;

    public ApiDataModel(String apiUrl, String apiReq, String apiRes, String screen, String dateTime, String endPoint) {
        this.apiUrl = apiUrl;
        this.apiReq = apiReq;
        this.apiRes = apiRes;
        this.screen = screen;
        this.dateTime = dateTime;
        this.endPoint = endPoint;
    }
}
