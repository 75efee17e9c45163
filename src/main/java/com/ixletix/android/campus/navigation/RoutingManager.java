/*
 * Static entry points that move the app to a screen by one of two mechanisms. When the context is
 * a FragmentActivity whose layout has a content_frame view, the target fragment replaces what is
 * in that frame, and the change is pushed on the back stack under the caller's tag. Otherwise some
 * routes start HomeActivity with a RoutingDTO extra so that activity can open the screen, and
 * others do nothing. Routes to standalone screens build an Intent, often through generated
 * AutoBundle builders, and launch it with ViewUtils.startActivityAnim. No state is kept between
 * calls.
 */
package com.ixletix.android.campus.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.activity.HomeActivity;
import com.ixletix.android.campus.navigation.activity.PortfolioActivity;
import com.ixletix.android.campus.navigation.activity.courses.CourseModuleContentActivity;
import com.ixletix.android.campus.navigation.activity.profile.ProfileActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.wall.WallCommentsActivityAutoBundle;
import com.ixletix.android.campus.navigation.activity.wall.WallLikesListActivityAutoBundle;
import com.ixletix.android.campus.navigation.fragment.HomeFragment;
import com.ixletix.android.campus.navigation.fragment.course.CourseNavigationFragment;
import com.ixletix.android.campus.navigation.fragment.group.GroupDetailsFragment;
import com.ixletix.android.campus.navigation.fragment.group.GroupDetailsFragmentAutoBundle;
import com.ixletix.android.campus.navigation.fragment.schedule.ScheduleFragment;
import com.ixletix.android.campus.navigation.fragment.schedule.ScheduleFragmentAutoBundle;
import com.ixletix.android.campus.navigation.fragment.wall.WallFragment;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;
import com.ixletix.android.campus.offlinemode.VideoPlayerActivityAutoBundle;
import com.ixletix.android.campus.ui.native_blt.activity.NativeBltActivityAutoBundle;
import com.ixletix.android.campus.util.CampusConstants;
import com.ixletix.android.campus.util.ViewUtils;

import java.util.Date;
import java.util.List;

public class RoutingManager {

    /**
     * Accepts ids as strings. Nothing happens when id is null, and a null groupId becomes 0, which
     * the int overload reads as no group. A non-numeric value makes Integer.valueOf throw
     * NumberFormatException. Example: id "12" with groupId null calls openCourse(..., 12, 0, ...).
     */
    public static void openCourse(String fullName, String shortName, String id, String groupId,
                                  Context mContext, String tag, int activeTab) {
        if (id != null) {
            if (groupId != null) {
                RoutingManager.openCourse(fullName, shortName, Integer.valueOf(id),
                        Integer.valueOf(groupId), mContext, tag, activeTab);
            } else {
                RoutingManager.openCourse(fullName, shortName, Integer.valueOf(id), 0,
                        mContext, tag, activeTab);
            }
        }
    }

    public static void openCourse(String course_fullname, String course_shortname, int course_id,
                                  int course_group_id, Context pContext, String tag, int activeTab) {
        // Without a content frame the request is handed to HomeActivity; FLAG_ACTIVITY_NEW_TASK
        // lets the start succeed from a context that is not an Activity.
        if (!isNavigationSupported(pContext)) {
            Intent intent = new Intent(pContext, HomeActivity.class);
            RoutingDTO routingDTO = new RoutingDTO(CampusConstants.LMSPageType.Courses,
                    course_fullname, course_shortname, course_id, course_group_id, activeTab);
            intent.putExtra("extra_routing", routingDTO);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ViewUtils.startActivityAnim(pContext, intent);
        } else {
            Fragment fragment = new CourseNavigationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("course_fullname", course_fullname);
            bundle.putInt("course_id", course_id);
            bundle.putString("course_shortname", course_shortname);
            // A zero or negative group id or tab is left out of the bundle, so the fragment sees
            // it as absent rather than as 0.
            if (course_group_id > 0) {
                bundle.putInt("course_group_id", course_group_id);
            }
            if (activeTab > 0) {
                bundle.putInt("active_tab", activeTab);
            }
            fragment.setArguments(bundle);
            // The cast holds only because isNavigationSupported has already confirmed a
            // FragmentActivity.
            FragmentManager fragmentManager = ((FragmentActivity) pContext).getSupportFragmentManager();
            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());

            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, where commit would throw; the change may then be lost if the
            // activity is recreated.
            transaction.replace(R.id.content_frame, fragment, "COURSE")
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    public static void openGroup(Context pContext, GroupDTO mGroup, String tag) {
        if (!isNavigationSupported(pContext)) {
            Intent intent = new Intent(pContext, HomeActivity.class);
            RoutingDTO routingDTO = new RoutingDTO(CampusConstants.LMSPageType.Groups, mGroup);
            intent.putExtra("extra_routing", routingDTO);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ViewUtils.startActivityAnim(pContext, intent);
        } else {
            Fragment fragment = GroupDetailsFragmentAutoBundle.builder(mGroup).build();

            FragmentManager fragmentManager = ((FragmentActivity) pContext).getSupportFragmentManager();
            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());

            // The fragment tag and the back-stack name are separate: GroupDetailsFragment.TAG
            // names the fragment for findFragmentByTag, while tag names the back-stack entry that
            // popBackStack can target.
            transaction.replace(R.id.content_frame, fragment, GroupDetailsFragment.TAG);
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void openWallPost(Context pContext, int feedId, int contextId, String wallType, String tag) {
        // Works only inside a frame-capable activity; from any other context the call is ignored,
        // with no HomeActivity fallback as in openCourse and openGroup.
        if (isNavigationSupported(pContext)) {
            FragmentManager fragmentManager = ((FragmentActivity) pContext).getSupportFragmentManager();
            Fragment fragment = new WallFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wall_type", wallType);
            // The post route keys its ids as wall_feed and wall_context_id, while openWall uses
            // wall_tid and adds order_by, so WallFragment receives one set of keys or the other.
            bundle.putInt("wall_feed", feedId);
            bundle.putInt("wall_context_id", contextId);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());
            transaction.replace(R.id.content_frame, fragment, "WALL")
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    public static void openWall(Context pContext, int contextId, String wallType, String tag) {
        if (isNavigationSupported(pContext)) {
            FragmentManager fragmentManager = ((FragmentActivity) pContext).getSupportFragmentManager();
            Fragment fragment = new WallFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("wall_tid", contextId);
            bundle.putString("wall_type", wallType);
            bundle.putString("order_by", "recent");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());
            transaction.replace(R.id.content_frame, fragment, "WALL")
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    public static void openProfile(Context context, int create_user_id) {
        // Launches with a plain startActivity, skipping ViewUtils.startActivityAnim, and adds no
        // NEW_TASK flag.
        context.startActivity(ProfileActivityAutoBundle.builder()
                .mUserId(create_user_id)
                .build(context));
    }

    public static void openContent(Context pContext, CourseModulesDTO model, int course_id,
                                   int section_id, int position) {
        // Reads instancename, moduleid and moduletype straight from model, so model must not be
        // null; the course and section ids go alongside as plain extras.
        Intent intent = new Intent(pContext, CourseModuleContentActivity.class);
        intent.putExtra("course_id", course_id);
        intent.putExtra("section_id", section_id);
        intent.putExtra("module_name", model.instancename);
        intent.putExtra("module_id", model.moduleid);
        intent.putExtra("module_type", model.moduletype);
        pContext.startActivity(intent);
    }

    /**
     * Convenience form that opens the list with isBltMode false.
     */
    public static void openUsersList(Context pContext, List<WallLikeDTO> likeList) {
        openUsersList(pContext, likeList, false);
    }

    /**
     * @param isBltMode boolean value is for checking can user remove from the list
     */
    public static void openUsersList(Context pContext, List<WallLikeDTO> likeList, boolean isBltMode) {
        Intent intent = WallLikesListActivityAutoBundle.builder(likeList)
                .isBltMode(isBltMode)
                .build(pContext);
        ViewUtils.startActivityAnim(pContext, intent);
    }

    public static void openScheduleOnDate(Context pContext, Date targetDate, String tag) {
        // Like the wall routes, this does nothing when the context has no content frame.
        if (isNavigationSupported(pContext)) {
            FragmentManager fragmentManager = ((FragmentActivity) pContext).getSupportFragmentManager();
            Fragment fragment = ScheduleFragmentAutoBundle.builder()
                    .mTargetDate(targetDate)
                    .build();

            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());
            transaction.replace(R.id.content_frame, fragment, ScheduleFragment.TAG)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * it is very important to call this method only from activity
     */
    public static void openPortfolio(Context pContext) {
        // startActivityForResult exists only on Activity, so any other context is ignored; the
        // result comes back to that activity's onActivityResult with MEDIA_SELECTED as the request
        // code.
        if (pContext instanceof Activity) {
            Intent intent = new Intent(pContext, PortfolioActivity.class);
            ((Activity) pContext).startActivityForResult(intent, CampusConstants.ResultCode.MEDIA_SELECTED);
        }
    }

    public static void openNewsFeed(Context context, String tag) {
        // Without a frame, HomeActivity is started with no routing extra, unlike the course and
        // group routes.
        if (!isNavigationSupported(context)) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ViewUtils.startActivityAnim(context, intent);
        } else {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = new HomeFragment();
            FragmentTransaction transaction = ViewUtils.applyEnterExitAnimation(fragmentManager.beginTransaction());
            transaction.replace(R.id.content_frame, fragment, HomeFragment.TAG)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    private static boolean isNavigationSupported(Context pContext) {
        // The && short-circuits, so the cast runs only for a FragmentActivity; every fragment
        // route calls this before casting the context itself.
        return pContext instanceof FragmentActivity
                && (((FragmentActivity) pContext).findViewById(R.id.content_frame) != null);
    }

    public static void onEmailShouldOpen(Context pContext, String emailAddress) {
        String body = "Enter your message below:\n\n";

        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps. The recipient
        // goes in EXTRA_EMAIL with every mailto: occurrence removed, and emailAddress must not be
        // null.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress.replace("mailto:", "")});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        ViewUtils.startActivityAnim(pContext, sendIntent);
    }

    public static void openExternalBrowser(Context pContext, String urlLink) {
        // ACTION_VIEW leaves the choice of app for the parsed URI to the system.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
        ViewUtils.startActivityAnim(pContext, browserIntent);
    }

    public static void openNativeBlt(Context pContext, String activityId, String activityName,
                                     int activityModuleId, int activityCourseId, int courseGroupId,
                                     int postId, int position) {
        Intent intent = NativeBltActivityAutoBundle.builder(position, activityName, activityModuleId, activityCourseId,
                courseGroupId, postId, activityId)
                .build(pContext);
        ViewUtils.startActivityAnim(pContext, intent);

        // Logged after the launch request as a custom "blt" event whose action.resume attribute is
        // the activity id.
        Answers.getInstance().logCustom(new CustomEvent("blt").putCustomAttribute("action.resume", activityId));
    }

    public static void redirectionErrorToast(Context pContext, String message) {
        // Shows the message as a short toast and starts no navigation itself.
        Toast.makeText(pContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void openWallComments(Context pContext, WallPostDTO wallDTO, String wallType, int contextId) {
        Intent intent = WallCommentsActivityAutoBundle.builder(wallDTO, wallType, contextId).build(pContext);
        ViewUtils.startActivityAnim(pContext, intent);
    }

    public static void startStreamVideoPlayer(Context pContext, String mUrlString) {
        // Starts the offline-mode video player, with the stream URL as its only builder argument.
        ViewUtils.startActivityAnim(pContext, VideoPlayerActivityAutoBundle
                .builder(mUrlString).build(pContext));
    }
}
