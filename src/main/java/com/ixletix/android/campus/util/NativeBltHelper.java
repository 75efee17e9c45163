/*
 * Keeps one shared in-memory copy of a guided discussion's cards, answers and comments, and
 * reconciles answers kept in an offline module with the server. Synchronization runs as a chain of
 * callbacks. It may fetch web answers, then merges them with the offline copy, may post the
 * result, and then walks the module's input forms one at a time. The form walk either downloads or
 * uploads, and the index field is its cursor. Every path ends in finishSynchronization, which
 * calls the registered listener. Comment data is indexed once per setCommentWrapper and turned
 * into per-card lists that are cached until the wrapper is replaced.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.native_blt.comments.BaseCommentItem;
import com.ixletix.android.campus.model.native_blt.comments.CommentItem;
import com.ixletix.android.campus.model.native_blt.comments.UserItem;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentResultDTO;
import com.ixletix.android.campus.model.native_blt.comments.network.CommentWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionAnswerWrapperDTO;
import com.ixletix.android.campus.model.native_blt.network.GuidedDiscussionDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormDTO;
import com.ixletix.android.campus.model.native_blt.network.NativeBltInputFormWrapperDTO;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;
import com.ixletix.android.campus.network.HandledDataRequestCallback;
import com.ixletix.android.campus.offlinemode.OfflineMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeBltHelper {

	private static final String TAG = "NativeBltHelper";
	
	/**
	 * Created on the first getInstance call; all fields below are shared by every caller until
	 * clear resets them.
	 */
	private static NativeBltHelper mInstance;
	
	/**
	 * Card count drives the padding in checkAnswersData, and each card's comments flag decides
	 * whether other users' comments are shown.
	 */
	private List<GuidedDiscussionDTO> mGuidedDiscussions;
	/**
	 * Holds web answers at first; after a merge in synchronizeAnswers it points at the offline
	 * module's wrapper instead.
	 */
	private GuidedDiscussionAnswerWrapperDTO mGuidedDiscussionAnswerWrapper;
	private String mBltId;
	private OnSynchronizationListener mOnSynchronizationListener; 
	private CommentWrapperDTO mCommentWrapper;
	/**
	 * Keyed by CommentDTO.parentId and looked up with the id of a card's first answer.
	 */
	private Map<String, CommentDTO> mCommentMap;
	/**
	 * Per card position; nulled by setCommentWrapper and clear so lists are rebuilt from new data.
	 */
	private SparseArray<List<BaseCommentItem>> mCardComments;
	/**
	 * Last result seen in getComments whose userId matches the current user; stays null until a
	 * comment list has been built.
	 */
	private CommentResultDTO mCommentResultDTO;
	/**
	 * Reset to 0 before each form walk and advanced before each request, so the next callback
	 * moves on to the following form.
	 */
	private int mInputFormIndex = 0;
	
	public interface OnSynchronizationListener {
		/**
		 * Reached at the end of every synchronization path, whether it succeeded or failed.
		 */
		void onFinished();
	}
	
	public static NativeBltHelper getInstance() {
		if(mInstance == null) {
			mInstance = new NativeBltHelper();
		}
		return mInstance;
	}
	
	public List<GuidedDiscussionDTO> getCardsData() {
		return mGuidedDiscussions;
	}
	
	public void setCardsData(List<GuidedDiscussionDTO> cards) {
		mGuidedDiscussions = cards;
	}
	
	/**
	 * Pads before returning, so the wrapper and its cards list are never null here.
	 */
	public GuidedDiscussionAnswerWrapperDTO getAnswerWrapper() {
		checkAnswersData();
		return mGuidedDiscussionAnswerWrapper;
	}
	
	public void setAnswerWrapper(GuidedDiscussionAnswerWrapperDTO answerWrapperDTO) {
		mGuidedDiscussionAnswerWrapper = answerWrapperDTO;
	}
	
	/**
	 * Pads the answer list to at least the number of cards. Each padded entry's cardId is its
	 * position: 5 cards and 2 answers adds three entries with cardId 2, 3 and 4.
	 */
	private void checkAnswersData() {
		if(mGuidedDiscussionAnswerWrapper == null) {
			mGuidedDiscussionAnswerWrapper = new GuidedDiscussionAnswerWrapperDTO();
		}
		if(mGuidedDiscussionAnswerWrapper.cards == null) {
			mGuidedDiscussionAnswerWrapper.cards = new ArrayList<GuidedDiscussionAnswerDTO>();
		}
		if(mGuidedDiscussions != null) {
			List<GuidedDiscussionAnswerDTO> answers = mGuidedDiscussionAnswerWrapper.cards;
			// A list already as long as the cards, or longer, is left untouched; nothing is ever
			// trimmed.
			if(answers.size() < mGuidedDiscussions.size()) {
				int count = mGuidedDiscussions.size() - answers.size();
				for(int i = 0; i < count; i++) {
					GuidedDiscussionAnswerDTO answerDTO = new GuidedDiscussionAnswerDTO();
					answerDTO.cardId = answers.size();
					answers.add(answerDTO);
				}
			}
		}
	}
	
	public List<GuidedDiscussionAnswerDTO> getAnswersData() {
		checkAnswersData();
		return mGuidedDiscussionAnswerWrapper.cards;
	}
	
	public String getBltId() {
		// Returns an empty string instead of null so callers can pass it on directly.
		return mBltId == null ? "" : mBltId;
	}
	
	public void setBltId(String bltId) {
		mBltId = bltId;
	}
	
	public void setOnSynchronizationListener(OnSynchronizationListener l) {
		mOnSynchronizationListener = l;
	}
	
	public void setCommentWrapper(CommentWrapperDTO wrapper) {
		mCommentWrapper = wrapper;
		// Drops cached per-card lists so the next getCommentsForCard builds them from the new
		// wrapper.
		mCardComments = null;
		
		if(mCommentWrapper != null && mCommentWrapper.comments != null) {
			if(mCommentMap == null) {
				mCommentMap = new HashMap<String, CommentDTO>();
			}
			
			mCommentMap.clear();
			for(CommentDTO dto : mCommentWrapper.comments) {
				// If two comments share a parentId, the later one replaces the earlier.
				mCommentMap.put(dto.parentId, dto);
			}
		}
	}
	
	public boolean hasComments() {
		// Tests results, not comments; getCommentsForCard needs results to build anything.
		return mCommentWrapper != null && mCommentWrapper.results != null;
	}
	
	public CommentResultDTO getCommentResult() {
		return mCommentResultDTO;
	}
	
	/**
	 * Builds the current user's entries first, then other users' entries. A list is cached only
	 * when it was built from results; a negative position or missing results gives an empty list
	 * that is not cached.
	 */
	public List<BaseCommentItem> getCommentsForCard(Context context, int cardPosition) {
		if(mCardComments == null) {
			mCardComments = new SparseArray<List<BaseCommentItem>>();
		}
		
		List<BaseCommentItem> comments;
		if(mCardComments.get(cardPosition) != null) {
			comments = mCardComments.get(cardPosition);
		} else {
			comments = new ArrayList<BaseCommentItem>();
			if(cardPosition >= 0 && mCommentWrapper != null && mCommentWrapper.results != null) {
				comments.addAll(getComments(context, cardPosition, true)); // My comment
				boolean isNeedShowAllComments = true;
				// Defaults to showing everyone when cards are unknown or the position is past the
				// last card.
				if(mGuidedDiscussions != null && cardPosition < mGuidedDiscussions.size()) {
					isNeedShowAllComments = mGuidedDiscussions.get(cardPosition).comments;
				}
				if(isNeedShowAllComments) {
					comments.addAll(getComments(context, cardPosition, false));
				}

				mCardComments.put(cardPosition, comments);
			}
		}
		
		return comments;
	}
	
	/**
	 * With isAddOnlyMyComments true, only results whose userId equals the current user's id,
	 * ignoring case, pass, whether submitted or not; with false, only submitted results of other
	 * users pass. Each result also needs a user, cards, and a card at cardPosition.
	 */
	private List<BaseCommentItem> getComments(Context context, int cardPosition, boolean isAddOnlyMyComments) {
		List<BaseCommentItem> comments = new ArrayList<BaseCommentItem>();
		String userId = CampusConfig.getInstance(context).getUserIdString();
		for(CommentResultDTO dto : mCommentWrapper.results) {
			if(dto != null && dto.user != null && dto.cards != null && cardPosition < dto.cards.size() &&
					(isAddOnlyMyComments || dto.submitted) && 
					(!isAddOnlyMyComments || dto.userId.equalsIgnoreCase(userId)) &&
					(isAddOnlyMyComments || !dto.userId.equalsIgnoreCase(userId))) {
				if(dto.userId.equalsIgnoreCase(userId)) {
					// Only the current user's result can match here, so this records the current
					// user's result as a side effect.
					mCommentResultDTO = dto;
				}
				GuidedDiscussionAnswerDTO card = dto.cards.get(cardPosition);
				if(card != null && card.answers != null && !card.answers.isEmpty()) {
					UserItem user = new UserItem();
					user._id = dto.user._id;
					user.name = dto.user.name;
					user.thumbnailUrl = dto.user.thumbnailUrl;
					user.answer = card;
					// The output is flat: a UserItem, then the non-deleted comments on that
					// answer, then the next user.
					comments.add(user);
					
					CommentDTO commentDto = mCommentMap != null ? mCommentMap.get(card.answers.get(0)._id) : null;
					if(commentDto != null) {
						user.numRecommendations = commentDto.numRecommendations;
						user.recommendations = commentDto.recommendations;
						if(commentDto.comments != null) {
							for(CommentItem item : commentDto.comments) {
								if(!item.deleted) {
									// 1 marks a regular comment item
									item.commentType = 1;
									item.parentId = commentDto.parentId;
									comments.add(item);
								}
							}
							
							// In the own-comments pass, stops after the first own result that
							// carries a comment list.
							if(isAddOnlyMyComments) {
								break;
							}
						}
					}
				}
			}
		}
		
		return comments;
	}
	
	public void clear() {
		mBltId = null;
		mGuidedDiscussions = null;
		mGuidedDiscussionAnswerWrapper = null;
		mOnSynchronizationListener = null;
		mCommentWrapper = null;
		mCommentMap = null;
		mCardComments = null;
		mCommentResultDTO = null;
	}
	
	/**
	 * Picks one of four paths. A missing module ends at once. An offline copy that does not need
	 * sync is overwritten by loaded web answers, and its forms are downloaded. Loaded web answers
	 * with a pending offline copy go straight to merging. With no web answers, they are fetched
	 * first.
	 */
	public void synchronize(final Context context, final long offlineModuleId) {
		CampusLogger.log(TAG, "Prepare synchronization");
		
		final OfflineModule offlineModule = OfflineMode.getInstance(context).getContentController().findById(offlineModuleId);
		if(offlineModule == null) {
			CampusLogger.logE(TAG, "offline mode is null");
			// Still counts as done, so a loaded answer wrapper gets its sync flag cleared.
			finishSynchronization(true);
		} else if(offlineModule.getBltAnswerWrapper() != null && mGuidedDiscussionAnswerWrapper != null && !offlineModule.getBltAnswerWrapper().isNeedSyncForBlt) {
			CampusLogger.log(TAG, "Setting web answers for offline");
			offlineModule.setBltAnswerWrapper(mGuidedDiscussionAnswerWrapper);
			offlineModule.save();
			if(offlineModule.getInputFormList() == null || offlineModule.getInputFormList().isEmpty()) {
				finishSynchronization(true);
			} else {
				mInputFormIndex = 0;
				getInputFormList(context, offlineModule);
			}
		} else if(mGuidedDiscussionAnswerWrapper != null) {
			startSynchronization(context, offlineModule);
		} else {
			String bltId = offlineModule.getBltId();
			int courseId = offlineModule.getCourseId();
			int courseGroupId = offlineModule.getCourseGroupId();
			int moduleId = offlineModule.getModuleId();
			
			CampusLogger.log(TAG, "Getting answers from the web");
			
			CampusConfig.getInstance(context).getAnswersForGuidedDiscussion(bltId, courseId, courseGroupId, moduleId, new HandledDataRequestCallback<GuidedDiscussionAnswerWrapperDTO>() {
				@Override
				public void onSuccess(GuidedDiscussionAnswerWrapperDTO result) {
					CampusLogger.log(TAG, "SUCCESS " + (result.cards == null ? 0 : result.cards.size()));
					setAnswerWrapper(result);
					startSynchronization(context, offlineModule);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					CampusLogger.logE(TAG, "FAIL");
					// On failure the wrapper stays null, so synchronizeAnswers falls back to the
					// offline copy.
					startSynchronization(context, offlineModule);
				}
			});
		}
	}
	
	/**
	 * Merges, posts the merged answers when anything differs, then handles input forms; a failed
	 * post still moves on to the forms.
	 */
	private void startSynchronization(final Context context, final OfflineModule offlineModule) {
		final SyncHelper syncHelper = synchronizeAnswers(offlineModule);
		CampusLogger.log(TAG, "Best new time is = " + syncHelper.bestNewTime + "; best old time is "+ syncHelper.bestOldTime + "; is need sync = " + syncHelper.isNeedSynchronize);
		
		if(syncHelper.isNeedSynchronize) {
			String bltId = offlineModule.getBltId();
			int courseId = offlineModule.getCourseId();
			int courseGroupId = offlineModule.getCourseGroupId();
			int moduleId = offlineModule.getModuleId();
			
			// getAnswerWrapper pads the merged cards to the card count before they are posted.
			CampusConfig.getInstance(context).postAnswersForGuidedDiscussion(bltId, courseId, courseGroupId, moduleId, getAnswerWrapper(), new HandledDataRequestCallback<Object>() {
				@Override
				public void onSuccess(Object result) {
					checkInputFormData(syncHelper, context, offlineModule);
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					checkInputFormData(syncHelper, context, offlineModule);
				}
			});
		} else {
			checkInputFormData(syncHelper, context, offlineModule);
		}
	}
	
	/**
	 * Three cases. With no web cards, the offline copy becomes current and is posted if it has
	 * cards; bestOldTime 1 beats bestNewTime 0, so forms are uploaded. If web is submitted and
	 * offline is not, web overwrites offline with no post; bestNewTime 1 beats 0, so forms are
	 * downloaded. Otherwise offline cards are merged card by card.
	 */
	private SyncHelper synchronizeAnswers(final OfflineModule offlineModule) {
		CampusLogger.log(TAG, "Synchronization started");
		GuidedDiscussionAnswerWrapperDTO answerWrapper = offlineModule.getBltAnswerWrapper();
		SyncHelper syncHelper = new SyncHelper();
		
		if(mGuidedDiscussionAnswerWrapper == null || mGuidedDiscussionAnswerWrapper.cards == null || mGuidedDiscussionAnswerWrapper.cards.isEmpty()) {
			CampusLogger.log(TAG, "Web answers equals null");
			mGuidedDiscussionAnswerWrapper = answerWrapper;
			syncHelper.isNeedSynchronize = answerWrapper != null && answerWrapper.cards != null;
			syncHelper.bestOldTime = 1;
		} else if(answerWrapper != null && mGuidedDiscussionAnswerWrapper.submitted && !answerWrapper.submitted) {
			CampusLogger.log(TAG, "Web answers was submitted");
			offlineModule.setBltAnswerWrapper(mGuidedDiscussionAnswerWrapper);
			offlineModule.save();
			syncHelper.isNeedSynchronize = false;
			syncHelper.bestNewTime = 1;
		} else {
			List<GuidedDiscussionAnswerDTO> oldCards = answerWrapper != null ? answerWrapper.cards : null;
			List<GuidedDiscussionAnswerDTO> newCards = mGuidedDiscussionAnswerWrapper.cards;
			
			if(oldCards != null) {
				CampusLogger.log(TAG, "Offline answers size is " + oldCards.size());
				// Web cards indexed by cardId; with duplicate ids the last card wins, and offline
				// cards without a web match are left as they are.
				SparseArray<GuidedDiscussionAnswerDTO> newCardSet = new SparseArray<GuidedDiscussionAnswerDTO>();
				for(GuidedDiscussionAnswerDTO card : newCards) {
					newCardSet.put(card.cardId, card);
				}

				for(int i = 0; i < oldCards.size(); i++) {
					boolean isNeedSave = false;
					GuidedDiscussionAnswerDTO oldCard = oldCards.get(i);
					GuidedDiscussionAnswerDTO newCard = newCardSet.get(oldCard.cardId);
					if(newCard != null) {
						// Flags only move from false to true in the offline copy, but any
						// difference marks a post. Example: offline completed true, web false
						// leaves offline true and posts it.
						if(newCard.completed != oldCard.completed) {
							if(newCard.completed) {
								isNeedSave = true;
								oldCard.completed = true;
							}
							syncHelper.isNeedSynchronize = true;
						}
						if(newCard.viewed != oldCard.viewed) {
							if(newCard.viewed) {
								isNeedSave = true;
								oldCard.viewed = true;
							}
							syncHelper.isNeedSynchronize = true;
						}
						if(newCard.attempts != oldCard.attempts) {
							// Attempts keep the higher count; a lower web count only triggers a
							// post.
							if(newCard.attempts > oldCard.attempts) {
								isNeedSave = true;
								oldCard.attempts = newCard.attempts;
							}
							syncHelper.isNeedSynchronize = true;
						}

						List<NativeBltAnswerItem> oldAnswers = oldCard.answers;
						List<NativeBltAnswerItem> newAnswers = newCard.answers;
						if(newAnswers != null && !newAnswers.isEmpty()) {
							if(oldAnswers != null && !oldAnswers.isEmpty()) {
								// Answers are compared position by position only when both lists
								// have the same length; otherwise the offline answers stay
								// unchanged.
								if(oldAnswers.size() == newAnswers.size()) {
									for(int j = 0; j < oldAnswers.size(); j++) {
										NativeBltAnswerItem oldAnswerItem = oldAnswers.get(j);
										NativeBltAnswerItem newAnswerItem = newAnswers.get(j);

										long oldTime = DateUtils.getNativeBltDateTime(oldAnswerItem.timestamp);
										long newTime = DateUtils.getNativeBltDateTime(newAnswerItem.timestamp);
										// These maxima over every compared answer later decide
										// whether input forms are downloaded or uploaded.
										if(oldTime > syncHelper.bestOldTime) {
											syncHelper.bestOldTime = oldTime;
										}
										if(newTime > syncHelper.bestNewTime) {
											syncHelper.bestNewTime = newTime;
										}
										
										// When both times are other than -1, the newer web answer
										// wins. Example: offline 100, web 200 copies the web
										// value. Offline 200, web 100 keeps the offline value and
										// only flags a post. Otherwise web fills only an empty
										// offline value.
										if(oldTime != -1 && newTime != -1) {
											if(newTime > oldTime) {
												oldAnswerItem.timestamp = newAnswerItem.timestamp;
												oldAnswerItem.value = newAnswerItem.value;
												isNeedSave = true;
												syncHelper.isNeedSynchronize = true;
											} else if(newTime != oldTime) {
												syncHelper.isNeedSynchronize = true;
											}
										} else if(oldAnswerItem.value == null && newAnswerItem.value != null) {
											oldAnswerItem.timestamp = newAnswerItem.timestamp;
											oldAnswerItem.value = newAnswerItem.value;
											isNeedSave = true;
											syncHelper.isNeedSynchronize = true;
										}
									}
								}
							} else {
								// An offline card with no answers takes the web list as a whole.
								oldCard.answers = newAnswers;
								isNeedSave = true;
								syncHelper.isNeedSynchronize = true;
							}
						}
					}

					if(isNeedSave) {
						// Only changed cards are written, under the offline wrapper's id.
						oldCard.save((long) answerWrapper.getId());
					}
				}
			} else {
				CampusLogger.log(TAG, "Saving web answers...");
				offlineModule.setBltAnswerWrapper(mGuidedDiscussionAnswerWrapper);
				offlineModule.save();
			}
			// Re-reads the module's wrapper so later posting and finishSynchronization use the
			// offline copy.
			mGuidedDiscussionAnswerWrapper = offlineModule.getBltAnswerWrapper();
		}
		
		return syncHelper;
	}
	
	/**
	 * Downloads forms when the newest web answer time beats the newest offline one, for example
	 * 500 against 300. Ties, including both 0 when no answers were compared, upload instead.
	 */
	private void checkInputFormData(SyncHelper syncHelper, Context context, OfflineModule offlineModule) {
		if(offlineModule.getInputFormList() == null || offlineModule.getInputFormList().isEmpty()) {
			finishSynchronization(true);
		} else {
			mInputFormIndex = 0;
			if(syncHelper.bestNewTime > syncHelper.bestOldTime) {
				getInputFormList(context, offlineModule);
			} else {
				postInputFormList(context, offlineModule);
			}
		}
	}
	
	/**
	 * Recurses through callbacks. Each success copies server answers onto offline questions with
	 * the same _id, saves them, and requests the next form. The first error ends with
	 * finishSynchronization(false), which leaves the sync flag set.
	 */
	private void getInputFormList(final Context context, final OfflineModule offlineModule) {
		List<NativeBltInputFormWrapperDTO> inputFormList = offlineModule.getInputFormList();
		if(mInputFormIndex < inputFormList.size()) {
			final NativeBltInputFormWrapperDTO wrapperDTO = inputFormList.get(mInputFormIndex);
			mInputFormIndex++;
			
			CampusConfig.getInstance(context).getInputFormData(wrapperDTO._id, offlineModule.getCourseId(), new HandledDataRequestCallback<NativeBltInputFormWrapperDTO>() {
				@Override
				public void onSuccess(NativeBltInputFormWrapperDTO result) {
					List<NativeBltInputFormDTO> oldQuestions = wrapperDTO.questions;
					List<NativeBltInputFormDTO> newQuestions = result.questions;
					Map<String, NativeBltInputFormDTO> newQuestionsSet = new HashMap<String, NativeBltInputFormDTO>();
					for(NativeBltInputFormDTO dto : newQuestions) {
						newQuestionsSet.put(dto._id, dto);
					}
					
					for(NativeBltInputFormDTO oldQuestion : oldQuestions) {
						NativeBltInputFormDTO newQuestion = newQuestionsSet.get(oldQuestion._id);
						if(newQuestion != null) {
							// The server's answer replaces the local one even when it is null.
							oldQuestion.answer = newQuestion.answer;
							oldQuestion.save((long) wrapperDTO.getId());
						}
					}
					
					getInputFormList(context, offlineModule);
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					finishSynchronization(false);
				}
			});
		} else {
			finishSynchronization(true);
		}
	}
	
	/**
	 * Posts a form only when every question has a non-empty text answer; a form with any blank
	 * answer is skipped. Post errors are ignored, and the walk always ends as done.
	 */
	private void postInputFormList(final Context context, final OfflineModule offlineModule) {
		List<NativeBltInputFormWrapperDTO> inputFormList = offlineModule.getInputFormList();
		if(mInputFormIndex < inputFormList.size()) {
			NativeBltInputFormWrapperDTO wrapperDTO = inputFormList.get(mInputFormIndex);
			mInputFormIndex++;
			
			for(NativeBltInputFormDTO question : wrapperDTO.questions) {
				if(question.answer == null || TextUtils.isEmpty(question.answer.asText())) {
					postInputFormList(context, offlineModule);
					return;
				}
			}
			
			CampusConfig.getInstance(context).postInputFormData(wrapperDTO._id, offlineModule.getCourseId(), wrapperDTO, new HandledDataRequestCallback<Object>() {
				@Override
				public void onSuccess(Object result) {
					postInputFormList(context, offlineModule);
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					postInputFormList(context, offlineModule);
				}
			});
		} else {
			finishSynchronization(true);
		}
	}
	
	private void finishSynchronization(boolean isDone) {
		CampusLogger.log(TAG, "finish synchronization. " + isDone);
		// Only a finished run clears isNeedSyncForBlt and saves it, so a failed form download
		// leaves the wrapper marked for another attempt.
		if(isDone && mGuidedDiscussionAnswerWrapper != null) {
			mGuidedDiscussionAnswerWrapper.isNeedSyncForBlt = false;
			mGuidedDiscussionAnswerWrapper.save();
		}
		if(mOnSynchronizationListener != null) {
			mOnSynchronizationListener.onFinished();
		}
	}
	
	/**
	 * Returns modules whose answer wrapper is saved but not submitted, loading only the listed
	 * columns.
	 */
	public List<OfflineModule> getOfflineModulesForSynchronization() {
		return OfflineModule.findWithQuery(OfflineModule.class, 
				"SELECT offline.id, offline.module_title, offline.blt_id, offline.module_id, offline.course_id, offline.course_group_id, offline.unit_id FROM offline_module as offline "
				+ "INNER JOIN GUIDED_DISCUSSION_ANSWER_WRAPPER_DTO AS answer ON offline.id = answer.offline_module_id "
				+ "WHERE answer.saved = 1 AND answer.submitted = 0");
	}
	
	/**
	 * Result of one merge: isNeedSynchronize decides whether answers are posted, and the two times
	 * choose the input form direction.
	 */
	private class SyncHelper {
		
		boolean isNeedSynchronize;
		long bestOldTime = 0;
		long bestNewTime = 0;
		
	}
}
