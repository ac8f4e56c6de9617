/*
 * Shows or hides NightView's status text according to the message code. NightView sends the show
 * message at once and the hide message after 300 ms.
 */
package com.jaldano.nighttools.c;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Reads statusText directly from the package-private field of the view it was given.
 */
final class NightViewHandler extends Handler {
	final static int HANDLER_WHAT_GONE_TEXT = 1;
	final static int HANDLER_WHAT_VISIBLE_TEXT = 0;
	final NightView view;

	NightViewHandler(NightView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_WHAT_GONE_TEXT:
			view.statusText.setVisibility(View.GONE);
			break;
		case HANDLER_WHAT_VISIBLE_TEXT:
			view.statusText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
