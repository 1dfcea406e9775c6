/*
 * Chooses the name a contact is sorted under and turns it into an index letter through EaseUser's
 * letter helper.
 */
package com.drasadex.group.mall.ui.mvp.bean;

import android.text.TextUtils;

import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.domain.EaseUser;

public class ContactSubListBean extends ContactListBean {

	/**
	 * The remark name wins over the nickname, which wins over the username, so a contact with a
	 * remark is always indexed by it.
	 */
	public String getInitialLetter() {
		if (!TextUtils.isEmpty(remark_name)) {
			return getInitialLetter(getRemark_name());
		} else if (!TextUtils.isEmpty(nickname)) {
			return getInitialLetter(nickname);
		} else {
			return getInitialLetter(username);
		}
	}

	public String getInitialLetter(String name) {
		return new EaseUser.GetInitialLetter().getLetter(name);
	}
}
