package com.liulishuo.lingodns;

public final class R {
	private R() {}

	public static final class string {
		public final static int app_name = 2131689515;

		private string() {}
	}
}
