/*
 * Checks that the per-owner caches for attendees, invitations and connections match records by
 * exact key, so that ids sharing a prefix, such as 12 and 123 or 1 and 10, do not match each other
 * in these cases. Each cache is built on the Robolectric application context with an owner string,
 * written to, then read from or deleted from. The helpers build minimal records carrying only the
 * fields these lookups use.
 */
package com.sydato.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.ConnectionGuide;
import com.sydato.android.rest.model.Invitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * The Robolectric application serves as the context every cache here is built on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordsWhoseKeysStartAlikeAreReadAndDeletedOneByOne() {
        AttendeeCache attendees = new AttendeeCache(context, "demo-conf");
        attendees.write(attendee("12", "Ann"));
        attendees.write(attendee("123", "Ben"));
        // Stamping the check time makes getLastTimeChecked positive, as asserted below.
        attendees.updateLastTimeChecked();

        // Reading 12 must give Ann, not Ben, whose key 123 begins with 12; both records still
        // count.
        assertEquals("Ann", attendees.getAttendee("12").getFirstName());
        assertEquals(2, attendees.getAttendees().size());
        assertTrue(attendees.getLastTimeChecked() > 0);

        InvitationCache invitations = new InvitationCache(context, "1001");
        invitations.write(invitation(1L));
        invitations.write(invitation(10L));

        // Removing 1 reports success and leaves 10 untouched.
        assertTrue(invitations.removeInvitation(1L));
        List<Invitation> left = invitations.getInvitations();
        assertEquals(1, left.size());
        assertEquals(10L, left.get(0).getId());
    }

    @Test
    public void connectionsOfAGuideLeaveOutGuidesWhoseIdsStartTheSame() {
        ConnectionCache cache = new ConnectionCache(context, "1001");
        cache.write(connection(1L, "1", "1002"));
        cache.write(connection(2L, "10", "1003"));
        cache.write(connection(3L, "1", "1004"));

        // Guide 1 must not pick up the connection in guide 10; the two matches keep the order they
        // were written in.
        List<Connection> guideOne = cache.getConnectionsForGuide(1L);

        assertEquals(2, guideOne.size());
        assertEquals("1", guideOne.get(0).getConnectionGuide().getId());
        assertEquals("1", guideOne.get(1).getConnectionGuide().getId());
        // 1003 is held only by the guide-10 connection, and it is still found by its own id.
        assertNotNull(cache.getConnectionUser("1003"));
    }

    private static Attendee attendee(String idLegacy, String firstName) {
        Attendee attendee = new Attendee();
        attendee.setIdLegacy(idLegacy);
        attendee.setFirstName(firstName);
        return attendee;
    }

    private static Invitation invitation(long id) {
        Invitation invitation = new Invitation();
        invitation.setId(id);
        return invitation;
    }

    private static Connection connection(long id, String guideId, String otherIdLegacy) {
        ConnectionGuide guide = new ConnectionGuide();
        guide.setId(guideId);
        AttendeeConnection other = new AttendeeConnection();
        other.setIdLegacy(otherIdLegacy);
        Connection connection = new Connection();
        connection.setId(id);
        connection.setConnectionGuide(guide);
        // Only user1 is set; the user lookup above finds 1003 through it.
        connection.setUser1(other);
        return connection;
    }
}
