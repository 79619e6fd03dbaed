package com.yang.nineoldlib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020082;
    }
    public static final class string {
        public static final int app_name = 0x7f060010;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f08011f;
        public static final int AppTheme = 0x7f080120;
    }
}
