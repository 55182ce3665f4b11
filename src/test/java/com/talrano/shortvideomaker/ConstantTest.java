/*
 * Checks getvideo's failure path and its guards against repeated calls, using ServerTest's server.
 */
package com.talrano.shortvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConstantTest extends ServerTest {

    @Test
    public void failedFetchCallsBackFalseAndKeepsTheList() throws Exception {
        Constant.getvideo(success -> { });
        waitFor(() -> Constant.videolist.size() == 4);
        // With the server gone, the next request fails.
        server.stop();
        List<Boolean> results = new ArrayList<>();
        Constant.getvideo(results::add);
        // The callback comes only after the background task ends and the main looper runs.
        assertEquals(0, results.size());
        waitFor(() -> results.size() == 1);
        assertFalse(results.get(0));
        // A failed fetch keeps the four videos already loaded.
        assertEquals(4, Constant.videolist.size());
    }

    @Test
    public void noRequestWhileOneIsUnderWayNorAfterTheLastPage() throws Exception {
        List<Boolean> results = new ArrayList<>();
        Constant.getvideo(results::add);
        // Ignored while the first call is loading, so it never calls back.
        Constant.getvideo(results::add);
        waitFor(() -> !Constant.loading);
        Constant.getvideo(results::add);
        waitFor(() -> !Constant.loading);
        Constant.getvideo(results::add);
        waitFor(() -> !Constant.loading);
        // Three callbacks: pages 1 and 2, then the empty page 3 that sets nomore.
        assertEquals(3, results.size());
        assertEquals(8, Constant.videolist.size());
        Constant.getvideo(results::add);
        // With nomore set, the call returns before loading is touched.
        assertFalse(Constant.loading);
    }
}
