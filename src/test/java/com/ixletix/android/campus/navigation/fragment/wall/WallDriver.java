package com.ixletix.android.campus.navigation.fragment.wall;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixletix.android.campus.AppDriver;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.adapters.WallPostAdapter;
import com.ixletix.android.campus.network.dto.wall.WallPostDTO;

import java.util.List;

/**
 * Finds the walls, posts and links the wall tests act on, as a person finds them on the screen.
 */
final class WallDriver {

    private WallDriver() {
    }

    /** The wall the user sees in the activity (the selected page of a pager). */
    static WallFragment shownWall(FragmentActivity activity) {
        WallFragment wall = findShownWall(activity.getSupportFragmentManager().getFragments());
        if (wall == null) {
            throw new AssertionError("no wall on " + activity);
        }
        return wall;
    }

    private static WallFragment findShownWall(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isResumed() || !fragment.getUserVisibleHint() || fragment.isHidden()) {
                continue;
            }
            WallFragment inner = findShownWall(fragment.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
            if (fragment instanceof WallFragment) {
                return (WallFragment) fragment;
            }
        }
        return null;
    }

    /** Pull-to-refresh: the first page again from the server, until the post with those words shows. */
    static void reload(WallFragment wall, String words) {
        wall.onRefresh();
        AppDriver.idleUntil(() -> post(wall, words) != null, 10000);
    }

    static RecyclerView list(WallFragment wall) {
        return (RecyclerView) wall.getView().findViewById(R.id.recycler_view);
    }

    static List<WallPostDTO> posts(WallFragment wall) {
        return ((WallPostAdapter) list(wall).getAdapter()).getWallPosts();
    }

    /** The shown post whose text holds the given words, or null. */
    static WallPostDTO post(WallFragment wall, String words) {
        for (WallPostDTO post : posts(wall)) {
            if (post != null && post.post_text != null && post.post_text.contains(words)) {
                return post;
            }
        }
        return null;
    }

    /** Scrolls the post with the given words into view and returns its row. */
    static View row(WallFragment wall, String words) {
        AppDriver.idleUntil(() -> post(wall, words) != null, 10000);
        RecyclerView list = list(wall);
        int index = posts(wall).indexOf(post(wall, words));
        int position = list.getAdapter().getItemViewType(0) == 0 ? index + 1 : index;
        list.scrollToPosition(position);
        AppDriver.idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("post '" + words + "' is not laid out");
        }
        return holder.itemView;
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Taps the link whose address holds the given part, where it is drawn in the text. */
    static void tapLink(TextView textView, String addressPart) {
        Spanned text = (Spanned) textView.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().contains(addressPart)) {
                Layout layout = textView.getLayout();
                int offset = text.getSpanStart(span) + 1;
                int line = layout.getLineForOffset(offset);
                float x = layout.getPrimaryHorizontal(offset) + textView.getTotalPaddingLeft() + 1;
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + textView.getTotalPaddingTop();
                long now = SystemClock.uptimeMillis();
                textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no link to " + addressPart + " in '" + text + "'");
    }
}
