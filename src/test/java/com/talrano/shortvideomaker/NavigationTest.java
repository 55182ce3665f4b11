/*
 * Checks moves between screens: from the home grid to the feed at the tapped position, the feed's
 * home button, and the liked button. The liked button opens a liked-only feed, with a back button
 * and without the like button or tab bar, only once something is liked.
 */
package com.talrano.shortvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends ServerTest {

    @Test
    public void homeScreenListsTheVideosAndOpensTheTappedOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Four children means the first page is shown.
        waitFor(() -> grid.getChildCount() == 4);
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), started.getComponent().getClassName());
        // The tapped second thumbnail passes index 1.
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void homeButtonOpensHomeScreen() throws Exception {
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        activity.findViewById(R.id.btn_Home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likedButtonOpensLikedModeOnlyWithLikedVideos() throws Exception {
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        activity.findViewById(R.id.btn_likevideo).performClick();
        // Nothing is liked yet, so only a toast appears and no activity starts.
        assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Likes the feed's current video, which is video 1.
        activity.findViewById(R.id.img_like).performClick();
        activity.findViewById(R.id.btn_likevideo).performClick();
        // Opens the started intent as its own activity.
        ActivityVideo liked = ActivityVideoTest.open(shadowOf(activity).getNextStartedActivity());
        assertEquals(url(1), Constant.Likevideolist.get(0).videourl);
        assertEquals(View.VISIBLE, liked.findViewById(R.id.imgback).getVisibility());
        assertEquals(View.GONE, liked.findViewById(R.id.img_like).getVisibility());
        assertEquals(View.GONE, liked.findViewById(R.id.Lltab).getVisibility());
        liked.findViewById(R.id.imgback).performClick();
        // The back button finishes the liked feed.
        assertTrue(liked.isFinishing());
    }
}
