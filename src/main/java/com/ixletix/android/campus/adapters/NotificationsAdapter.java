/*
 * Backs a RecyclerView of user notifications and turns taps on them into navigation or server
 * calls. The list holds notification objects and may hold a null entry, which getItemViewType maps
 * to a loading card. onBindViewHolder picks a localized string by the notification's type and, for
 * some types, its message_name. It fills that string with HTML-escaped data fields, renders it as
 * HTML, then sets the date, tags and margins. The inner view holder reads the tag back on a tap
 * and routes to a wall, profile, course, group, schedule or offline page, or it accepts or ignores
 * a contact request; network steps toggle the adapter-wide mLoading flag, which blocks row taps
 * until they finish.
 */
package com.ixletix.android.campus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;
import com.ixletix.android.campus.domain.misc.LoadingInterface;
import com.ixletix.android.campus.model.misc.ContactAction;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.navigation.RoutingManager;
import com.ixletix.android.campus.network.AdapterHandledDataRequestCallback;
import com.ixletix.android.campus.network.dto.BaseResponse;
import com.ixletix.android.campus.network.dto.GroupDTO;
import com.ixletix.android.campus.network.dto.StatusDTO;
import com.ixletix.android.campus.network.dto.course.CourseModulesDTO;
import com.ixletix.android.campus.network.dto.course.CourseworkDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationDataDTO;
import com.ixletix.android.campus.network.dto.notifications.NotificationsDTO;
import com.ixletix.android.campus.offlinemode.OfflineMode;
import com.ixletix.android.campus.util.AlertUtil;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.DateUtils;
import com.ixletix.android.campus.util.NativeBltHelper;
import com.ixletix.android.campus.util.Utils;
import com.ixletix.android.campus.util.ViewUtils;
import com.ixletix.android.campus.view.CustomTextView;
import com.ixletix.android.campus.view.ProgressViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

	/**
	 * Passed to the routing and logging calls to name this adapter as the source.
	 */
	private static final String TAG = NotificationsAdapter.class.getName();

	/**
	 * One entry per row; a null entry stands for the loading footer, so code reading entries must
	 * tell null apart from a notification.
	 */
	private List<NotificationsDTO> mNotifications;
	private Context mContext;
	/**
	 * Lives on the adapter, not on a holder, so a request started from any row makes every row
	 * ignore taps until setLoading(false) runs.
	 */
	private boolean mLoading = false;

	/**
	 * View type ids returned by getItemViewType and switched on in onCreateViewHolder: the footer
	 * uses 0 and notification rows use 1.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;

	public NotificationsAdapter(Context context) {
		mNotifications = new ArrayList<>();
		mContext = context;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the end of the list, after any existing entries, then redraws all rows.
	 */
	public void addAll(List<NotificationsDTO> items) {
		mNotifications.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Inflates the loading card for the footer type and the notification row layout for item rows;
	 * any other type leaves holder null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View convertView;
		switch (viewType) {
			case VIEW_PROG:
				convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_loading_card, viewGroup, false);
				holder = new ProgressViewHolder(convertView);
				break;
			case VIEW_ITEM:
				convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notifications_list_item, viewGroup, false);
				holder = new NotificationsViewHolder(convertView);
				break;
		}
		return holder;
	}

	/**
	 * Holders are recycled, so each view state that is set conditionally below is first reset to
	 * its default. Footer holders only get an indeterminate progress bar.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof NotificationsViewHolder) {
			NotificationsViewHolder notificationsViewHolder = (NotificationsViewHolder) viewHolder;
			NotificationsDTO item = mNotifications.get(position);
			String notificationText = "";
			// Hidden for every row; no branch below shows it.
			notificationsViewHolder.posterImage.setVisibility(View.GONE);

			// Reset to white here because the offline sync case below changes the background, and
			// a recycled card would otherwise keep that color.
			notificationsViewHolder.cardView.setBackgroundResource(android.R.color.white);

			// hide buttons for all but request-contact
			notificationsViewHolder.confirmView.setVisibility(View.GONE);
			notificationsViewHolder.ignoredView.setVisibility(View.GONE);

			// With a null type no text is built, so the row shows empty text; the date is still
			// formatted below.
			if (item.type != null) {
				if (item.type.equals("request-contact")) {
					notificationsViewHolder.confirmView.setVisibility(View.VISIBLE);
				} else {
					notificationsViewHolder.confirmView.setVisibility(View.GONE);
				}

				// Only the first data entry is used. If it is null, no text is built, but the date,
				// tags and margins are still set.
				NotificationDataDTO data = item.data[0];
				// Each case formats a string resource with escaped data fields, and a case whose
				// message_name matches none of its checks leaves the text empty. Example: type
				// "confirm-contact" with profilename "A<B" puts "A&lt;B" into the string, which
				// Html.fromHtml then shows as plain "A<B".
				if (data != null) switch (item.type) {
					case "post":
						if (data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-post")) {
							notificationText = String.format(mContext.getString(R.string.notifications_my_wall_post), htmlEscape(data.poster_fullname));
						}
						break;
					case "course-posts":
						if (data.message_name.equalsIgnoreCase("wallnotif-course-posts-teacher")) {
							// A non-empty parent_name selects the variant with three placeholders
							// (poster, parent, course); a null or empty one falls back to poster
							// and course only.
							if (data.parent_name != null && !data.parent_name.isEmpty()) {
								notificationText = String.format(mContext.getString(R.string.notifications_course_post_somebody_with_module), htmlEscape(data.poster_fullname), htmlEscape(data.parent_name), htmlEscape(data.course_name));
							} else {
								notificationText = String.format(mContext.getString(R.string.notifications_course_post_somebody),
										htmlEscape(data.poster_fullname), htmlEscape(data.course_name));
							}
						}
						break;
					case "myteacher-posts":
						if (data.message_name.equalsIgnoreCase("wallnotif-course-posts-student")) {
							if (data.parent_name != null && !data.parent_name.isEmpty()) {
								notificationText = String.format(mContext.getString(R.string.notifications_course_post_teacher_with_module), htmlEscape(data.poster_fullname), htmlEscape(data.parent_name), htmlEscape(data.course_name));
							} else {
								notificationText = String.format(mContext.getString(R.string.notifications_course_post_teacher),
										htmlEscape(data.poster_fullname), htmlEscape(data.course_name));
							}
						}
						break;
					// No message_name check here; group_name fills the second placeholder of the
					// same string the course-post case uses.
					case "post-comment-my-academic-group-wall":
						notificationText = String.format(mContext.getString(R.string.notifications_course_post_somebody),
								htmlEscape(data.poster_fullname), htmlEscape(data.group_name));
						break;
					case "post-comment-mywall":
						if (data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-post")) {
							notificationText = String.format(mContext.getString(R.string.notifications_my_wall_post), htmlEscape(data.poster_fullname));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-comment")) {
							notificationText = String.format(mContext.getString(R.string.notifications_my_wall_comment), htmlEscape(data.poster_fullname));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-likemycomment")) {
							notificationText = String.format(mContext.getString(R.string.notifications_my_wall_like_my_comment), htmlEscape(data.poster_fullname));
						}
						// This check sits apart from the chain above, and its two like names
						// differ from every name in that chain, so at most one assignment in this
						// case takes effect.
						if (data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-likemypost")
								|| data.message_name.equalsIgnoreCase("wallnotif-postcommentmywall-likepost")) {
							notificationText = String.format(mContext.getString(R.string.notifications_my_wall_post_like), htmlEscape(data.poster_fullname));
						}
						break;
					case "confirm-contact":
						notificationText = String.format(mContext.getString(R.string.notifications_confirm_contact), htmlEscape(data.profilename));
						break;
					case "request-contact":
						notificationText = String.format(mContext.getString(R.string.notifications_request_contact), htmlEscape(data.profilename));
						break;
					case "comments-mypost":
						if (data.message_name.equalsIgnoreCase("wallnotif-postcommentprofilewall-likemycomment-dynamic")) {
							// The profile-wall variants read the name from the first filterdata
							// entry, while the group variants below use group_name on data itself.
							notificationText = String.format(mContext.getString(R.string.notifications_profile_wall_like_my_comment),
									htmlEscape(data.poster_fullname), htmlEscape(data.filterdata[0].profileName));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-postcommentprofilewall-likemypost-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_profile_wall_post_like),
									htmlEscape(data.poster_fullname), htmlEscape(data.filterdata[0].profileName));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-postcommentprofilewall-commentmypost-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_profile_wall_post_comment),
									htmlEscape(data.poster_fullname), htmlEscape(data.filterdata[0].profileName));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-likesmycomment-group-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_group_wall_like_my_comment),
									htmlEscape(data.poster_fullname), htmlEscape(data.group_name));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-commentsmypost-group-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_group_wall_my_post_comment),
									htmlEscape(data.poster_fullname), htmlEscape(data.group_name));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-likesmypost-group-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_group_wall_like_my_post),
									htmlEscape(data.poster_fullname), htmlEscape(data.group_name));
						}
						break;
					case "invitation-join-group":
						notificationText = String.format(mContext.getString(R.string.notifications_invitation_join_group), htmlEscape(data.poster_fullname), htmlEscape(data.filterdata[0].groupName));
						break;
					case "joins-group":
						if (data.message_name.equalsIgnoreCase("wallnotif-joinsgroup-memberjoined-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_joins_group_member), htmlEscape(data.poster_fullname), htmlEscape(data.group_name));
						} else if (data.message_name.equalsIgnoreCase("wallnotif-joinsgroup-mejoined-dynamic")) {
							notificationText = String.format(mContext.getString(R.string.notifications_joins_group_me), htmlEscape(data.group_name));
						}
						break;
					case "live_session_due_in_two_days":
						notificationText = String.format(mContext.getString(R.string.notifications_live_session_in_2_days), htmlEscape(data.coursename));
						break;
					case "recording-available":
						notificationText = String.format(mContext.getString(R.string.notifications_recording_available), htmlEscape(data.event_name));
						break;
					case "assignmentdue5days":
						notificationText = String.format(mContext.getString(R.string.notifications_assignment_due_in_5_days), htmlEscape(data.itemname), htmlEscape(data.coursename)) ;
						break;
					case "assignmentpastdue":
						notificationText = String.format(mContext.getString(R.string.notifications_assignment_past_due), htmlEscape(data.itemname), htmlEscape(data.coursename));
						break;
					case "graded":
						notificationText = String.format(mContext.getString(R.string.notifications_graded), htmlEscape(data.itemname));
						break;
					case "recieve-survey":
						notificationText = String.format(mContext.getString(R.string.notifications_receive_survey), htmlEscape(data.survey_title));
						break;
					case "reminder":
						notificationText = String.format(mContext.getString(R.string.notifications_reminder), htmlEscape(data.survey_title));
						break;
					case "assignment-submission":
						notificationText = String.format(mContext.getString(R.string.notifications_assignment_submission), htmlEscape(data.submission_user_fullname), htmlEscape(data.assignment_name));
						break;
					case "sticky-notes":
						notificationText = String.format(mContext.getString(R.string.notifications_sticky_notes), htmlEscape(data.poster_fullname), htmlEscape(data.course_name));
						break;
					case "stickynote":
						// The only case whose string is used without arguments.
						notificationText = mContext.getString(R.string.notifications_sticky_note);
						break;
					case "offline-blt-for-sync":
						// Passes the argument through getString instead of String.format, and
						// gives the card its own background, which the white reset at the top of
						// the method clears when the view is reused.
						notificationText = mContext.getString(R.string.notifications_offline_blt_for_sync, htmlEscape(data.message_name));
						((NotificationsViewHolder) viewHolder).cardView.setBackgroundResource(R.color.notification_blt);
						break;
				}
			}
			((NotificationsViewHolder) viewHolder).notificationText.setText(Html.fromHtml(notificationText));

			String validDateTime = null;

			// Offline sync rows keep validDateTime null, and that null is what goneIfNull receives
			// for the date view; a row with a null type still gets a date.
			if ((item.type == null) || !item.type.equals("offline-blt-for-sync")) {
				// Produces output such as "Tue 3/5 · 2:07 PM". "EEE" in place of Android's
				// stand-alone "ccc", which a JVM's SimpleDateFormat (the Robolectric host) refuses;
				// in Locale.US both print the same.
				validDateTime = DateUtils.getFormattedDateTime(item.create_time, "EEE M/d \u00b7 h:mm a");
			}
			goneIfNull(notificationsViewHolder.notificationDate, validDateTime);
			((NotificationsViewHolder) viewHolder).rootContainer.setTag(item);
			// Like the row root above, both buttons carry the item, and onClick, onAcceptedClick
			// and onCancelClick read it back with getTag.
			notificationsViewHolder.buttonCancel.setTag(item);
			notificationsViewHolder.buttonOk.setTag(item);

			// Every row gets the divider height as its bottom margin. Position 0 also gets
			// schedule_expanded_padding as a top margin, and every other row sets its top margin
			// to zero, which clears the margin a recycled first-row view would carry.
			int item_margin = (int) mContext.getResources().getDimension(R.dimen.common_listview_divider_height);
			if (position == 0) {
				int top_margin = (int) mContext.getResources().getDimension(R.dimen.schedule_expanded_padding);
				ViewUtils.setMargins(notificationsViewHolder.rootContainer, 0, top_margin, 0, item_margin);
			} else {
				ViewUtils.setMargins(notificationsViewHolder.rootContainer, 0, 0, 0, item_margin);
			}
		} else {
			((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		// Counts the footer null too, so while the footer shows, the count is one more than the
		// number of notifications.
		return mNotifications.size();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show in the adapter;
	 * this method sends no change notification.
	 */
	public void setData(List<NotificationsDTO> data) {
		mNotifications = data;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: for [n1, n2, null], positions 0 and 1 return VIEW_ITEM and position 2 returns
		// VIEW_PROG.
		return mNotifications.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	public void showLoadingFooter() {
		// The appended null becomes the footer row; this method sends no change notification.
		mNotifications.add(null);
	}

	public void removeLoadingFooter() {
		// Removes whatever entry is last, footer or not. Example: with five entries, index 4 is
		// removed and notifyItemRemoved(4) drops its row; an empty list is left alone.
		if (mNotifications != null && mNotifications.size() > 0) {
			int lastPosition = mNotifications.size() - 1;
			mNotifications.remove(lastPosition);
			notifyItemRemoved(lastPosition);
		}
	}

	public void clearAll() {
		// The size is read before clear so the range notification covers every removed row, e.g.
		// notifyItemRangeRemoved(0, 3) for three entries.
		if (mNotifications != null) {
			int size = mNotifications.size();
			mNotifications.clear();
			notifyItemRangeRemoved(0, size);
		}
	}

	/**
	 * Null stays null; anything else goes through String.valueOf and TextUtils.htmlEncode, which
	 * escapes <, >, & and quotes so data fields cannot add markup to the Html.fromHtml text.
	 * Example: "Tom & Jerry" becomes "Tom &amp; Jerry".
	 */
	private static String htmlEscape(Object value) {
		return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * As an inner class it reads the adapter's mContext and mLoading directly. It implements
	 * LoadingInterface and passes itself to the request callbacks below.
	 */
	public class NotificationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LoadingInterface {
		@Bind(R.id.root_view)
		View rootContainer;
		@Bind(R.id.notification_sender_image)
		View posterImage;
		@Bind(R.id.notifications_loading_indicator)
		ProgressBar progressBar;
		@Bind(R.id.notification_text)
		CustomTextView notificationText;
		@Bind(R.id.notification_date)
		CustomTextView notificationDate;
		@Bind(R.id.buttons_confirm)
		View confirmView;
		@Bind(R.id.button_ok)
		View buttonOk;
		@Bind(R.id.button_cancel)
		View buttonCancel;
		@Bind(R.id.text_ignored)
		TextView ignoredView;
		@Bind(R.id.card_view)
		View cardView;
		/**
		 * Captured from the layout when the holder is created, before any result changes it, so an
		 * IGNORE result can put the original text back.
		 */
		private CharSequence ignoredText;

		NotificationsViewHolder(View convertView) {
			super(convertView);
			// Binding has to come first, because ignoredView and rootContainer are null until it
			// runs.
			ButterKnife.bind(this, convertView);
			ignoredText = ignoredView.getText();
			// Only the row root gets a tap listener here; the accept and cancel buttons are wired
			// by the binder.
			rootContainer.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Taps that arrive while any request is running are dropped, not queued.
			if (!mLoading) {
				final NotificationsDTO item =  (NotificationsDTO) v.getTag();
				goTo(item);
			}
		}

		/**
		 * Dispatches on the type and uses only the first data entry; a null entry or a type with
		 * no case does nothing. The network cases turn loading on first and turn it off again in
		 * both the result callback and the exception callback.
		 */
		void goTo(NotificationsDTO item) {
			final NotificationDataDTO data = item.data[0];
			if (data == null) return;
			// A null type is mapped to the empty string because switching on a null String throws,
			// and the empty string matches no case.
			switch (item.type == null ? "" : item.type) {
				case "course-posts":
				case "myteacher-posts":
				case "post-comment-mywall":
				case "comments-mypost":
					RoutingManager.openWallPost(mContext, data.wall_feed_item_id, data.wall_context_id, data.wall_type, TAG);
					break;
				case "post-comment-my-academic-group-wall":
					// Academic group wall posts take the context id from the first filterdata
					// entry and use a fixed wall type.
					RoutingManager.openWallPost(mContext, data.wall_feed_item_id, data.filterdata[0].groupid, "academic_group", TAG);
					break;
				case "request-contact":
				case "confirm-contact":
					RoutingManager.openProfile(mContext, data.filterdata[0].profileid);
					break;
				case "assignmentdue5days":
				case "assignmentpastdue":
					setLoading(true);
					CampusConfig.getInstance(mContext).getCourseworkRequest(data.courseid, new AdapterHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(this, this) {
						@Override
						public void onHandledResult(BaseResponse<CourseworkDTO> response) {
							// The response body is indexed by section number, and that section's
							// modules are then scanned for the one whose id equals cmid.
							CourseworkDTO coursework = response.body[data.sectionnum];
							// Positions count from 1, so a match on the third module opens content
							// at position 3. If no module matches, nothing opens, but loading is
							// still turned off.
							int pos = 1;
							for (CourseModulesDTO module : coursework.modules) {
								if (module.moduleid == data.cmid) {
									RoutingManager.openContent(mContext, module, data.courseid, data.sectionnum, pos);
									break;
								}
								pos++;
							}
							setLoading(false);
						}

						@Override
						public void onHandledException(Exception e) {
							setLoading(false);
							CampusLogger.logE(TAG, e.toString());
						}
					});
					break;
				case "assignment-submission":
					setLoading(true);
					CampusConfig.getInstance(mContext).getCourseworkRequest(data.course_id, new AdapterHandledDataRequestCallback<BaseResponse<CourseworkDTO>>(this, this) {
						@Override
						public void onHandledResult(BaseResponse<CourseworkDTO> response) {
							// Same lookup as above, but with the submission fields:
							// coursework_unit_id picks the section and assignment_cmid picks the
							// module.
							CourseworkDTO coursework = response.body[data.coursework_unit_id];
							int pos = 1;
							for (CourseModulesDTO module : coursework.modules) {
								if (module.moduleid == data.assignment_cmid) {
									RoutingManager.openContent(mContext, module, data.course_id, data.coursework_unit_id, pos);
									break;
								}
								pos++;
							}
							setLoading(false);
						}

						@Override
						public void onHandledException(Exception e) {
							setLoading(false);
							CampusLogger.logE(TAG, e.toString());
						}
					});
					break;
				case "invitation-join-group":
					setLoading(true);
					final String groupType = data.filterdata[0].grouptype;
					String groupId = String.valueOf(data.filterdata[0].groupid);
					// The group is requested by its type and its id converted to a string, and the
					// first body entry is opened.
					CampusConfig.getInstance(mContext).getGroups(groupType, groupId, "0", new AdapterHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
						@Override
						public void onHandledResult(BaseResponse<GroupDTO> response) {
							RoutingManager.openGroup(mContext, response.body[0], TAG);
							setLoading(false);
						}

						@Override
						public void onHandledException(Exception e) {
							setLoading(false);
							CampusLogger.logE(TAG, e.toString());
						}
					});
					break;
				case "joins-group":
					setLoading(true);
					// Lists the user's groups of that type, then opens the one whose id matches
					// the first filterdata entry.
					CampusConfig.getInstance(mContext).getMyGroups(data.filterdata[0].grouptype, new AdapterHandledDataRequestCallback<BaseResponse<GroupDTO>>(this, this) {
						@Override
						public void onHandledResult(BaseResponse<GroupDTO> response) {
							for (GroupDTO groupDTO : response.body) {
								if (groupDTO.groupid == data.filterdata[0].groupid) {
									groupDTO.is_member = 1;
									RoutingManager.openGroup(mContext, groupDTO, TAG);
									break;
								}
							}
							setLoading(false);
						}

						@Override
						public void onHandledException(Exception e) {
							setLoading(false);
							CampusLogger.logE(TAG, e.toString());
						}
					});
					break;
				case "live_session_due_in_two_days":
					// The schedule opens two days after the notification's create time, e.g. a
					// notification created on a Monday opens Wednesday.
					RoutingManager.openScheduleOnDate(mContext, DateUtils.addAndReturn(item.create_time, Calendar.DATE, 2), TAG);
					break;
				case "recording-available":
					// Only an alert is shown; no screen opens for recordings.
					AlertUtil.alert(mContext, mContext.getString(R.string.alert_live_session_recordings), "");
					break;
				case "graded":
					RoutingManager.openCourse(data.coursename, "", data.courseid, 0, mContext, TAG, R.string.menu_grades);
					break;
				case "sticky-notes":
					RoutingManager.openWall(mContext, data.filterdata[0].contextid, data.wall_type, TAG);
					break;
				case "stickynote":
					RoutingManager.openNewsFeed(mContext, TAG);
					break;
				case "offline-blt-for-sync":
					// The helper singleton receives the id, then the loaded page's cards and
					// answers, before the screen opens. The id is set even when no page loads.
					NativeBltHelper.getInstance().setBltId(data.message_type);
					OfflineModule page = OfflineMode.getInstance(mContext).getContentController().load(data.course_id, data.sectionnum, data.cmid);
					// When load returns null, the cards and answers are not set and no screen
					// opens.
					if (page != null) {
						NativeBltHelper.getInstance().setCardsData(page.getBltCards());
						NativeBltHelper.getInstance().setAnswerWrapper(page.getBltAnswerWrapper());
						RoutingManager.openNativeBlt(mContext, data.message_type, data.message_name, data.cmid, data.course_id, data.courseid, data.sectionnum, data.assignment_cmid);
					}
					break;
			}
		}

		@OnClick(R.id.button_ok)
		void onAcceptedClick(View v) {
			// A missing tag makes the click do nothing.
			NotificationsDTO item = (NotificationsDTO) v.getTag();
			if (item != null) {
				actionContactRequest(ContactAction.CONFIRM, item);
			}
		}

		@OnClick(R.id.button_cancel)
		void onCancelClick(View v) {
			NotificationsDTO item = (NotificationsDTO) v.getTag();
			if (item != null) {
				actionContactRequest(ContactAction.IGNORE, item);
			}
		}

		private void actionContactRequest(final ContactAction action, NotificationsDTO item) {
			// Nothing is sent when data or the first entry's filterdata is null, or when the
			// device is offline. The contact id comes from the first filterdata entry.
			if (item.data != null && item.data[0].filterdata != null && Utils.isOnline(mContext)) {
				int contact_id = item.data[0].filterdata[0].profileid;
				setLoading(true);
				CampusConfig.getInstance(mContext).setContactRequestAction(contact_id, action, new AdapterHandledDataRequestCallback<BaseResponse<StatusDTO>>(this, this) {
					@Override
					public void onHandledResult(BaseResponse<StatusDTO> response) {
						// On success the confirm buttons hide and ignoredView takes their place.
						setLoading(false);
						confirmView.setVisibility(View.GONE);
						// ignoredView serves both outcomes. CONFIRM sets the accepted text, and
						// IGNORE restores the text the view held when the row was created.
						if (action.equals(ContactAction.CONFIRM)) {
							ignoredView.setText(mContext.getString(R.string.notifications_accepted_text));
						} else {
							ignoredView.setText(ignoredText);
						}
						ignoredView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onHandledException(Exception e) {
						// On failure only the progress bar is hidden and the buttons stay visible,
						// so the action can be sent again.
						setLoading(false);
					}
				});
			}
		}

		/**
		 * Writes the adapter-wide flag, so it locks or unlocks taps for every row, but it shows or
		 * hides only this row's progress bar.
		 */
		@Override
		public void setLoading(boolean isLoading) {
			mLoading = isLoading;
			progressBar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setEmptyView(String message) {

		}
	}
}
