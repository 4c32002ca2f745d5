/*
 * A ReceiveMsg for a robot answer: a page of RobotItem entries with the page and row totals, the
 * keyword and an index. All five fields are set-only.
 */
package com.talletia.handservice.develop.ui.labour.domain;

import java.util.List;

/**
 * ReceiveMsg的机器人问答的返回结果的实现
 */
public class RobotMsg extends ReceiveMsg {
	private static final long serialVersionUID = 1L;
	private int totalPage;
	private int totalRows;
	private List<RobotItem> items;
	private String keyWord;
	private int index;
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	public void setItems(List<RobotItem> items) {
		this.items = items;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
