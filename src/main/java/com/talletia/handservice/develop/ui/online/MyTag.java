/*
 * Bundles a view type, a view id, an FAQ id and an FAQ title, with a getter and setter for each.
 * The constructor sets all four, so the field defaults of -1 and the empty string apply only until
 * construction finishes.
 */
package com.talletia.handservice.develop.ui.online;

public class MyTag {
    int viewType = -1;
    int viewId = -1;
    int faqId = -1;
    String faqTitle = "";

    public MyTag(int viewType, int viewId, int faqId, String faqTitle){
        this.viewType = viewType;
        this.viewId = viewId;
		this.faqId = faqId;
		this.faqTitle = faqTitle;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return this.viewType;
    }

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getViewId() {
		return this.viewId;
	}

	public void setFaqId(int faqId) {
		this.faqId = faqId;
	}

	public int getFaqId() {
		return this.faqId;
	}

	public void setFaqTitle(String faqTitle) {
		this.faqTitle = faqTitle;
	}

	public String getFaqTitle() {
		return this.faqTitle;
	}
}
