/*
 * The Builder collects texts, button labels and a callback, and build() turns them into a
 * MaterialDialog that the wrapper exposes only through show, dismiss and isShowing. Title and text
 * are resolved to strings as soon as they are set, so the context must be usable then, while
 * button labels stay resource ids until build. Parts left unset are left out of the dialog.
 */
package com.ixletix.android.campus.view.dialog;

import android.content.Context;
import android.support.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirmation dialog (title, text, negative and positive button) built on MaterialDialog.
 */
public class MaterialDialogWrapper {

    private final MaterialDialog mDialog;

    private MaterialDialogWrapper(MaterialDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {

        /**
         * Action of the positive button.
         */
        public interface Callback {
            void onPositive();
        }

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mText;
        private int mPositiveButtonRes;
        private int mNegativeButtonRes;
        private Callback mCallback;
        /**
         * True unless withAutoDismiss(false) is called.
         */
        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * @param formatArgs values for the placeholders of the string, if any.
         */
        public Builder withTitle(@StringRes int titleRes, Object... formatArgs) {
            mTitle = getString(titleRes, formatArgs);
            return this;
        }

        /**
         * @param formatArgs values for the placeholders of the string, if any.
         */
        public Builder withText(@StringRes int textRes, Object... formatArgs) {
            mText = getString(textRes, formatArgs);
            return this;
        }

        public Builder withPositiveButton(@StringRes int textRes) {
            mPositiveButtonRes = textRes;
            return this;
        }

        public Builder withNegativeButton(@StringRes int textRes) {
            mNegativeButtonRes = textRes;
            return this;
        }

        /**
         * @param callback run when the positive button is pressed.
         */
        public Builder withCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * @param autoDismiss whether pressing a button closes the dialog (the default).
         */
        public Builder withAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public MaterialDialogWrapper build() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                    .autoDismiss(mAutoDismiss);
            if (mTitle != null) {
                builder.title(mTitle);
            }
            if (mText != null) {
                builder.content(mText);
            }
            // A resource id of 0 means the button was never set, so no button is added.
            if (mPositiveButtonRes != 0) {
                builder.positiveText(mPositiveButtonRes);
            }
            if (mNegativeButtonRes != 0) {
                builder.negativeText(mNegativeButtonRes);
            }
            // The lambda captures this local, so a withCallback call after build does not change
            // the built dialog.
            final Callback callback = mCallback;
            if (callback != null) {
                // Without a callback the positive button has no action of its own and only closes
                // the dialog when auto-dismiss is on.
                builder.onPositive((dialog, which) -> callback.onPositive());
            }
            return new MaterialDialogWrapper(builder.build());
        }

        private String getString(int res, Object... formatArgs) {
            // With no format arguments the string is read without formatting; a call like
            // withTitle(id) passes an empty array, and null arrives only if a caller passes a null
            // array explicitly.
            return formatArgs == null || formatArgs.length == 0
                    ? mContext.getString(res) : mContext.getString(res, formatArgs);
        }
    }
}
