/*
 * Downloads the guide "demo-conf" from a local ReplacementServer through GuideSet and reads it
 * back: its summary, a room, its sessions and its menu. The expected values are guide id 1, owner
 * 10, seven sessions, "Room 101" and a menu whose earliest step-back item is "Feed". They must
 * match what the server returns for that guide. The server is started and pointed at before each
 * test and stopped after it.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.sydato.android.feed.SessionQuery;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.server.ReplacementServer;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        server.pointAppAt();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDownloadedGuideIsReadBackFromItsBundle() throws Exception {
        GuideSet.initialize(context);
        // Guide id 1 is checked absent before the download, so everything read afterwards comes
        // from this download.
        assertFalse(GuideSet.get().contains(1));

        // download is called synchronously, and its guide is read on the next line with no
        // waiting.
        GuideSet.download(context, "demo-conf");

        Guide guide = GuideSet.get().get("demo-conf");
        assertEquals(1, guide.getGuideId());
        assertEquals(10L, guide.getOwnerId());
        assertEquals("America/Los_Angeles", guide.getSummary().dateTimeZone.getID());
        assertTrue(guide.getSummary().sharing);
        assertEquals("Portland, OR", guide.getSummary().location.getCityStateString());

        GuideEventLocation room = guide.getDatabase(context).getSession().getGuideEventLocationDao().load(2L);
        assertEquals("Room 101", room.getLocation().getName());

        // The cursor is read from its first row and then closed, since a cursor holds a database
        // resource until it is closed.
        Cursor sessions = guide.getDatabase(context).queryGuideSessions(new SessionQuery(1, false));
        assertEquals(7, sessions.getCount());
        sessions.moveToFirst();
        assertEquals("Early Coffee", sessions.getString(sessions.getColumnIndex("name")));
        sessions.close();

        // Looked up with 1, the downloaded guide's id. Asking for 2 at the end gives null.
        MenuItemsPersistence menu = Persistence.MENU_ITEMS_PERSISTENCE.get(1);
        assertEquals(1L, menu.getHomeId());
        assertEquals(1L, menu.getFirstInboxId());
        // Starting from item 4, one previousItem step reaches "Feed" and a second step returns
        // false, so Feed is the first item that can be stepped back to.
        menu.setCurrentItem(4L);
        assertTrue(menu.previousItem());
        assertEquals("Feed", menu.getCurrentItem().getName());
        assertFalse(menu.previousItem());
        assertNull(Persistence.MENU_ITEMS_PERSISTENCE.get(2));
    }
}
