/*
 * Moves NativeBltPostCommentActivity's answers string and itemPosition int between the activity
 * and a Bundle or Intent extras, keyed by the field names. bind requires both keys, pack writes
 * them back, and Builder creates the launching Intent.
 */
package com.ixletix.android.campus.ui.native_blt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public final class NativeBltPostCommentActivityAutoBundle {
    public static void bind(@NonNull NativeBltPostCommentActivity target, @NonNull Intent intent) {
        // An intent with no extras leaves both fields unset rather than throwing.
        if (intent.getExtras() != null) {
            bind(target, intent.getExtras());
        }
    }

    public static void bind(@NonNull NativeBltPostCommentActivity target, @NonNull Bundle bundle) {
        // answers is assigned before itemPosition is checked, so a bundle missing only
        // itemPosition throws after answers was already set.
        if (!bundle.containsKey("answers")) {
            throw new IllegalStateException("answers is required, but not found in the bundle.");
        }
        target.answers = bundle.getString("answers");
        if (!bundle.containsKey("itemPosition")) {
            throw new IllegalStateException("itemPosition is required, but not found in the bundle.");
        }
        target.itemPosition = bundle.getInt("itemPosition");
    }

    public static void pack(@NonNull NativeBltPostCommentActivity source, @NonNull Bundle bundle) {
        // Only answers is null-checked; itemPosition is an int and is always written.
        if (source.answers == null) {
            throw new IllegalStateException("answers must not be null.");
        }
        bundle.putString("answers", source.answers);
        bundle.putInt("itemPosition", source.itemPosition);
    }

    @NonNull
    public static Builder builder(@NonNull String answers, int itemPosition) {
        return new Builder(answers, itemPosition);
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(@NonNull String answers, int itemPosition) {
            bundle.putString("answers", answers);
            bundle.putInt("itemPosition", itemPosition);
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            Intent intent = new Intent(context, NativeBltPostCommentActivity.class);
            intent.putExtras(bundle);
            return intent;
        }

        @NonNull
        public Intent build(@NonNull Intent destIntent) {
            destIntent.putExtras(bundle);
            return destIntent;
        }

        @NonNull
        public Bundle bundle() {
            return bundle;
        }
    }
}
