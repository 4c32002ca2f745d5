/*
 * A ReceiveMsg for viewed messages: a list of ViewMessageItem with the total and the page count,
 * all set-only.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.util.List;

/**
 * ReceiveMsg的查看留言的返回结果的实现
 */
public class ViewMessage extends ReceiveMsg {
	private static final long serialVersionUID = 1L;
	private int total;
	private int totalPage;
	private List<ViewMessageItem> list;
	public void setTotal(int total) {
		this.total = total;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public void setList(List<ViewMessageItem> list) {
		this.list = list;
	}
}
