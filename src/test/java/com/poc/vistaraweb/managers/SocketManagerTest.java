/*
 * Tests the PA switch driven by socket messages, once through a real connection to the stub PA
 * socket server and once by calling ActivityVideos.onResult directly. Both read
 * StatusConstants.STATUS_OFF, a static string the screen sets to "ON" or "OFF". tearDown restores
 * that string and the static listener so one test does not leak into the next.
 */
package com.poc.vistaraweb.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.poc.vistaraweb.constants.StatusConstants;
import com.poc.vistaraweb.service.socket.SocketClient;
import com.poc.vistaraweb.ui.videos.ActivityVideos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.PaSocket;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    @After
    public void tearDown() {
        // Statics outlive a test; the listener would otherwise keep this test's screen.
        SocketClient.messageListener = null;
        StatusConstants.STATUS_OFF = "OFF";
    }

    /** The README's example against the stand-in: the screen as listener, PA on and off from the box. */
    @Test
    public void connectSendsTestedAndAnnouncementsSwitchPaMode() throws Exception {
        StubServers.startAll();
        ActivityVideos videos = Robolectric.buildActivity(ActivityVideos.class).setup().get();

        // Set before connect so that messages from the socket reach the screen.
        SocketClient.messageListener = videos;
        SocketManager.getInstance(videos).connect();
        // After connecting, the client sends "tested", which the server records in HEARD.
        await(() -> PaSocket.HEARD.contains("tested"));

        PaSocket.announce("PA_ENABLED");
        await(() -> StatusConstants.STATUS_OFF.equals("ON"));
        PaSocket.announce("PA_DISABLED");
        await(() -> StatusConstants.STATUS_OFF.equals("OFF"));
        // Closes the connection and waits until it is down.
        SocketManager.getInstance(videos).socket.closeBlocking();
    }

    @Test
    public void onlyThePaMessagesSwitchPaMode() {
        ActivityVideos videos = Robolectric.buildActivity(ActivityVideos.class).setup().get();

        videos.onResult("PA_ENABLED");
        assertEquals("ON", StatusConstants.STATUS_OFF);
        // Any other message leaves the mode unchanged.
        videos.onResult("HELLO");
        assertEquals("ON", StatusConstants.STATUS_OFF);
        videos.onResult("PA_DISABLED");
        assertEquals("OFF", StatusConstants.STATUS_OFF);
        videos.onResult("HELLO");
        assertEquals("OFF", StatusConstants.STATUS_OFF);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 5 s (100 × 50 ms) without idling the looper, so the state has to change
        // through work on other threads.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
