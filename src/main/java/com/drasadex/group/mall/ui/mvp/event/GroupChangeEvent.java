/*
 * Event carrying a type code with the group id and user name it concerns.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class GroupChangeEvent {
	public int type;
	public String groupId;
	public String userName;

	public GroupChangeEvent(int type, String groupId, String userName) {
		this.type = type;
		this.groupId = groupId;
		this.userName = userName;
	}
}
