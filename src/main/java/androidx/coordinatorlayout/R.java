package androidx.coordinatorlayout;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static int coordinatorLayoutStyle;
        public static int keylines;
        public static int layout_anchor;
        public static int layout_anchorGravity;
        public static int layout_behavior;
        public static int layout_dodgeInsetEdges;
        public static int layout_insetEdge;
        public static int layout_keyline;
        public static int statusBarBackground;

        private attr()
        {
        }

        static
        {
            coordinatorLayoutStyle = 2130968933;
            keylines = 2130969255;
            layout_anchor = 2130969267;
            layout_anchorGravity = 2130969268;
            layout_behavior = 2130969269;
            layout_dodgeInsetEdges = 2130969318;
            layout_insetEdge = 2130969328;
            layout_keyline = 2130969329;
            statusBarBackground = 2130969763;
        }
    }

    public static final class id
    {
        public static int bottom;
        public static int end;
        public static int left;
        public static int none;
        public static int right;
        public static int start;
        public static int top;

        private id()
        {
        }

        static
        {
            bottom = 2131361905;
            end = 2131362004;
            left = 2131362145;
            none = 2131362237;
            right = 2131362291;
            start = 2131362382;
            top = 2131362436;
        }
    }

    public static final class style
    {
        public static int Widget_Support_CoordinatorLayout;

        private style()
        {
        }

        static
        {
            Widget_Support_CoordinatorLayout = 2132018356;
        }
    }

    public static final class styleable
    {
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 0;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 0;
        public static int CoordinatorLayout_Layout_layout_behavior = 0;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 0;
        public static int CoordinatorLayout_Layout_layout_keyline = 0;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 0;
        public static int[] CoordinatorLayout;
        public static int[] CoordinatorLayout_Layout;

        private styleable()
        {
        }

        static
        {
            CoordinatorLayout_statusBarBackground = 1;
            CoordinatorLayout_Layout_layout_anchor = 1;
            CoordinatorLayout_Layout_layout_anchorGravity = 2;
            CoordinatorLayout_Layout_layout_behavior = 3;
            CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
            CoordinatorLayout_Layout_layout_insetEdge = 5;
            CoordinatorLayout_Layout_layout_keyline = 6;
            int coordinatorLayoutAttrs[] = new int[2];
            coordinatorLayoutAttrs[0] = 2130969255;
            coordinatorLayoutAttrs[1] = 2130969763;
            CoordinatorLayout = coordinatorLayoutAttrs;
            int layoutAttrs[] = new int[7];
            layoutAttrs[0] = 0x10100b3;
            layoutAttrs[1] = 2130969267;
            layoutAttrs[2] = 2130969268;
            layoutAttrs[3] = 2130969269;
            layoutAttrs[4] = 2130969318;
            layoutAttrs[5] = 2130969328;
            layoutAttrs[6] = 2130969329;
            CoordinatorLayout_Layout = layoutAttrs;
        }
    }
}
