/*
 * Starts the sample-clip server with ten videos a page, opens the home screen under Robolectric
 * and prints each attached thumbnail's video URL.
 */
package com.talrano.shortvideomaker;

import androidx.recyclerview.widget.RecyclerView;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import videoserver.VideoServer;

/**
 * Starts the app as its host would: the stubs/ video server on the sample clips, then MainActivity
 * under Robolectric; prints the videos its home screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports.
        VideoServer server = new VideoServer(new File("stubs/videos"), 0, 10);
        Constant.BASE_URL = "http://127.0.0.1:" + server.port() + "/videos";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        ServerTest.waitFor(() -> grid.getChildCount() > 0);
        System.out.println(activity.getString(R.string.app_name) + " home screen shows:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getChildAdapterPosition maps each attached view back to its index in videolist.
            System.out.println("  " + Constant.videolist.get(grid.getChildAdapterPosition(grid.getChildAt(i))).videourl);
        }
        server.stop();
    }
}
