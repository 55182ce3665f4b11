/*
 * Shows a vertical, page-by-page feed of videos and lets the user like, save or share the one on
 * screen. onCreate picks the list: the liked list when the "islikevideo" extra is present,
 * otherwise the shared feed, which getmorevideo fills when empty. It then builds the RecyclerView
 * in initView and hooks page events in initListener. Selecting a page plays the first attached
 * child and records currentpos, which the like, save and share buttons read at click time. Saving
 * and sharing go through downloadVideo, which reuses a file already in the app-named folder on
 * external storage or runs DownloadFile in the background and finishes on the UI thread; both set
 * videoFile, which shareVideoToApp reads.
 */
package com.talrano.shortvideomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrano.shortvideomaker.CustomView.viewpager.OnViewPagerListener;
import com.talrano.shortvideomaker.CustomView.viewpager.ViewPagerLayoutManager;
import com.talrano.shortvideomaker.Model.videoinfo;
import com.talrano.shortvideomaker.Util.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ActivityVideo extends AppCompatActivity {
    private static final String TAG = "ViewPagerActivity";
    /**
     * Holds a reference to one of Constant's lists rather than a copy, and the adapter reads it on
     * every count and bind. Changes made to that list therefore show up after
     * notifyDataSetChanged.
     */
    public ArrayList<videoinfo> videolist = new ArrayList<>();
    Activity activity;
    /**
     * The most recently played page's view, set in playVideo; onPause and onResume act on it.
     */
    VideoView videoView;
    AlertDialog alertDialog;
    ImageView img_Share, img_Download, img_Whatsapp, img_Facebook, img_Instagram ,imground ,img_like ,imgback;
    /**
     * Target file of the latest save or share. downloadVideo sets it, DownloadFile sets it again
     * on its background thread, and shareVideoToApp reads it.
     */
    File videoFile;
    /**
     * Adapter position of the selected page, written in onPageSelected. The like button and all
     * share buttons index videolist with it.
     */
    int currentpos=0;
    MaterialProgressBar progressBar;
    private RecyclerView mRecyclerView;
    private ViewPagerLayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        activity = this;
        Button btn_likevideo = findViewById(R.id.btn_likevideo);
        Button btn_Home = findViewById(R.id.btn_Home);
        LinearLayout Lltab = findViewById(R.id.Lltab);
        img_like = findViewById(R.id.img_like);
        Constant.getlikevideo(activity);
        // Only the presence of the extra matters; callers put an empty string as its value. Liked
        // mode hides the like button and the tab bar.
        if(getIntent().hasExtra("islikevideo")){
            videolist = Constant.Likevideolist;
            img_like.setVisibility(View.GONE);
            Lltab.setVisibility(View.GONE);
        }else{
            videolist = Constant.videolist;
            // The fetch callback calls mAdapter, which initView creates further down in onCreate.
            if(videolist.size()==0){
                getmorevideo();
            }
        }
        btn_likevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new instance of this screen is opened in liked mode only when the liked list
                // has entries, and only after the interstitial callback fires.
                if(Constant.Likevideolist.size()>0) {
                    FBloadads.getInstance().loadintertialads(ActivityVideo.this, new FBloadads.MyCallback1() {
                        @Override
                        public void callbackCall1() {
                            startActivity(new Intent(ActivityVideo.this, ActivityVideo.class).putExtra("islikevideo", ""));
                        }
                    });
                }else{
                        Toast.makeText(activity, "No Video Found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FBloadads.getInstance().loadintertialads(ActivityVideo.this, new FBloadads.MyCallback1() {
                    @Override
                    public void callbackCall1() {
                        startActivity(new Intent(ActivityVideo.this, MainActivity.class));
                    }
                });
            }
        });
        // initView must run before initListener, because the listener is set on mLayoutManager,
        // which initView creates.
        Constant.requestPermission(activity);
        initView();
        initListener();
        try {
            // Opens at the "position" extra, or at page 0 when it is absent; the scroll is wrapped
            // so a failure does not stop the screen from opening.
            mRecyclerView.scrollToPosition(getIntent().getIntExtra("position",0));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The callback ignores its success flag: it re-points videolist at Constant.videolist and
     * redraws the adapter. onBindViewHolder also calls this when the last feed item is bound, so
     * reaching the end loads more.
     */
    public void getmorevideo(){
        Constant.getvideo(new Constant.MyCallback() {
            @Override
            public void callbackCall(boolean success) {
                videolist = Constant.videolist;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler);
        // Pages are laid out vertically, and the manager's OnViewPagerListener callbacks, hooked
        // in initListener, start and stop playback.
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        mAdapter = new MyAdapter();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        progressBar = findViewById(R.id.progress);
        img_Share = findViewById(R.id.img_Share);
        img_Download = findViewById(R.id.img_Download);
        img_Whatsapp = findViewById(R.id.img_Whatsapp);
        img_Facebook = findViewById(R.id.img_Facebook);
        img_Instagram = findViewById(R.id.img_Instagram);
        imground = findViewById(R.id.imground);
        imgback = findViewById(R.id.imgback);

        if(getIntent().hasExtra("islikevideo")){
            imgback.setVisibility(View.VISIBLE);
        }
        // The pulse runs on imground, whose picture onBindViewHolder replaces with a thumbnail on
        // every bind.
        Animation startAnimate =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        imground.startAnimation(startAnimate);

        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addlikevideo's return value picks the icon: true shows ic_like, false shows
                // ic_unlike.
                if(Constant.getInstance().addlikevideo(videolist.get(currentpos), activity)){
                    img_like.setImageResource(R.drawable.ic_like);
                }else{
                    img_like.setImageResource(R.drawable.ic_unlike);
                }
            }
        });

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initListener() {
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // The page the feed opens at is selected like any later one.
                int position = mLayoutManager.getPosition(mRecyclerView.getChildAt(0));
                // isBottom is true when the first attached child is the last item. For example,
                // with 5 videos and position 4 it is true, but onPageSelected does not read it.
                onPageSelected(position, position == videolist.size() - 1);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // The index counts the RecyclerView's attached children, not adapter positions.
                // Moving to the next page releases the first attached child, and moving back
                // releases the second.
                int index;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // The progress bar stays until the video reports prepared or sends an info event.
                progressBar.setVisibility(View.VISIBLE);
                // Plays whatever child sits at index 0 at this moment; position only feeds
                // currentpos and the like icon.
                playVideo(0);
                currentpos = position;
                if(Constant.getInstance().islike(videolist.get(position),activity)){
                    img_like.setImageResource(R.drawable.ic_like);
                }else{
                    img_like.setImageResource(R.drawable.ic_unlike);
                }
            }
        });
    }

    /**
     * start play
     */
    private void playVideo(int index) {
        // Both playVideo and releaseVideo look up the child views by id, so the page layout must
        // contain video_view, img_play and img_thumb.
        View itemView = mRecyclerView.getChildAt(index);
        final VideoView videoView = itemView.findViewById(R.id.video_view);
        // Stored so that onPause and onResume can reach the page that is playing now.
        this.videoView = videoView;
        final ImageView imgPlay = itemView.findViewById(R.id.img_play);
        final ImageView imgThumb = itemView.findViewById(R.id.img_thumb);


        // The URI was set in onBindViewHolder; the listeners are attached after start is called.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer vmp, int what, int extra) {
                // Every info event turns on looping and fades the thumbnail out over 200 ms.
                // Returning false leaves the event unhandled.
                vmp.setLooping(true);


                imgThumb.animate().alpha(0f).setDuration(200).start();

                try {

                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            } });


        // The branch reads videoView.isPlaying(): pausing fades the play icon in, and resuming
        // fades it out.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    imgPlay.animate().alpha(1f).start();
                    videoView.pause();
                    isPlaying = false;
                } else {
                    imgPlay.animate().alpha(0f).start();
                    videoView.start();
                    isPlaying = true;
                }
            }
        });
        // Each playVideo call attaches these listeners again, but they read currentpos when
        // clicked, so they act on the page selected at that time. Action 0 means save.
        img_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(videolist.get(currentpos).videourl)) {
                    downloadVideo(videolist.get(currentpos).videourl, 0, "", "");
                }
            }
        });

        // Action 1 with an empty package name opens the general share chooser.
        img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(videolist.get(currentpos).videourl)) {
                    downloadVideo(videolist.get(currentpos).videourl, 1, "", "");
                }
            }
        });

        // A non-empty package name routes the share through shareVideoToApp, which needs that app
        // to be installed.
        img_Whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(videolist.get(currentpos).videourl)) {
                    downloadVideo(videolist.get(currentpos).videourl, 1, "com.whatsapp", "Whatsapp");
                }
            }
        });
        img_Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(videolist.get(currentpos).videourl)) {
                    downloadVideo(videolist.get(currentpos).videourl, 1, "com.facebook.katana", "Facebook");
                }
            }
        });
        img_Instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid(videolist.get(currentpos).videourl)) {
                    downloadVideo(videolist.get(currentpos).videourl, 1, "com.instagram.android", "Instagram");
                }
            }
        });

    }

    /**
     * Patterns.WEB_URL has to match the whole string. For an invalid URL the button does nothing
     * and shows no message.
     */
    private boolean isValid(String url) {
        Matcher matcher = Patterns.WEB_URL.matcher(url);
        return matcher.matches();
    }

    /**
     * release play
     */
    private void releaseVideo(int index) {
        // Stops playback and restores the page's look: the thumbnail goes back to full opacity and
        // the play icon is hidden, so a revisited page starts covered.
        View itemView = mRecyclerView.getChildAt(index);

        VideoView videoView = itemView.findViewById(R.id.video_view);
        ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
        ImageView imgPlay = itemView.findViewById(R.id.img_play);
        videoView.stopPlayback();
        imgThumb.animate().alpha(1f).start();
        imgPlay.animate().alpha(0f).start();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_view_pager, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int pos) {
            // Binding only loads the thumbnail and sets the video URI; playback starts later, in
            // playVideo, when the page is selected.
            Glide.with(activity).load(videolist.get(pos).thumbnail_original).into(vh.img_thumb);
            vh.videoView.setVideoURI(Uri.parse(videolist.get(pos).videourl));

            // Loads into the activity-level round image rather than the item, so it shows the
            // thumbnail of whichever item was bound last.
            Glide.with(activity).load(videolist.get(pos).thumbnail).into(imground);
            try {
                // In liked mode this never fetches; in the feed, binding the last position
                // requests more videos.
                if(!getIntent().hasExtra("islikevideo")&& pos == getItemCount()-1){
                getmorevideo();
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return videolist.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView img_thumb, img_play;
            VideoView videoView;
            RelativeLayout rootView;
            public ViewHolder(View itemView) {
                super(itemView);
                img_thumb = itemView.findViewById(R.id.img_thumb);
                videoView = itemView.findViewById(R.id.video_view);
                img_play = itemView.findViewById(R.id.img_play);
                rootView = itemView.findViewById(R.id.root_view);
            }
        }
    }

    /**
     * The file name is the URL text after its last '/'. For a URL ending in "/v/clip.mp4" it is
     * "clip.mp4", and with no '/' at all, lastIndexOf gives -1 and the whole string is used.
     */
    void downloadVideo(String videoUrl, final int action, final String packagename, final String appname) {
        File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
        videoFile = new File(sdCardDirectory, videoUrl.substring(videoUrl.lastIndexOf('/') + 1));
        // An existing file is reused without downloading again. Action 0 shows the path, action 1
        // shares it, and any other action does nothing.
        if (videoFile.exists()) {
            if (action == 0) {
                Toast.makeText(activity, "Image save at:" + videoFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else if (action == 1) {
                if(packagename.equals("")){
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/mp4");
                    // FileProvider builds a content URI under the authority package name plus
                    // ".provider", so a provider with that authority has to exist for this call to
                    // succeed.
                    Uri videoUri = FileProvider.getUriForFile(activity,
                            getPackageName() + ".provider",
                            videoFile);
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(share, "Share Video"));
                }else {
                    shareVideoToApp(packagename, appname);
                }
            }
        } else {
            // The progress dialog is shown before the task starts. All four arguments travel as
            // strings, with action turned into "0" or "1", and DownloadFile reads them by index 0
            // to 3.
            Constant.getInstance().showprogress(this);
            new ActivityVideo.DownloadFile().execute(videoUrl,String.valueOf(action),packagename,appname);
        }
    }
    /**
     * Relies on videoFile having been set to the downloaded file by downloadVideo or
     * DownloadFile just before.
     */
    public void shareVideoToApp(String packagename, String appname) {
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri videoUri = FileProvider.getUriForFile(activity,
                getPackageName() + ".provider",
                videoFile);
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        share.setType("video/mp4");
        // When the target app is installed the intent is restricted to it, although a chooser
        // still wraps it; otherwise only a toast asks the user to install it.
        if (isPackageInstalled(packagename, activity)) {
            share.setPackage(packagename);
            startActivity(Intent.createChooser(share, "Share Video"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appname, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPackageInstalled(String packagname, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception maps to false.
            context.getPackageManager().getPackageInfo(packagname, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The call is wrapped because videoView stays null until a page has played; it then
            // holds the playing page's video view.
            videoView.pause();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same guard as onPause: before any page has played, videoView is null and the call
            // throws.
            videoView.resume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Its fields are filled in doInBackground from the execute arguments and read in
     * onPostExecute, which is how the action and target app reach the UI-thread step.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        String name;
        String action;
        String packagename;
        String appname;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                name = params[0].substring(params[0].lastIndexOf('/') + 1);
                action = params[1];
                packagename = params[2];
                appname = params[3];
                URLConnection connection = url.openConnection();
                // The length comes from this connection, while url.openStream below opens a second
                // one for the bytes.
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();
                // input stream to read file
                input = new BufferedInputStream(url.openStream());
                // Same directory and name rule as downloadVideo, so a later call finds this file
                // and skips the download.
                File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
                // have the object build the directory structure, if needed.
                sdCardDirectory.mkdirs();
                // Set here on the background thread, so onPostExecute and shareVideoToApp use the
                // path of this download.
                videoFile = new File(sdCardDirectory, name);
                // Output stream to write file; the video takes its name only once it is whole
                File part = new File(sdCardDirectory, name + ".part");
                output = new FileOutputStream(part);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lengthOfFile > 0) {
                        // total is a long, so total * 100 does not overflow on large files. For
                        // example, 256000 of 512000 bytes gives 50. When the server sends no
                        // length, which gives -1, no progress is published.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // If the rename fails, the method falls through and returns null, and the UI
                // reports a failed download.
                if (part.renameTo(videoFile)) {
                    return videoFile.getAbsolutePath();
                }
            } catch (Exception e) {
            } finally {
                // The finally block closes whichever streams were opened on failure paths, and it
                // also runs after the explicit closes on success. Any exception caught above
                // leaves the result null.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }
            return null;
        }


        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            super.onProgressUpdate(progress);
            // onProgressUpdate runs on the UI thread, so the progress text can be updated
            // directly.
            Constant.getInstance().text.setText(progress[0] + " %");
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // The progress dialog is hidden before checking the result, so it closes on both
            // success and failure.
            Constant.getInstance().hideprogress();
            // doInBackground returns null when the download failed.
            if (path == null) {
                Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Scanning registers the new file with the media store; the completion callback
                // does nothing.
                MediaScannerConnection.scanFile(activity, new String[]{videoFile.getAbsolutePath()}, null,new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // action arrives as the string form of the int passed to downloadVideo: "0" saves,
                // "1" shares.
                if(action.equals("0")){
                    Toast.makeText(activity, "Image save at:"+videoFile.getAbsolutePath() , Toast.LENGTH_SHORT).show();

                }else if(action.equals("1")){
                    // Same branching as downloadVideo uses for a file that already exists: an
                    // empty package name opens the general chooser, otherwise the share goes to
                    // the named app.
                    if(packagename.equals("")){
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/mp4");
                        Uri videoUri = FileProvider.getUriForFile(activity,
                                getPackageName() + ".provider",
                                videoFile);
                        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                        share.putExtra(Intent.EXTRA_STREAM, videoUri);
                        startActivity(Intent.createChooser(share, "Share Video"));
                    }else {
                        shareVideoToApp(packagename, appname);
                    }
                }
            } catch (Exception e) {
                // A failure while scanning or sharing is only printed, and the user sees no
                // message.
                e.printStackTrace();
            }

        }

    }
}
