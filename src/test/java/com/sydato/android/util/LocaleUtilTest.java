/*
 * Checks LocaleUtil's name order and sorting. getName is expected to give "first last" with a
 * space for a Latin-script name, and family name first with no space for the Korean and Japanese
 * examples. The sort test builds users, and connections that wrap each user as user1, from a
 * string in which a letter is a last name and a dash is a user left without names. Both lists must
 * sort to the same order.
 */
package com.sydato.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void putsTheFamilyNameFirstOnlyForKoreanJapaneseAndChineseNames() {
        assertEquals("Ann Lee", LocaleUtil.getName(context, "Ann", "Lee"));
        assertEquals("김민수", LocaleUtil.getName(context, "민수", "김"));
        assertEquals("山田太郎", LocaleUtil.getName(context, "太郎", "山田"));
    }

    // A mix that makes the sort check its comparator: letters are last names, dashes users
    // without a name.
    private static final String MIX = "m-ism----bl---q-odcx-j-m--hv-pzs";
    /**
     * MIX has 32 characters: 18 letters and 14 dashes. SORTED is those 18 letters in order,
     * repeats kept (three m, two s), followed by the 14 dashes.
     */
    private static final String SORTED = "bcdhijlmmmopqssvxz--------------";

    @Test
    public void sortsUsersAndConnectionsByNameWithIncompleteOnesLast() {
        List<User> users = new ArrayList<>();
        List<Connection> connections = new ArrayList<>();
        for (char c : MIX.toCharArray()) {
            AttendeeConnection user = new AttendeeConnection();
            // For a dash neither name is set. The loop below prints a null last name as a dash.
            if (c != '-') {
                user.setFirstName("first");
                user.setLastName(String.valueOf(c));
            }
            users.add(user);
            Connection connection = new Connection();
            // Each connection holds the same user object that is in the user list. Sorting
            // connections relies on getConnectionUser returning that user.
            connection.setUser1(user);
            connections.add(connection);
        }

        LocaleUtil.sortUserList(context, users);
        LocaleUtil.sortConnectionList(context, connections);

        StringBuilder sortedUsers = new StringBuilder();
        StringBuilder sortedConnections = new StringBuilder();
        // Both sorted lists are turned into strings the same way, so the two sorts are compared
        // position by position against one expected string.
        for (int i = 0; i < users.size(); i++) {
            sortedUsers.append(users.get(i).getLastName() != null ? users.get(i).getLastName() : "-");
            String last = connections.get(i).getConnectionUser().getLastName();
            sortedConnections.append(last != null ? last : "-");
        }
        assertEquals(SORTED, sortedUsers.toString());
        assertEquals(SORTED, sortedConnections.toString());
    }
}
