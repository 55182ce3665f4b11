/*
 * Drives ActivityVideo under Robolectric against ServerTest's server, which holds eight videos at
 * four per page. The helpers open the activity and wait for its first page, scroll and run the
 * main looper, and read the current page's VideoView shadow and the like icon's resource. The
 * tests cover the permission request and paging, play state across page changes, rebinding of
 * recycled pages, and a like that survives a restart through SharedPreferences.
 */
package com.talrano.shortvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;

public class ActivityVideoTest extends ServerTest {

    static ActivityVideo open(Intent intent) throws InterruptedException {
        ActivityVideo activity = Robolectric.buildActivity(ActivityVideo.class, intent).setup().get();
        // Runs the looper until the feed has laid out a page, which means the first fetch has
        // finished.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount() > 0);
        // Drops activities started during setup, so a test's getNextStartedActivity sees only its
        // own.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static void scrollTo(ActivityVideo activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.recycler)).smoothScrollToPosition(position);
        // Two seconds of looper time let the smooth scroll, the snap and the listener callbacks
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View page(ActivityVideo activity) {
        // The first attached child is taken as the current page.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0);
    }

    static ShadowVideoView video(View page) {
        return shadowOf((VideoView) page.findViewById(R.id.video_view));
    }

    static int icon(ActivityVideo activity) {
        // getCreatedFromResId gives the drawable resource id the icon was set from.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedAsksPermissionFetchesFirstPageThenNextOnLastItem() throws Exception {
        ActivityVideo activity = open(new Intent());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Four items means only the first page has been fetched.
        assertEquals(4, recycler.getAdapter().getItemCount());
        // Reaching the last of the four items must start the next fetch, which brings the count to
        // 8.
        scrollTo(activity, 3);
        waitFor(() -> recycler.getAdapter().getItemCount() == 8);
        scrollTo(activity, 4);
        // Position 4 is the fifth video, so it must play v5.mp4.
        assertEquals(url(5), video(page(activity)).getVideoURIString());
    }

    @Test
    public void selectedPagePlaysAndTheLeftOneStops() throws Exception {
        ActivityController<ActivityVideo> controller = Robolectric.buildActivity(ActivityVideo.class).setup();
        ActivityVideo activity = controller.get();
        waitFor(() -> page(activity) != null);
        View first = page(activity);
        assertEquals(ShadowVideoView.START, video(first).getCurrentVideoState());
        scrollTo(activity, 1);
        View second = page(activity);
        // Moving off the first page must stop its video, not just pause it.
        assertEquals(ShadowVideoView.STOP, video(first).getCurrentVideoState());
        assertEquals(url(2), video(second).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(second).getCurrentVideoState());
        second.findViewById(R.id.img_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video(second).getCurrentVideoState());
        second.findViewById(R.id.img_play).performClick();
        assertEquals(ShadowVideoView.START, video(second).getCurrentVideoState());
        // Pausing and resuming the activity passes through to the current page's video.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video(second).getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.RESUME, video(second).getCurrentVideoState());
    }

    @Test
    public void recycledPagesPlayTheirOwnVideo() throws Exception {
        ActivityVideo activity = open(new Intent());
        // Positions 1 to 7 each expect url(position + 1), which checks that recycled page views
        // are rebound to their new item.
        for (int position = 1; position < 8; position++) {
            int next = position;
            // Positions 4 to 7 need the second page, so the test waits until that index exists.
            waitFor(() -> Constant.videolist.size() > next);
            scrollTo(activity, position);
            assertEquals(url(position + 1), video(page(activity)).getVideoURIString());
        }
    }

    @Test
    public void likeTogglesTheVideoOpenedAtAndIsKeptAcrossRestarts() throws Exception {
        // Fetches before opening, so the feed can start at position 2 with its data already
        // present.
        Constant.getvideo(success -> { });
        waitFor(() -> Constant.videolist.size() == 4);
        Intent atThird = new Intent().putExtra("position", 2);
        ActivityVideo activity = open(atThird);
        assertEquals(R.drawable.ic_unlike, icon(activity));
        activity.findViewById(R.id.img_like).performClick();
        assertEquals(R.drawable.ic_like, icon(activity));
        assertEquals(url(3), Constant.Likevideolist.get(0).videourl);

        // Clears only the in-memory list, so the reopened feed must reload the like from
        // preferences to show ic_like.
        Constant.Likevideolist.clear();
        activity = open(atThird);
        assertEquals(R.drawable.ic_like, icon(activity));
        activity.findViewById(R.id.img_like).performClick();
        assertEquals(R.drawable.ic_unlike, icon(activity));
        // Reloading from preferences shows that the unlike was stored too.
        Constant.getlikevideo(activity);
        assertTrue(Constant.Likevideolist.isEmpty());
    }
}
