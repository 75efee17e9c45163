/*
 * Drives the groups screens of the home activity under Robolectric and checks what a user sees.
 * Each test logs in and walks the screens with the GroupScreens steps: the groups page, the
 * browse-all search, a typed query and a group's own page. It then asserts on visible texts, on
 * the fragment in the content frame and on the intents the activity starts. The private helpers
 * reach through nested child fragment managers to the roster's two member lists and to the info
 * page. tapLink sends raw touch events at a computed point on a link span.
 */
package com.ixletix.android.campus.navigation.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivity;
import com.ixletix.android.campus.navigation.fragment.course.CourseWallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.WAIT;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.groupFragments;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroup;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openGroups;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.openSearch;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.page;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.search;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.shown;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.tapText;
import static com.ixletix.android.campus.navigation.fragment.group.GroupScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The groups jobs, each from the start: log in, then the toolbar's friends button. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        // joining and leaving change the replacement's state: each test starts from the seed
        AppDriver.freshBackend();
        AppDriver.newProcess();
    }

    @Test
    public void myGroupsShowsTheWorkingAndSocialGroupsInTheirTabs() {
        // This account's own groups are one working group and one social group, which the title
        // checks below rely on.
        Activity home = AppDriver.logIn("mchen", "teach3");
        openGroups(home);

        assertEquals("Groups", home.getTitle().toString());
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(Arrays.asList("WORKING GROUPS", "SOCIAL GROUPS")));
        // Index 0 is the "academic" page and index 1 the "community" page, in the order
        // groupFragments collects them; a page counts only once it is laid out.
        List<GroupFragment> pages = groupFragments(home);
        // one group is one row
        assertEquals(Arrays.asList("Capstone Team 4"), titles(pages.get(0).getView()));
        assertEquals(Arrays.asList("Chess Club"), titles(pages.get(1).getView()));
        // only the social tab browses all groups
        assertFalse(shown(pages.get(0).getView(), R.id.browse_all_container));
        assertTrue(shown(pages.get(1).getView(), R.id.browse_all_container));

        // Tapping the tab label moves the pager; getCurrentItem is zero-based, so 1 means the
        // second tab, the social one.
        tapText(home, "SOCIAL GROUPS");
        assertEquals(1, ((android.support.v4.view.ViewPager) page(home).getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void browseAllListsTheSocialGroupsAndSearchesFromThreeLetters() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        // openSearch opens the groups page itself first, then taps the social tab and its
        // browse-all row, and returns once the results list has at least one row.
        GroupSearchFragment searchPage = openSearch(home);

        assertEquals("Find Social Groups", home.getTitle().toString());
        // The results hold social groups whether or not the user is a member, in the order the
        // list lays out its rows.
        assertEquals(Arrays.asList("Chess Club", "Data Science Club"), titles(searchPage.getView()));
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(Arrays.asList("Weekly online games and puzzles.", "1 member", "2 members")));
        // the mark shows the group the user is in
        List<View> rows = GroupScreens.rows(searchPage.getView());
        assertFalse(rows.get(0).findViewById(R.id.check_mark).isShown());
        assertTrue(rows.get(1).findViewById(R.id.check_mark).isShown());

        // Each search waits until the titles equal the expected list exactly. "ch" has two letters
        // and still leaves both groups. "chess" in lower case narrows the list to "Chess Club".
        // "NOTEBOOKS" finds a group whose title lacks the word, so the match looks beyond titles.
        search(home, "ch", "Chess Club", "Data Science Club");
        search(home, "chess", "Chess Club");
        search(home, "NOTEBOOKS", "Data Science Club");
    }

    @Test
    public void tappingAGroupOpensItsScreenWithItsTabsAndWall() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openSearch(home);
        search(home, "chess", "Chess Club");
        // openGroup also pauses 500 ms after the details page appears, so its tabs are laid out
        // before the checks.
        GroupDetailsFragment group = openGroup(home, "Chess Club");

        assertEquals("Chess Club", ((TextView) group.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(AppDriver.visibleTexts(home).containsAll(Arrays.asList("Wall", "Live Sessions", "Roster", "Info")));
        // The first child fragment of the details page is the Wall tab's page.
        Fragment wall = group.getChildFragmentManager().getFragments().get(0);
        assertTrue(wall instanceof CourseWallFragment);
        // The wall's posts arrive after the page itself, so the post is waited for rather than
        // asserted at once.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home)
                .contains("Friday is chess night with Capstone Team 4"), WAIT);
    }

    @Test
    public void aGroupLinkInACommentsScreenOpensTheGroupInHome() {
        Activity home = AppDriver.logIn("mchen", "teach3");
        openSearch(home);
        search(home, "chess", "Chess Club");
        openGroup(home, "Chess Club");
        // The comment button belongs to a wall post and exists only once the posts have loaded.
        AppDriver.idleUntil(() -> home.findViewById(R.id.wall_post_comment) != null, WAIT);
        AppDriver.tap(home.findViewById(R.id.wall_post_comment));
        Activity comments = AppDriver.followStarted(home);
        AppDriver.idleFor(1000);

        // The link is tapped with touch events on the text itself, so the click goes through the
        // span as a finger's would.
        tapLink((TextView) comments.findViewById(R.id.post_data), "Capstone Team 4");
        AppDriver.idleUntil(() -> shadowOf(comments).peekNextStartedActivity() != null, WAIT);
        Intent routed = shadowOf(comments).peekNextStartedActivity();
        // The link is routed back to a home activity rather than handled inside the comments
        // screen.
        assertEquals(HomeActivity.class.getName(), routed.getComponent().getClassName());
        Activity newHome = AppDriver.followStarted(comments);
        AppDriver.idleUntil(() -> page(newHome) instanceof GroupDetailsFragment, WAIT);
        AppDriver.idleFor(500);
        assertEquals("Capstone Team 4", ((TextView) page(newHome).getView().findViewById(R.id.title)).getText().toString());
        // The first test shows that this account's own working group is "Capstone Team 4", so the
        // member note must appear.
        assertTrue(AppDriver.visibleTexts(newHome).contains("You are a member of this group."));
    }

    @Test
    public void joinAndLeaveChangeTheBannerAndTheMembershipStaysAfterAReload() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openSearch(home);
        search(home, "chess", "Chess Club");
        GroupDetailsFragment group = openGroup(home, "Chess Club");
        assertTrue(shown(group.getView(), R.id.join_group_top_container));
        assertFalse(shown(group.getView(), R.id.joined_msg_container));

        AppDriver.tap(group.getView().findViewById(R.id.join_button));
        assertTrue(shown(group.getView(), R.id.joined_msg_container));
        assertFalse(shown(group.getView(), R.id.join_group_top_container));
        assertFalse(shown(group.getView(), R.id.join_group_bottom_container));

        GroupScreens.back(home);
        // Back returns to the search list filtered to "chess". The count goes from "1 member" to
        // "2 members" once the join is saved, and the wait fails if the list keeps the old count.
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("2 members"), WAIT);
        // The filter leaves one row, so row 0 is the joined group.
        assertTrue(GroupScreens.rows(page(home).getView()).get(0).findViewById(R.id.check_mark).isShown());

        // On the reopened page the joined message shows that the membership was kept, not only
        // that the banner switched.
        group = openGroup(home, "Chess Club");
        assertTrue(shown(group.getView(), R.id.joined_msg_container));
        // The text tap climbs to the nearest parent with a click listener, so the label itself
        // need not be clickable.
        tapText(home, "Leave group");
        assertTrue(shown(group.getView(), R.id.join_group_top_container));
        GroupScreens.back(home);
        // Leaving brings the count back from "2 members" to "1 member".
        AppDriver.idleUntil(() -> AppDriver.visibleTexts(home).contains("1 member"), WAIT);
        assertFalse(GroupScreens.rows(page(home).getView()).get(0).findViewById(R.id.check_mark).isShown());
    }

    @Test
    public void rosterShowsTheMembersAsListAndGridAndAMemberOpensTheProfile() {
        Activity home = AppDriver.logIn("mchen", "teach3");
        openGroups(home);
        // An own group opens straight from the groups page, without the search.
        GroupDetailsFragment group = openGroup(home, "Capstone Team 4");
        tapText(home, "Roster");
        // Both member pages must exist with views, and the grid's adapter must hold the two seeded
        // members, before the lists are read.
        AppDriver.idleUntil(() -> membersPages(group).length == 2
                && membersPages(group)[1].getAdapter().getItemCount() == 2, WAIT);
        // A short pause so the lists lay out their rows; names reads only laid-out children.
        AppDriver.idleFor(300);

        // membersPages places each list at the index given by its mode, so 0 is the list and 1 the
        // grid.
        RecyclerView list = membersPages(group)[0];
        RecyclerView grid = membersPages(group)[1];
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("Maria Chen", "Alex Smith"), names(list));
        assertEquals(Arrays.asList("Maria Chen", "Alex Smith"), names(grid));

        // The leading spaces are part of the tab's text, and tapText matches the whole text
        // exactly.
        tapText(home, "    GRID");
        // The second grid cell is the second member; its profile opens with user id 2.
        AppDriver.tap(grid.getChildAt(1));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails as 0 rather than throwing.
        assertEquals(2, profile.getIntExtra("mUserId", 0));
    }

    @Test
    public void infoShowsTheOwnerPurposeAndWhoShouldJoinAndTheOwnerOpensTheProfile() {
        Activity home = AppDriver.logIn("jdoe", "secret1");
        openSearch(home);
        search(home, "chess", "Chess Club");
        GroupDetailsFragment group = openGroup(home, "Chess Club");
        tapText(home, "Info");
        // The info page is added only after its tab is chosen, and its view comes later still, so
        // both are waited for.
        AppDriver.idleUntil(() -> infoPage(group) != null && infoPage(group).getView() != null, WAIT);
        View info = infoPage(group).getView();

        assertEquals("Maria Chen", text(info, R.id.owner_name));
        assertEquals("Weekly online games and puzzles.", text(info, R.id.group_description));
        assertEquals("Players of every level.", text(info, R.id.group_who));

        // Both the owner's name and the owner's picture open the owner's profile, user id 3.
        AppDriver.tap(info.findViewById(R.id.owner_name));
        Intent byName = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), byName.getComponent().getClassName());
        assertEquals(3, byName.getIntExtra("mUserId", 0));
        AppDriver.idleFor(200);
        AppDriver.tap(info.findViewById(R.id.owner_picture));
        assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("mUserId", 0));
        // ButterKnife takes taps again once the main looper has run
        AppDriver.idleFor(200);
    }

    // ---------------------------------------------------------------- helpers

    private static RecyclerView[] membersPages(GroupDetailsFragment group) {
        // Looks for the roster page among the details page's children, then for member pages that
        // have a view among the roster's own children.
        for (Fragment child : group.getChildFragmentManager().getFragments()) {
            if (child instanceof GroupRosterFragment) {
                RecyclerView[] pages = new RecyclerView[2];
                int found = 0;
                for (Fragment page : child.getChildFragmentManager().getFragments()) {
                    if (page instanceof GroupMembersFragment && page.getView() != null) {
                        // mMode indexes the array, which puts the list page at 0 and the grid page
                        // at 1, as the test expects.
                        pages[((GroupMembersFragment) page).mMode] = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
                        found++;
                    }
                }
                // Anything short of two pages gives an empty array, so a caller can wait on length
                // == 2.
                return found == 2 ? pages : new RecyclerView[0];
            }
        }
        return new RecyclerView[0];
    }

    /**
     * Returns null until the Info tab's page has been added to the details page.
     */
    private static GroupInfoFragment infoPage(GroupDetailsFragment group) {
        for (Fragment child : group.getChildFragmentManager().getFragments()) {
            if (child instanceof GroupInfoFragment) {
                return (GroupInfoFragment) child;
            }
        }
        return null;
    }

    private static List<String> names(RecyclerView members) {
        List<String> names = new java.util.ArrayList<>();
        // Only children the RecyclerView has laid out are read, so the names are those of rows on
        // screen, not the adapter's full data.
        for (int i = 0; i < members.getChildCount(); i++) {
            names.add(text(members.getChildAt(i), R.id.fullname));
        }
        return names;
    }

    private static String text(View root, int id) {
        // A missing view under root ends in an exception rather than a null result.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Touches the link with this text as a finger does (down and up on a point of it). */
    private static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        // These are character offsets of the link text; end is exclusive.
        int start = text.toString().indexOf(linkText);
        int end = start + linkText.length();
        // The text must carry a URL span there, else the touch would have nothing to open.
        assertTrue(text.getSpans(start, end, URLSpan.class).length > 0);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        // a point the layout places on the link
        float x = layout.getLineLeft(line);
        while (x < layout.getLineRight(line) && (layout.getOffsetForHorizontal(line, x) <= start
                || layout.getOffsetForHorizontal(line, x) > end)) {
            x++;
        }
        // Layout x is measured from the text area; adding the left padding makes it a coordinate
        // of the view, which dispatchTouchEvent on the view expects.
        x += view.getTotalPaddingLeft();
        // This is the vertical middle of the link's line, shifted by the top padding in the same
        // way.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // Down and up land on the same point 50 ms apart and go to the text view directly, so its
        // link handling sees one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
