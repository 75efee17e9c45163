/*
 * Shows the likes on a wall post by placing a list fragment built from a list of WallLikeDTO into
 * the content frame. The list and an optional isBltMode flag arrive as AutoBundle fields. onCreate
 * restores them from saved state when there is any, and from the launching intent otherwise. It
 * then builds the fragment and, in isBltMode, recolors the status bar and toolbar and sets a
 * different title. onSaveInstanceState packs the same fields back so that a recreated activity
 * rebuilds the same list.
 */
package com.ixletix.android.campus.navigation.activity.wall;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.navigation.fragment.wall.WallLikesListFragmentAutoBundle;
import com.ixletix.android.campus.network.dto.wall.WallLikeDTO;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.util.ParcelableConverter;
import com.ixletix.android.campus.view.CustomToolbar;
import com.yatatsu.autobundle.AutoBundle;
import com.yatatsu.autobundle.AutoBundleField;

import java.util.ArrayList;
import java.util.List;

public class WallLikesListActivity extends AbstractToolsActivity {

    public static final String TAG = WallLikesListActivity.class.getSimpleName();

    /**
     * Filled by AutoBundle through ParcelableConverter and passed unchanged to the fragment
     * builder, so the fragment shows exactly this list.
     */
    @AutoBundleField(converter = ParcelableConverter.class)
    public List<WallLikeDTO> mList;

    @Bind(R.id.toolbar)
    protected CustomToolbar mToolbar;

    /**
     * Optional extra: when the launcher omits it, the field keeps false and the default toolbar
     * look and title stay.
     */
    @AutoBundleField(required = false)
    public boolean isBltMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_likes_list);
        ButterKnife.bind(this);
        // Saved state is read first, so a recreated activity uses the list packed in
        // onSaveInstanceState rather than reading the intent extras again.
        if (savedInstanceState != null) {
            AutoBundle.bind(this, savedInstanceState);
        } else {
            AutoBundle.bind(this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        }
        Fragment listFragment = WallLikesListFragmentAutoBundle.builder(mList)
                .build();
        // replace rather than add means any fragment restored by the fragment manager after
        // recreation is swapped for one built from the current mList, not stacked under it;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, listFragment, TAG)
                .commitAllowingStateLoss();

        if (isBltMode) {
            // The status bar and toolbar share one color resource so the two match, and the title
            // text turns white to stand out against it.
            setStatusBarColor(ContextCompat.getColor(this, R.color.course_module_content_toolbar_color));
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.course_module_content_toolbar_color));
            setTitleTextColor(Color.WHITE);
            setTitle(R.string.wall_recommendations_title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is swapped for an empty one before packing, so a later restore binds an
        // empty list rather than null.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        AutoBundle.pack(this, outState);
    }

    @Override
    public void setEmptyView(String emptyViewText) {

    }

    @Override
    protected void loadData() {

    }
}
