package com.example.qrcodelib;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837634;
	}

	public static final class string {
		public static final int app_name = 2131099664;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131231007;

		public static final int AppTheme = 2131231008;

	}

}
