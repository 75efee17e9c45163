/*
 * Handles a card position that has no content. It only tells the listener that this position is
 * complete and that the next button may be enabled. It does so once in onCreate if the card is
 * already visible, and again each time the card becomes visible.
 */
package com.ixletix.android.campus.ui.native_blt.fragment;

import com.ixletix.android.campus.R;
import com.yatatsu.autobundle.AutoBundleField;

public class NativeBltNoCardFragment extends NativeBltBaseFragment {
//region Fields
    @AutoBundleField
    protected int cardPosition;
//endregion

//region BaseFragment implementation
    @Override
    public void onCreate() {
        NativeBltNoCardFragmentAutoBundle.bind(this, getArguments());

        if (getUserVisibleHint()) {
            // Any exception from these listener calls is printed and swallowed, so onCreate still
            // finishes.
            try {
                mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
                mOnNativeBltListener.onCardCompleted(cardPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.fragment_native_blt_no_card;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Unlike onCreate, this path checks the listener for null instead of catching exceptions.
        if (isVisibleToUser && mOnNativeBltListener != null) {
            mOnNativeBltListener.onNextButtonEnabled(cardPosition, true);
            mOnNativeBltListener.onCardCompleted(cardPosition);
        }
    }
//endregion
}
