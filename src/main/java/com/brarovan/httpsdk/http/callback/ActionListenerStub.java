package com.brarovan.httpsdk.http.callback;

/**
 * Listener with empty callbacks; subclasses override what they need.
 */
public class ActionListenerStub implements ActionListener {

	/**
	 * Element names of the content-info XML (GetContentInfoAction), compared case-sensitively with
	 * DOM node names.
	 */
	public static class Tag {
		public static final String contentName = "contentName";
		public static final String contentType = "contentType";
		public static final String authorName = "authorName";
		public static final String clickValue = "clickValue";
		public static final String canDownLoad = "canDownLoad";
		public static final String description = "description";
		public static final String bigLogo = "bigLogo";
		public static final String smallLogo = "smallLogo";
		public static final String catalogName = "catalogName";
		public static final String mark = "mark";
		public static final String isFinish = "isFinish";
		public static final String totalChapterCount = "totalChapterCount";
	}

	public ActionListenerStub() {
	}

	@Override
	public void OK(Object obj) {
	}

	@Override
	public void ERROR(int resultCode, String message) {
	}

	@Override
	public void HTTPERROR(int statusCode) {
	}
}
