/*
 * Moves the seven launch arguments of NativeBltActivity between its fields and an Android Bundle
 * or Intent extras, using each field name as the key. bind reads the values into the activity and
 * requires every key, pack writes the activity's current values back, and Builder puts the same
 * keys into a new Bundle to build the launching Intent. Keys and types must match across all
 * three, because bind reads ints with getInt and strings with getString.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltActivityAutoBundle {
    public static void bind(@NonNull NativeBltActivity target, @NonNull Intent intent) {
        // An intent without extras leaves every field at its current value instead of throwing;
        // required keys are checked only when a Bundle is present.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull NativeBltActivity target, @NonNull Bundle bundle) {
        // Keys are checked one at a time and each field is assigned as its key passes, so a
        // missing later key throws after the earlier fields were already set. Only presence is
        // checked: a key stored with a null string passes and sets the field to null.
        if (!bundle.containsKey("mDiscussionPosition")) {
            throw new IllegalStateException("mDiscussionPosition is required, but not found in the bundle.");
        }
        target.mDiscussionPosition = bundle.getInt("mDiscussionPosition");
        if (!bundle.containsKey("mCourseName")) {
            throw new IllegalStateException("mCourseName is required, but not found in the bundle.");
        }
        target.mCourseName = bundle.getString("mCourseName");
        if (!bundle.containsKey("mModuleId")) {
            throw new IllegalStateException("mModuleId is required, but not found in the bundle.");
        }
        target.mModuleId = bundle.getInt("mModuleId");
        if (!bundle.containsKey("mCourseId")) {
            throw new IllegalStateException("mCourseId is required, but not found in the bundle.");
        }
        target.mCourseId = bundle.getInt("mCourseId");
        if (!bundle.containsKey("mCourseGroupId")) {
            throw new IllegalStateException("mCourseGroupId is required, but not found in the bundle.");
        }
        target.mCourseGroupId = bundle.getInt("mCourseGroupId");
        if (!bundle.containsKey("mSectionId")) {
            throw new IllegalStateException("mSectionId is required, but not found in the bundle.");
        }
        target.mSectionId = bundle.getInt("mSectionId");
        if (!bundle.containsKey("mBltId")) {
            throw new IllegalStateException("mBltId is required, but not found in the bundle.");
        }
        target.mBltId = bundle.getString("mBltId");
    }

    public static void pack(@NonNull NativeBltActivity source, @NonNull Bundle bundle) {
        // The int fields are always written. Only the two string fields are null-checked, and a
        // null one throws after the values before it were already put into the bundle.
        bundle.putInt("mDiscussionPosition", source.mDiscussionPosition);
        if (source.mCourseName == null) {
            throw new IllegalStateException("mCourseName must not be null.");
        }
        bundle.putString("mCourseName", source.mCourseName);
        bundle.putInt("mModuleId", source.mModuleId);
        bundle.putInt("mCourseId", source.mCourseId);
        bundle.putInt("mCourseGroupId", source.mCourseGroupId);
        bundle.putInt("mSectionId", source.mSectionId);
        if (source.mBltId == null) {
            throw new IllegalStateException("mBltId must not be null.");
        }
        bundle.putString("mBltId", source.mBltId);
    }

    @NonNull
    public static Builder builder(int mDiscussionPosition, @NonNull String mCourseName, int mModuleId, int mCourseId, int mCourseGroupId, int mSectionId, @NonNull String mBltId) {
        return new Builder(mDiscussionPosition, mCourseName, mModuleId, mCourseId, mCourseGroupId, mSectionId, mBltId);
    }

    public static final class Builder {
        /**
         * One Bundle per builder. It is filled once in the constructor and shared by every build
         * call.
         */
        private final Bundle bundle = new Bundle();

        public Builder(int mDiscussionPosition, @NonNull String mCourseName, int mModuleId, int mCourseId, int mCourseGroupId, int mSectionId, @NonNull String mBltId) {
            bundle.putInt("mDiscussionPosition", mDiscussionPosition);
            bundle.putString("mCourseName", mCourseName);
            bundle.putInt("mModuleId", mModuleId);
            bundle.putInt("mCourseId", mCourseId);
            bundle.putInt("mCourseGroupId", mCourseGroupId);
            bundle.putInt("mSectionId", mSectionId);
            bundle.putString("mBltId", mBltId);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, NativeBltActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            // putExtras merges into the given intent, replacing extras with the same keys and
            // keeping the rest. The intent's target component is left as it was.
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            // Returns the builder's own Bundle, not a copy, so changes made to it also show in
            // later build calls.
            return bundle;
        }
    }
}
