/*
 * Event holding status and type strings together with the chat message they describe.
 */
package com.drasadex.group.mall.ui.mvp.event;

import com.hyphenate.chat.EMMessage;

public class RedEvent {

	public String status;
	public String type;
	public EMMessage message;

	public RedEvent(String status, String type, EMMessage message) {
		this.status = status;
		this.type = type;
		this.message = message;
	}
}
