/*
 * Holds one page of ChatMessage results with its counts. curPage, pageSize and the list can only
 * be set, while total and totalPage can also be read back. No field is checked against another.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.util.List;

/**
 * One page of stored chat messages.
 */
public class Page {
	private Integer curPage;
	private Integer pageSize;
	private int total;
	private int totalPage;
	private List<ChatMessage> list;
	public void setCurPage(Integer curPage) {
		this.curPage = curPage;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public void setList(List<ChatMessage> list) {
		this.list = list;
	}
}
