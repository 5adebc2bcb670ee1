/*
 * Checks SessionState's token handling. setData adds a "JWT " prefix when it is missing and keeps
 * one that is already there. Each set notifies observers with the stored value. isUserLoggedIn
 * needs both a token and GlobalsUtil.CURRENT_USER. tearDown clears both, since the state obtained
 * through getInstance and the static global user outlive a single test.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydato.android.model.SmartObserver;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SessionState.getInstance(context).clearData();
        GlobalsUtil.CURRENT_USER = null;
    }

    @Test
    public void storesTheTokenOnceWithTheJwtPrefixTellsObserversAndNeedsAUserToBeLoggedIn() {
        SessionState state = SessionState.getInstance(context);
        final List<String> seen = new ArrayList<>();
        SmartObserver<String> observer = new SmartObserver<String>() {
            @Override
            public void update(String token) {
                seen.add(token);
            }
        };
        state.addObserver(observer);

        state.setData("abc");
        state.setData("JWT def");
        // The observer is removed before the asserts, so it has seen exactly the two setData
        // calls.
        state.deleteObserver(observer);

        assertEquals("JWT def", state.getData());
        assertEquals(2, seen.size());
        assertEquals("JWT abc", seen.get(0));
        assertEquals("JWT def", seen.get(1));
        // A token alone is not enough here, because CURRENT_USER is still null.
        assertFalse(state.isUserLoggedIn());

        GlobalsUtil.CURRENT_USER = new User();
        assertTrue(state.isUserLoggedIn());

        state.clearData();
        assertNull(state.getData());
        assertFalse(state.isUserLoggedIn());
    }
}
