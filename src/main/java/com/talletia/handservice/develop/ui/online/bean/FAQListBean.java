package com.talletia.handservice.develop.ui.online.bean;

import java.util.List;

/**
 * One page of FAQs from the server: status (Constant.FAQ_NOT_NULL, FAQ_NETWORK_ERROR or FAQ_NULL), the total count and the FAQs.
 */
public class FAQListBean {
    private int status;
    private int totalcount;
    private List<FAQBean> FAQBeanList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public List<FAQBean> getFAQBeanList() {
        return FAQBeanList;
    }

    public void setFAQBeanList(List<FAQBean> FAQBeanList) {
        this.FAQBeanList = FAQBeanList;
    }
}
