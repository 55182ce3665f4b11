/*
 * Holds the app's shared static state and helpers: the paged video feed fetched from BASE_URL, the
 * liked list stored as JSON in SharedPreferences, a storage permission request and a percentage
 * progress dialog. getvideo is guarded by loading and nomore, so callers may ask for more pages at
 * any time, and page advances only on a successful answer. Liked videos are matched by videourl,
 * and every toggle rewrites the whole stored list. The dialog and its TextView live on the
 * singleton, so showprogress must run before text is written.
 */
package com.talrano.shortvideomaker.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.talrano.shortvideomaker.Model.videoinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class Constant {
    // The video server's feed; GET <BASE_URL>?page=N (from 1) answers a JSON array of videos.
    public static String BASE_URL = "http://127.0.0.1:8080/videos";
    /**
     * Within this class the list is only appended to, one fetched page at a time, in server order.
     */
    public static ArrayList<videoinfo> videolist = new ArrayList<>();
    /**
     * Mirrors the stored "list" preference after getlikevideo or addlikevideo has run.
     */
    public static ArrayList<videoinfo> Likevideolist = new ArrayList<>();
    // Pages fetched so far; nomore once the server answered an empty page; loading while a
    // request is under way.
    public static int page = 0;
    public static boolean nomore = false;
    public static boolean loading = false;
    /**
     * Created eagerly, and it is the one object behind the instance methods for likes and
     * progress.
     */
    private static final Constant instance = new Constant();
    /**
     * Public so callers can set the shown percentage. It is null until showprogress runs, and it
     * is replaced on each call.
     */
    public TextView text;
    private AlertDialog dialog;

    public interface MyCallback {
        void callbackCall(boolean success);
    }

    public static Constant getInstance() {
        return instance;
    }

    /**
     * Fetches the next page in the background, appends it to videolist and calls back on the
     * main thread; no request while one is under way or after the last page.
     */
    public static void getvideo(final MyCallback callback) {
        if (loading || nomore) {
            return;
        }
        // Set before the task starts, so a second call during the request returns at once without
        // a callback.
        loading = true;
        new AsyncTask<Void, Void, ArrayList<videoinfo>>() {
            @Override
            protected ArrayList<videoinfo> doInBackground(Void... voids) {
                try {
                    // page counts completed fetches, so with page 0 this asks for ?page=1. page
                    // changes only in onPostExecute.
                    URL url = new URL(BASE_URL + "?page=" + (page + 1));
                    // The "\\A" delimiter makes next() return the whole body as one token. An
                    // empty body throws NoSuchElementException, which ends up as a null result.
                    return parse(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<videoinfo> result) {
                loading = false;
                if (result != null) {
                    page++;
                    // An empty page ends paging. With 8 videos at 4 per page, the third fetch
                    // answers [], sets nomore and leaves page at 3.
                    nomore = result.isEmpty();
                    videolist.addAll(result);
                }
                // The callback always runs on the main thread, with false when the fetch failed.
                callback.callbackCall(result != null);
            }
        }.execute();
    }

    /**
     * optString gives an empty string for a missing key. An element that is not an object throws
     * JSONException.
     */
    private static ArrayList<videoinfo> parse(String json) throws JSONException {
        ArrayList<videoinfo> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            videoinfo info = new videoinfo();
            info.videourl = object.optString("videourl");
            info.thumbnail = object.optString("thumbnail");
            info.thumbnail_original = object.optString("thumbnail_original");
            list.add(info);
        }
        return list;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("likevideo", Context.MODE_PRIVATE);
    }

    public static void getlikevideo(Context context) {
        Likevideolist.clear();
        try {
            // The default "[]" gives an empty list when nothing is stored. Stored JSON that fails
            // to parse also leaves the list empty, because it was cleared first.
            Likevideolist.addAll(parse(preferences(context).getString("list", "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Likes the video, or unlikes it when it is liked already; true when it is now liked. */
    public boolean addlikevideo(videoinfo info, Context context) {
        // find returns the stored entry or null. remove(null) finds nothing, so liked becomes true
        // and the video is added. A second toggle removes the stored entry, so liked becomes
        // false.
        boolean liked = !Likevideolist.remove(find(info));
        if (liked) {
            Likevideolist.add(info);
        }
        JSONArray array = new JSONArray();
        try {
            for (videoinfo video : Likevideolist) {
                array.put(new JSONObject().put("videourl", video.videourl)
                        .put("thumbnail", video.thumbnail)
                        .put("thumbnail_original", video.thumbnail_original));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole liked list is written back on every toggle; apply saves it in the background.
        preferences(context).edit().putString("list", array.toString()).apply();
        return liked;
    }

    public boolean islike(videoinfo info, Context context) {
        // Checks only the in-memory list, which matches storage after getlikevideo or
        // addlikevideo.
        return find(info) != null;
    }

    private static videoinfo find(videoinfo info) {
        for (videoinfo video : Likevideolist) {
            if (video.videourl.equals(info.videourl)) {
                return video;
            }
        }
        return null;
    }

    public static void requestPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks only when the permission is not granted yet. The answer arrives at the
            // activity's onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void showprogress(Activity activity) {
        text = new TextView(activity);
        text.setPadding(60, 60, 60, 60);
        text.setText("0 %");
        // Cannot be cancelled by the user. Each call replaces dialog, so hideprogress dismisses
        // only the latest one.
        dialog = new AlertDialog.Builder(activity).setView(text).setCancelable(false).show();
    }

    public void hideprogress() {
        // dialog is null until showprogress has run.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
