/*
 * Downloads the archive of the first map in info.maps on a background thread and saves it as a zip
 * in the Minecraft worlds folder on external storage. It then unpacks the archive there, deletes
 * the zip and reports true or false to the Callback. Both the zip path and every entry path are
 * checked with isInsideFolder before anything is written or extracted. Request, write and unzip
 * failures all end in false.
 */
package saw.maps2018.mcpe.app.async;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class FileForDownload extends AsyncTask<Void, Void, Boolean> {
    private final Callback callback;
    private final CascadeAds.NetworksInfo info;

    public FileForDownload(Callback callback, CascadeAds.NetworksInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This runs outside the try, so a null or empty maps list throws here instead of returning
        // false.
        String fileUrl = info.maps.get(0).mapUrl;
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("maps.server", "http://203.0.113.10/json/"))
                    .build();

            FileDownloadService downloadService = retrofit.create(FileDownloadService.class);

            Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(fileUrl);
            // execute() blocks, which is why this sits in doInBackground. A non-2xx response skips
            // the if and returns false.
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                Log.d("bla", "server contacted and has file");

                boolean writtenToDisk = writeResponseBodyToDisk(response.body());

                Log.d("bla", "file download was a success? " + writtenToDisk);
                return writtenToDisk;
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground.
        callback.onFileDownloaded(success);
    }

    private boolean writeResponseBodyToDisk(ResponseBody body) {
        String folder = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";
        try {
            File storageDir = new File(folder);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // mapName comes from the server JSON, so the zip path is checked first. A name that
            // resolves outside the worlds folder, such as one containing "..", returns false
            // before any byte is written.
            File zip = new File(folder + "/" + info.maps.get(0).mapName + ".zip");
            if (!isInsideFolder(storageDir, zip)) {
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength can be -1 when the length is unknown; it is only logged, never
                // used to stop the copy.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(zip);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                }

                Log.d("bla", "file download: " + fileSizeDownloaded + " of " + fileSize);

                // Pushes buffered bytes to the file before zip4j opens it by path. The output
                // stream itself stays open until the finally block.
                outputStream.flush();

                // Unpack the downloaded world into the worlds folder and drop the archive
                ZipFile zipFile = new ZipFile(zip);
                // All entries are checked before extractAll, so one entry that would land outside
                // the folder aborts the whole extraction and deletes the zip. getFileHeaders
                // returns an untyped list, hence the cast.
                for (Object header : zipFile.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    if (!isInsideFolder(storageDir, new File(storageDir, entryName))) {
                        zip.delete();
                        return false;
                    }
                }
                zipFile.extractAll(folder);
                zip.delete();
                return true;
            } catch (IOException | ZipException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling from passing: for base /sd/w, "/sd/w2/x".startsWith("/sd/w/") is false. A
     * target equal to the base also fails.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    interface FileDownloadService {
        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
    }

    public interface Callback {
        void onFileDownloaded(boolean success);
    }
}
