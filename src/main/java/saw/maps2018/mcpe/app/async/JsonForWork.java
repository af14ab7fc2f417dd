/*
 * Fetches json18.txt from the maps server on a background thread. It strips the #JSON# markers and
 * parses the rest with Gson into NetworksInfo. The result, null on any failure, is handed to the
 * Callback on the main thread.
 */
package saw.maps2018.mcpe.app.async;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class JsonForWork extends AsyncTask<Void, Void, CascadeAds.NetworksInfo> {

    private final Callback callback;

    public JsonForWork(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected CascadeAds.NetworksInfo doInBackground(Void... voids) {
        CascadeAds.NetworksInfo result = null;
        try {
            new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("maps.server", "http://203.0.113.10/json/"))
                    .build();

            PageService pageService = retrofit.create(PageService.class);
            Call<ResponseBody> receivedCall = pageService.getJson();
            Response<ResponseBody> response = receivedCall.execute();

            // Retrofit returns a null body for unsuccessful responses, so this check also skips
            // HTTP errors.
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // The payload is wrapped in #JSON# markers
                String json = responseBody.string().replace("#JSON#", "");
                Log.d("bla", json);
                // Gson fills the public fields of NetworksInfo by matching JSON key names; keys
                // missing from the JSON leave their fields null.
                result = new Gson().fromJson(json, CascadeAds.NetworksInfo.class);
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Null if the request fails, the body is null or the JSON is malformed, so the callback
        // must accept null.
        return result;
    }

    @Override
    protected void onPostExecute(CascadeAds.NetworksInfo networksInfo) {
        callback.onAppInfoLoaded(networksInfo);
    }

    public interface Callback {
        void onAppInfoLoaded(CascadeAds.NetworksInfo networksInfo);
    }

    interface PageService {
        /**
         * The path is relative to the base URL, so that URL must end with "/".
         */
        @GET("json18.txt")
        Call<ResponseBody> getJson();
    }
}
