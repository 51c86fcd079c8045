package androidx.recyclerview;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static int fastScrollEnabled;
        public static int fastScrollHorizontalThumbDrawable;
        public static int fastScrollHorizontalTrackDrawable;
        public static int fastScrollVerticalThumbDrawable;
        public static int fastScrollVerticalTrackDrawable;
        public static int layoutManager;
        public static int recyclerViewStyle;
        public static int reverseLayout;
        public static int spanCount;
        public static int stackFromEnd;

        private attr()
        {
        }

        static
        {
            fastScrollEnabled = 2130969092;
            fastScrollHorizontalThumbDrawable = 2130969093;
            fastScrollHorizontalTrackDrawable = 2130969094;
            fastScrollVerticalThumbDrawable = 2130969095;
            fastScrollVerticalTrackDrawable = 2130969096;
            layoutManager = 2130969266;
            recyclerViewStyle = 2130969618;
            reverseLayout = 2130969629;
            spanCount = 2130969729;
            stackFromEnd = 2130969744;
        }
    }

    public static final class dimen
    {
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;

        private dimen()
        {
        }

        static
        {
            fastscroll_default_thickness = 2131165366;
            fastscroll_margin = 2131165367;
            fastscroll_minimum_range = 2131165368;
            item_touch_helper_max_drag_scroll_per_frame = 2131165380;
            item_touch_helper_swipe_escape_max_velocity = 2131165381;
            item_touch_helper_swipe_escape_velocity = 2131165382;
        }
    }

    public static final class id
    {
        public static int item_touch_helper_previous_elevation;

        private id()
        {
        }

        static
        {
            item_touch_helper_previous_elevation = 2131362139;
        }
    }

    public static final class styleable
    {
        public static int RecyclerView[];
        public static int RecyclerView_android_clipToPadding = 0;
        public static int RecyclerView_android_descendantFocusability = 0;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 0;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0;
        public static int RecyclerView_layoutManager = 0;
        public static int RecyclerView_reverseLayout = 0;
        public static int RecyclerView_spanCount = 0;
        public static int RecyclerView_stackFromEnd = 0;

        private styleable()
        {
        }

        static
        {
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
            int recyclerViewAttrs[] = new int[12];
            recyclerViewAttrs[0] = 0x10100c4;
            recyclerViewAttrs[1] = 0x10100eb;
            recyclerViewAttrs[2] = 0x10100f1;
            recyclerViewAttrs[3] = 2130969092;
            recyclerViewAttrs[4] = 2130969093;
            recyclerViewAttrs[5] = 2130969094;
            recyclerViewAttrs[6] = 2130969095;
            recyclerViewAttrs[7] = 2130969096;
            recyclerViewAttrs[8] = 2130969266;
            recyclerViewAttrs[9] = 2130969629;
            recyclerViewAttrs[10] = 2130969729;
            recyclerViewAttrs[11] = 2130969744;
            RecyclerView = recyclerViewAttrs;
        }
    }
}
