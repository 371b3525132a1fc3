/*
 * Runs as a foreground service that downloads the theme and music catalogs from a server and
 * stores them in the local database. onCreate shows the foreground notification, decrypts
 * App.encryptedConfig into the base URL using a key built from App.secretKey, and calls
 * getDatabase on the database helper. onStartCommand then starts the two download tasks if a
 * network is up, or shows a toast and stops the service if not. Both tasks share the OkHttpClient,
 * baseUrl and dbHelper. Each task bumps the shared finishedTasks counter when it finishes, and the
 * service stops itself once that counter reaches two.
 */
package photo.video.maker.music.slideshow.themes.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.models.MusicTrack;
import app.models.ThemeItem;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.ThemeDatabaseHelper;

import photo.video.maker.music.slideshow.themes.AdCommon.App;
import photo.video.maker.music.slideshow.themes.R;

public class ThemeDataService extends Service {

    public OkHttpClient httpClient;
    public ThemeDatabaseHelper dbHelper;
    public ArrayList<ThemeItem> themes;
    /**
     * Static, so the key built by createAesKey is shared by every instance and is replaced on each
     * call.
     */
    public static SecretKeySpec aesKey;
    public Context context;
    /**
     * Only changed in onPostExecute, which AsyncTask runs on the main thread, so the two tasks
     * never update it at the same time.
     */
    public int finishedTasks = 0;
    /**
     * Prefix for both endpoint paths. If decryption in onCreate throws, it keeps its initial
     * value.
     */
    public String baseUrl="";

    /**
     * Wraps the UTF-8 bytes of App.secretKey as an AES key and also stores it in aesKey. AES takes
     * only 16, 24 or 32 byte keys, and any other length makes Cipher.init throw
     * InvalidKeyException in decrypt.
     */
    public static SecretKey createAesKey() throws UnsupportedEncodingException {
        aesKey = new SecretKeySpec(App.secretKey.getBytes("UTF-8"), "AES");
        return aesKey;
    }


    /**
     * Reverses Base64 plus AES. It Base64-decodes the input with NO_WRAP, decrypts it in ECB mode
     * with PKCS5 padding, and reads the plaintext as UTF-8. A wrong key or damaged input surfaces
     * as BadPaddingException or IllegalBlockSizeException to the caller.
     */
    public String decrypt(
            String input,
            SecretKey key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decode =
                Base64.decode(input, Base64.NO_WRAP);
        return new String(cipher.doFinal(decode), "UTF-8");
    }


    /**
     * The service is only started, never bound, so any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        themes = new ArrayList<>();
        context = this;
        httpClient = new OkHttpClient();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            // Before O no channel is needed, so a bare Notification with id 1 is enough to enter
            // the foreground.
            startForeground(1, new Notification());
        }
        // A failed decryption is only printed. The service goes on, and the tasks then build their
        // URLs from the unchanged baseUrl.
        try {
            baseUrl = decrypt(App.encryptedConfig, createAesKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper = new ThemeDatabaseHelper(this);
        dbHelper.getDatabase();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public final void startForegroundNotification() {
        String channelId = "photo.video.maker.music.slideshow.themes";
        String channelName = "Slideshow Maker - FotoSlidey";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this,channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentTitle("Data Loading...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);
    }


    /**
     * True when there is an active network that is connected or still connecting. No active
     * network gives null and counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(isNetworkAvailable()) {
            new ThemeDataService.ThemeDataTask(httpClient).execute();
            new ThemeDataService.MusicDataTask(httpClient).execute();
        }else {
            Toast toast = Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // With no network no task runs, so onPostExecute never fires and the service must stop
            // itself here.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * Asynchronous task to get themes data from the server and store it in the local database.
     */
    public class ThemeDataTask extends AsyncTask<Void, Void, Void> {
        public final OkHttpClient client;

        public ThemeDataTask(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Executes the task in the background.
         * @param voids Unused parameter.
         * @return Always returns null.
         */
        @Override
        public Void doInBackground(Void... voids) {
            try {
                String url = baseUrl + "getSlideshowThemeData30.php";
                Request request = new Request.Builder().url(url).get().build();
                Response response = client.newCall(request).execute();
                String responseDataString = response.body().string();
                if (response.code() == 200) {
                    // Parse the response JSON data and extract relevant information.
                    JSONObject jsonObject = new JSONObject(responseDataString);
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    for (int idx = 0; idx < dataArray.length(); idx++) {
                        JSONObject dataObject = dataArray.getJSONObject(idx);

                        ThemeItem item = new ThemeItem();
                        item.setThemeId(dataObject.getInt("theme_id"));
                        item.setThemeName(dataObject.getString("theme_name"));
                        item.setNoReplaceableImg(dataObject.getString("theme_replacable_img"));
                        item.setThumbUrlOnline(dataObject.getString("thumb_url"));
                        item.setVideoUrlOnline(dataObject.getString("video_url"));
                        item.setGifUrlOnline(dataObject.getString("gif_url"));
                        item.setJsonUrlOnline(dataObject.getString("json_url"));
                        item.setSongUrlOnline(dataObject.getString("song_url"));
                        item.setZipUrlOnline(dataObject.getString("zip_url"));
                        item.setReplaceableImgCount(dataObject.getInt("no_of_image"));
                        item.setDuration(dataObject.getInt("theme_duration"));
                        item.setCategoryName(dataObject.getString("category_name"));
                        item.setViewsCount(dataObject.getInt("view_count"));
                        item.setThemeType(dataObject.getInt("theme_type"));
                        item.setIsStSupport(dataObject.getInt("is_st_support"));
                        item.setReplaceStImg(dataObject.getString("replace_st_img"));
                        item.setDefaultStPath(dataObject.getString("default_st_path"));
                        // New records start with empty offline paths and a downloaded flag of 0.
                        // These values reach the database only through insertTheme, so rows
                        // already stored keep their own.
                        item.setZipUrlOffline("");
                        item.setJsonUrlOffline("");
                        item.setIsThemeDownloaded(0);

                        // Check if the theme name is unique, and if so, insert it into the database.
                        if (!dbHelper.hasThemeName(item.getThemeName())) {
                            dbHelper.insertTheme(item);
                        }

                        // Update the view count for the theme.
                        dbHelper.updateThemeViews(dataObject.getInt("theme_id"), dataObject.getInt("view_count"));
                    }
                }
            } catch (Exception e) {
                // Any network, parsing or database error ends the work here. doInBackground still
                // returns normally, so onPostExecute runs and the counter still advances.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Executes before doInBackground.
         * Does nothing for this task.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Executes after doInBackground.
         * @param unused Unused parameter.
         */
        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Increment the counter of finished tasks.
            finishedTasks++;

            // Check if all tasks have finished, and if so, stop the service.
            if (finishedTasks >= 2) {
                stopSelf();
            }
        }
    }



    /**
     * Asynchronous task to get music data from the server and store it in the local database.
     */
    public class MusicDataTask extends AsyncTask<Void, Void, Void> {
        public final OkHttpClient client;

        public MusicDataTask(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Executes the task in the background.
         * @param voids Unused parameter.
         * @return Always returns null.
         */
        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Same flow as the theme task, except the full request URL is logged at error
                // level before the call.
                String url = baseUrl + "getSlideshowTheme_Music1.php";
                Request request = new Request.Builder().url(url).get().build();
                Log.e("API_URL", url);
                Response response = client.newCall(request).execute();
                String responseDataString = response.body().string();
                if (response.code() == 200) {
                    JSONObject jsonObject = new JSONObject(responseDataString);
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        // Read once and used both as the record's id and as the duplicate key
                        // checked below.
                        int songId = dataObject.getInt("music_id");

                        MusicTrack songItem = new MusicTrack();
                        songItem.setSongId(songId);
                        songItem.setSongName(dataObject.getString("music_name"));
                        songItem.setSongUrlOnline(dataObject.getString("music_url"));
                        songItem.setSongUrlOffline("");
                        songItem.setAttributionTitle(dataObject.getString("music_attr_title"));
                        songItem.setAttribution(dataObject.getString("music_attr"));
                        songItem.setIsSongDownloaded(0);

                        // Insert the song if no songs are stored yet or this song id isn't stored.
                        if (dbHelper.getSongCount() == 0) {
                            dbHelper.insertSong(songItem);
                        } else {
                            if (!dbHelper.hasSong(songId)) {
                                dbHelper.insertSong(songItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors end the loop, but the rows already inserted stay, and onPostExecute still
                // counts this task as finished.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Executes before doInBackground.
         * Does nothing for this task.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Executes after doInBackground.
         * @param unused Unused parameter.
         */
        @Override
        public void onPostExecute(Void unused) {
            // Whichever task posts second brings the counter to two and stops the service. A
            // single finished task leaves it running.
            super.onPostExecute(unused);

            // Increment the counter of finished tasks.
            finishedTasks++;

            // Check if all tasks have finished, and if so, stop the service.
            if (finishedTasks >= 2) {
                stopSelf();
            }
        }
    }
}
