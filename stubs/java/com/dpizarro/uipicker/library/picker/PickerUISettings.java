// Small replacement for PickerUI's settings (PickerUISettings): the items a PickerUI lists and
// whether it closes after a choice, set through a Builder.
package com.dpizarro.uipicker.library.picker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickerUISettings {
    private static final String TAG = "PickerUISettings";

    private final List<String> mItems;
    private final boolean mAutoDismiss;
    private final boolean mItemsClickables;
    private final boolean mUseBlur;

    private PickerUISettings(Builder builder) {
        mItems = Collections.unmodifiableList(new ArrayList<String>(builder.mItems));
        mAutoDismiss = builder.mAutoDismiss;
        mItemsClickables = builder.mItemsClickables;
        mUseBlur = builder.mUseBlur;
    }

    List<String> getItems() {
        return mItems;
    }

    boolean isAutoDismiss() {
        return mAutoDismiss;
    }

    public static class Builder {
        private List<String> mItems = new ArrayList<String>();
        private boolean mAutoDismiss = true;
        private boolean mItemsClickables = true;
        private boolean mUseBlur;

        public Builder() {
        }

        /** The values listed, in order; null lists nothing. */
        public Builder withItems(List<String> items) {
            mItems = items != null ? new ArrayList<String>(items) : new ArrayList<String>();
            return this;
        }

        /** Whether the panel closes once an item is chosen. */
        public Builder withAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        /**
         * Accepted for the callers; in this replacement a tap on an item always chooses it (the
         * item scrolled to the centre is chosen as well).
         */
        public Builder withItemsClickables(boolean itemsClickables) {
            mItemsClickables = itemsClickables;
            return this;
        }

        /** Accepted for the callers; this replacement draws no blur behind the panel. */
        public Builder withUseBlur(boolean useBlur) {
            mUseBlur = useBlur;
            return this;
        }

        public PickerUISettings build() {
            return new PickerUISettings(this);
        }
    }
}
