/*
 * Loads a course's syllabus and shows it as a single HTML page in a web view with pull-to-refresh.
 * loadData requests the syllabus through CampusConfig. setData joins the parts that have content
 * into one page under a fixed head, keeps it in mPage and loads it, or shows the empty text when
 * no part has content. mPage outlives the view, so a re-created view shows the last page at once
 * while a fresh request runs, and a failed request leaves that page on screen.
 */
package com.ixletix.android.campus.navigation.fragment.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.network.FragmentHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.course.CourseSyllabusDTO;
import com.ixletix.android.campus.ui.base.fragment.BaseFragment;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.web.WebConstants;
import com.ixletix.android.campus.util.web.WebContentPreparator;
import com.ixletix.android.campus.util.web.WebContentUtils;

/**
 * Syllabus tab of a course: the syllabus HTML of the course. Links in it open outside the page
 * (files are downloaded, web pages go to the browser).
 */
public class CourseSyllabusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = CourseSyllabusFragment.class.getSimpleName();

    /**
     * Put in front of every built page: the viewport fits the page to the screen width, and images
     * shrink to fit; the builder's output follows as the body.
     */
    private static final String PAGE_HEAD = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
            + "<style>body { font-family: sans-serif; font-size: 15px; padding: 8px 16px; margin: 0; }"
            + " img { max-width: 100%; height: auto; }</style></head><body>";

    @Bind(R.id.web_view)
    protected WebView mWebView;

    @Bind(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private int mCourseId;
    /**
     * Null until a page with content has been built; it decides whether loadData shows the loading
     * view and whether a failure shows the empty text.
     */
    private String mPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(CourseNavigationFragment.ARG_COURSE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_syllabus, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Has to run before the web view and refresh layout are used below.
        ButterKnife.bind(this, view);

        WebContentUtils.setupContentWebView(mWebView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // the page scrolls inside the web view, so a pull only refreshes at its top
        mSwipeRefreshLayout.setOnChildScrollUpCallback((parent, child) ->
                mWebView != null && mWebView.canScrollVertically(-1));

        Answers.getInstance().logCustom(new CustomEvent("ui.syllabus-controller").putCustomAttribute("course_id", mCourseId));
        if (mPage != null) {
            WebContentUtils.loadHtml(mWebView, mPage);
        }
        loadData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the web view pause and resume its own work together with
        // the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected String getTitle() {
        // getString needs an attached fragment, so null is returned otherwise.
        return isAdded() ? getString(R.string.menu_syllabus) : null;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        if (mPage == null) {
            // With a page already shown, a refresh updates it in place without the loading view.
            setLoading(true);
        }
        CampusConfig.getInstance(getActivity()).getCourseSyllabus(mCourseId,
                new FragmentHandledDataRequestCallback<BaseResponse<CourseSyllabusDTO>>(this, this) {
                    @Override
                    public void onHandledResult(BaseResponse<CourseSyllabusDTO> result) {
                        setData(result);
                    }

                    @Override
                    public void onHandledException(Exception e) {
                        CampusLogger.logE(TAG, e.toString());
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A page that is already shown stays after a failed refresh; the empty
                        // text appears only when there is no page.
                        if (mPage == null) {
                            setEmptyResult(getString(R.string.course_syllabus_empty));
                        }
                    }
                });
    }

    /**
     * One page for all parts of the syllabus; each part with a name gets it as a heading.
     */
    private void setData(BaseResponse<CourseSyllabusDTO> result) {
        setLoading(false);
        mSwipeRefreshLayout.setRefreshing(false);

        WebContentPreparator.Builder page = new WebContentPreparator.Builder();
        boolean hasContent = false;
        if (result != null && result.body != null) {
            for (CourseSyllabusDTO part : result.body) {
                // Parts that are null or have no content are skipped even when they have a name,
                // so no heading is left without text.
                if (part == null || TextUtils.isEmpty(part.content)) {
                    continue;
                }
                if (!TextUtils.isEmpty(part.name)) {
                    // Names are escaped as plain text, while part.content is appended as HTML.
                    page.appendHtml("<h2>" + Html.escapeHtml(part.name) + "</h2>");
                }
                page.appendHtml(part.content);
                hasContent = true;
            }
        }

        if (hasContent) {
            mPage = PAGE_HEAD + page.build();
            WebContentUtils.loadHtml(mWebView, mPage);
            setEmptyResult(null);
        } else {
            // Clearing mPage means the next loadData shows the loading view again and a later
            // failure shows the empty text.
            mPage = null;
            mWebView.loadUrl(WebConstants.Html.HTML_EMPTY_PAGE);
            setEmptyResult(getString(R.string.course_syllabus_empty));
        }
    }

    @Override
    public void onRefresh() {
        loadData(null);
    }
}
