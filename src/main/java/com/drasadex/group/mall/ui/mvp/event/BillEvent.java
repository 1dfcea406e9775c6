/*
 * Event that pairs a status string with the chat message it refers to.
 */
package com.drasadex.group.mall.ui.mvp.event;

import com.hyphenate.chat.EMMessage;

public class BillEvent {

	public String status;
	public EMMessage message;

	public BillEvent(String status, EMMessage message) {
		this.status = status;
		this.message = message;
	}
}
