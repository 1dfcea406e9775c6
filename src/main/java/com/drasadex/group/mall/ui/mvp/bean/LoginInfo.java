/*
 * Holds the signed-in user's details as one process-wide object, restored from the saved
 * "user_info" JSON preference. Callers get the instance with getSingleton, call init to load it,
 * and then read fields through the getters, which forward to the parsed UseInfo.
 */
package com.drasadex.group.mall.ui.mvp.bean;

import android.text.TextUtils;

import com.common.library.util.sp.SPHelper;
import com.google.gson.Gson;

public class LoginInfo {

	private static volatile LoginInfo singleton;
	private UseInfo useInfo;

	private LoginInfo() {
	}

	/**
	 * The double-checked lock on a volatile field ensures only one instance is built, even when
	 * several threads call this at once.
	 */
	public static LoginInfo getSingleton() {
		if (singleton == null) {
			synchronized (LoginInfo.class) {
				if (singleton == null) {
					singleton = new LoginInfo();
				}
			}
		}
		return singleton;
	}

	/**
	 * If nothing is saved, useInfo keeps its previous value, which is null on first use, and every
	 * getter below dereferences it. So init must run after a login has stored "user_info".
	 */
	public LoginInfo init() {
		String string = SPHelper.getInstance().getString("user_info");
		if (!TextUtils.isEmpty(string)) {
			useInfo = new Gson().fromJson(string, UseInfo.class);
		}
		return this;
	}

	public String getPhone() {
		return useInfo.getPhone();
	}

	public String getUsername() {
		return useInfo.getUsername();
	}

	public String getUserId() {
		return useInfo.getId();
	}

	public String getToken() {
		return useInfo.getToken();
	}

	public String getGender() {
		return useInfo.getGender();
	}

	public String getBalance() {
		return useInfo.getBalance();
	}

	/**
	 * Returns "" instead of null or empty so that callers can concatenate or display the nickname
	 * directly.
	 */
	public String getNickname() {
		return TextUtils.isEmpty(useInfo.getNickname()) ? "" : useInfo.getNickname();
	}

	public String getHeadIcon() {
		return useInfo.getIcon();
	}
}
