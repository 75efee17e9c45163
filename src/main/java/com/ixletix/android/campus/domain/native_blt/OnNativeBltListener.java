package com.ixletix.android.campus.domain.native_blt;

import android.support.annotation.StringRes;

import com.ixletix.android.campus.model.native_blt.NativeBltAnswerItem;
import com.ixletix.android.campus.model.offlinemode.OfflineModule;

import java.util.List;

/**
 * Interface for interacting with {@link com.ixletix.android.campus.ui.activity.NativeBltActivity}
 */
public interface OnNativeBltListener {

    /**
     * Method which returns offline module
     */
    public OfflineModule getOfflineModule();

    /**
     * Method which returns title of activity
     */
    public String getCourseName();

    /**
     * Callback which executes after selecting/deselecting some answer
     *
     * @param loId       id which shows was module was selected
     * @param answer     selected answer
     * @param isSelected is selected or not
     */
    public void onAnswerUpdated(int loId, NativeBltAnswerItem answer, boolean isSelected);

    /**
     * List form of onAnswerUpdated. It applies one isSelected value to every answer given for the
     * module loId.
     */
    public void onAnswerUpdated(int loId, List<NativeBltAnswerItem> answers, boolean isSelected);

    /**
     * Called when the card of module loId is completed.
     */
    public void onCardCompleted(int loId);

    /**
     * Display dialog with given text
     *
     * @param messageId    - id of message from strings.xml
     * @param isCancelable - is dialog cancelable
     */
    public void onShowDialog(@StringRes int messageId, boolean isCancelable);

    /**
     * Hide opened dialog
     */
    public void onHideDialog();

    /**
     * Called after module loId has been submitted.
     */
    public void onModuleSubmitted(int loId);

    /**
     * Notify about it to {@link com.ixletix.android.campus.ui.activity.NativeBltActivity}
     *
     * @param loId    - module id
     * @param enabled - show back button
     */
    public void onBackButtonEnabled(int loId, boolean enabled);

    /**
     * Notify about it to {@link com.ixletix.android.campus.ui.activity.NativeBltActivity}
     *
     * @param loId    - module id
     * @param enabled - show next button
     */
    public void onNextButtonEnabled(int loId, boolean enabled);
}
