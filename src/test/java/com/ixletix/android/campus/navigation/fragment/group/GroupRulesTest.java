/*
 * Robolectric tests of the group screens' rules: a search with no match, join and search while
 * offline, an empty working groups tab, and an owner whose leave is refused. Each test starts from
 * a reset backend and a new process, since joining and leaving change what the server holds.
 * Screens are driven through the group screen helpers, and setOnline switches the connectivity
 * manager's active network between a connected Wi-Fi network and none.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.WAIT;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.back;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.groupFragments;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroup;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroups;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openSearch;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.page;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.rows;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.search;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.shown;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.tapText;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the group jobs rest on: empty results, offline, and memberships the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    /**
     * Must equal the screen's message exactly, since it is found by visible text.
     */
    private static final String NO_RESULTS =
            "Sorry, your search did not return any results. Please try modifying your query and try again";

    @Before
    public void setUp() throws Exception {
        // joining and leaving change the replacement's state: each test starts from the seed
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    @Test
    public void aSearchWithoutMatchesSaysSoAndTheIconClearsTheQuery() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openSearch(home);
        search(home, "astronomy");
        assertTrue(AppDriver.visibleTexts(home).contains(NO_RESULTS));

        AppDriver.tap(home.findViewById(R.id.search_icon));
        // Tapping the icon empties the field and brings the full list back, here two titles.
        AppDriver.idleUntil(() -> titles(page(home).getView()).size() == 2, WAIT);
        assertEquals("", ((EditText) home.findViewById(R.id.search_field)).getText().toString());
        assertFalse(AppDriver.visibleTexts(home).contains(NO_RESULTS));
    }

    @Test
    public void offlineAGroupCannotBeJoinedAndTheSearchFieldIsDisabled() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openSearch(home);
        search(home, "chess", "Chess Club");
        // Going offline after the search leaves its result listed while the group is opened with
        // no connection.
        setOnline(false);
        GroupDetailsFragment group = openGroup(home, "Chess Club");
        View top = group.getView().findViewById(R.id.join_group_top_container);
        assertTrue(top.findViewById(R.id.disabled_popover).isShown());
        // Offline the group shows the disabled popover and its leave control is disabled.
        assertFalse(group.getView().findViewById(R.id.leave_group_view).isEnabled());

        AppDriver.tap(group.getView().findViewById(R.id.join_button));
        AppDriver.idleFor(500);
        assertTrue(top.isShown());
        // Given 500, the offline join tap must keep the join banner and show no joined message.
        assertFalse(shown(group.getView(), R.id.joined_msg_container));

        // offline the search screen shows what it last found and takes no query
        back(home);
        AppDriver.idleUntil(() -> !home.findViewById(R.id.search_field).isEnabled(), WAIT);
        assertTrue(home.findViewById(R.id.disabled_popover).isShown());
        assertEquals(Collections.singletonList("Chess Club"), titles(page(home).getView()));

        // nothing was sent: back online the user is still not a member
        setOnline(true);
        back(home);
        tapText(home, "Browse all Social Groups");
        // Waits for the full search list of two rows before checking that the club is still
        // unjoined and still has one member.
        AppDriver.idleUntil(() -> page(home) instanceof GroupSearchFragment && rows(page(home).getView()).size() == 2, WAIT);
        assertFalse(rows(page(home).getView()).get(0).findViewById(R.id.check_mark).isShown());
        assertTrue(AppDriver.visibleTexts(home).containsAll(Arrays.asList("Chess Club", "1 member")));
    }

    @Test
    public void withoutWorkingGroupsTheTabSaysThereAreNone() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openGroups(home);

        View working = groupFragments(home).get(0).getView();
        // The working groups list holds one row with no title, its empty-state row, while the
        // other tab lists the one club the user is in.
        assertEquals(Collections.singletonList(null), titles(working));
        assertTrue(AppDriver.visibleTexts(working).contains("No groups found."));
        assertEquals(Collections.singletonList("Data Science Club"), titles(groupFragments(home).get(1).getView()));
    }

    @Test
    public void theOwnerLeavingIsRefusedAndTheMembershipStays() {
        Activity home = AppDriver.logIn("mchen", "teach3");
        openSearch(home);
        search(home, "chess", "Chess Club");
        GroupDetailsFragment group = openGroup(home, "Chess Club");
        tapText(home, "Leave group");
        // the server refuses the owner, and the banner shows the membership again
        AppDriver.idleUntil(() -> shown(group.getView(), R.id.joined_msg_container), WAIT);
        assertFalse(shown(group.getView(), R.id.join_group_top_container));

        back(home);
        AppDriver.idleUntil(() -> rows(page(home).getView()).size() == 1, WAIT);
        // An extra 500 after the single row appears lets late updates settle before its check mark
        // is read.
        AppDriver.idleFor(500);
        assertTrue(rows(page(home).getView()).get(0).findViewById(R.id.check_mark).isShown());
        assertTrue(AppDriver.visibleTexts(home).containsAll(Arrays.asList("Chess Club", "1 member")));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        // A null info means no active network, which the screens treat as offline.
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
