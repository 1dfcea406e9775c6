/*
 * Serializable event describing a bill with a type, title, amount, order number and optional user
 * name. The constructors take the amount as principal and store it in price. The four-argument
 * form leaves userName null.
 */
package com.drasadex.group.mall.ui.mvp.event;

import java.io.Serializable;

public class RedBillEvent implements Serializable {

	public int type;
	public String title;
	public String price;
	public String orderNo;
	public String userName;

	public RedBillEvent(int type, String principal, String title, String orderNo) {
		this.type = type;
		this.title = title;
		this.price = principal;
		this.orderNo = orderNo;
	}

	public RedBillEvent(int type, String principal, String title, String orderNo, String userName) {
		this.type = type;
		this.title = title;
		this.price = principal;
		this.orderNo = orderNo;
		this.userName = userName;
	}
}
