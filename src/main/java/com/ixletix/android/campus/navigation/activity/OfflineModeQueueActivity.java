/*
 * Shows the modules waiting in the offline download queue as a list and lets the user remove them.
 * onCreate inflates the layout and binds the list before it styles the toolbar. onResume gets the
 * shared OfflineMode instance, calls the superclass, then registers this screen with its callback
 * service; onStop unregisters it. loadData rebuilds the list from the current queue. It runs again
 * whenever the offline-mode state changes or a module is canceled, and remove events from a row
 * are passed to removeFromQueue.
 */
package com.ixletix.android.campus.navigation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.ToolbarLayout;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.offlinemode.helper.CallbackService;
import com.ixletix.android.campus.ui.base.activity.AbstractToolsActivity;
import com.ixletix.android.campus.view.offlinemode.DownloadQueueItemView;

import io.nlopez.smartadapters.SmartAdapter;
import io.nlopez.smartadapters.utils.ViewEventListener;

@ToolbarLayout(R.layout.toolbar_light_layout)
public class OfflineModeQueueActivity extends AbstractToolsActivity implements CallbackService.Callback, ViewEventListener {

    @Bind(R.id.list)
    protected ListView mListView;

    private OfflineMode mOfflineMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mode_queue);
        setNavigationIcon(R.drawable.icon_toolbar_navigation_back);
        ButterKnife.bind(this);
        setToolbarTextStyle(R.style.ToolbarTitle_Light);

        setTitle(getString(R.string.offline_mode_queue_screen_title));

        setToolbarBackgroundResource(R.color.offline_mode_download_queue_toolbar_color);
    }

    @Override
    protected void onResume() {
        // Assigned before super.onResume, so that loadData, which reads this field, finds it set
        // if the superclass calls loadData during resume.
        mOfflineMode = OfflineMode.getInstance(this);

        super.onResume();

        mOfflineMode.getCallbackService().addObserver(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the addObserver in onResume, so callbacks stop once the screen is no longer
        // visible.
        mOfflineMode.getCallbackService().removeObserver(this);

        super.onStop();
    }

    @Override
    protected void loadData() {
        // Each call builds a fresh adapter from the current queue, maps every OfflineModule to a
        // DownloadQueueItemView row, and routes the row events to onViewEvent.
        SmartAdapter.items(mOfflineMode.getQueueModules())
                .map(OfflineModule.class, DownloadQueueItemView.class)
                .listener(this)
                .into(mListView);
    }

    @Override
    public void setEmptyView(String noDataText) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's home button closes the screen and reports the item as handled; any other
        // item goes to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onOfflineModeStateChanged(OfflineMode.State newState) {
        loadData();
    }

    @Override
    public void onOfflineModuleStateChanged(OfflineModule.State newState, OfflineModule module, @Nullable Exception exception) {
        // Only a cancellation reloads the list; other module states leave the rows as they are.
        if (newState == OfflineModule.State.CANCELED) {
            loadData();
        }
    }

    @Override
    public void onOfflineContentRemoved(int courseId, int unitId) {

    }

    @Override
    public void onGlobalError() {

    }

    @Override
    public void onViewEvent(int viewId, Object item, int position, View view) {
        // Only the remove event with a non-null item acts; the cast holds because the adapter maps
        // only OfflineModule items to rows.
        if ((viewId == DownloadQueueItemView.Events.MODULE_REMOVE) && item != null) {
            mOfflineMode.removeFromQueue((OfflineModule) item);
        }
    }
}
