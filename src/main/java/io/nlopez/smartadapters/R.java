package io.nlopez.smartadapters;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f0101b9;
        public static final int reverseLayout = 0x7f0101bb;
        public static final int spanCount = 0x7f0101ba;
        public static final int stackFromEnd = 0x7f0101bc;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0094;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f100009;
    }
    public static final class styleable {
        public static final int[] RecyclerView = {
            16842948, 16842993, 0x7f0101b9, 0x7f0101ba, 0x7f0101bb,
            0x7f0101bc
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
