/*
 * Mutable holder for one FAQ entry: record fields such as id, title, answer, hit count, class,
 * order and timestamps, plus extra state fields (faqType, isSelected, isClick, isNullFaqBean).
 * Each accessor reads or writes exactly one field, with no validation or conversion. Values
 * therefore come back exactly as callers set them. Unset strings are null and unset ints are 0.
 */
package com.talletia.handservice.develop.ui.online.bean;

public class FAQBean {
    private int faq_id;
    private String faq_title;
    private String faq_handsets;
    private String faq_answer;
    private int faq_hits;
    /**
     * faq_istop and isdeleted are ints rather than booleans, so any number passes through
     * unchanged; the bean never checks the range.
     */
    private int faq_istop;
    private int orderid;
    private int classid;
    private String faq_searchkey;
    private int isdeleted;
    /**
     * Both dates are kept as raw strings; the bean never parses or formats them, so their format
     * is whatever the caller supplies.
     */
    private String faq_creatdate;
    private String faq_updatedate;
    
    private int faqType;

    /**
     * Defaults to false, as does isNullFaqBean; both booleans use the isX/setX accessor pattern
     * rather than getX.
     */
    private boolean isSelected = false;
    
    /**
     * An int, unlike the boolean isSelected, and 0 until set.
     */
    private int isClick;
    private boolean isNullFaqBean = false; 
    

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public int getFaq_id() {
        return faq_id;
    }

    public void setFaq_id(int faqId) {
        faq_id = faqId;
    }

    public String getFaq_title() {
        return faq_title;
    }

    public void setFaq_title(String faqTitle) {
        faq_title = faqTitle;
    }

    public String getFaq_answer() {
        return faq_answer;
    }

    public void setFaq_answer(String faqAnswer) {
        faq_answer = faqAnswer;
    }

    public String getFaq_handsets() {
        return faq_handsets;
    }

    public void setFaq_handsets(String faqHandsets) {
        faq_handsets = faqHandsets;
    }

    public String getFaq_searchkey() {
        return faq_searchkey;
    }

    public void setFaq_searchkey(String faqSearchkey) {
        faq_searchkey = faqSearchkey;
    }

    public int getFaq_hits() {
        return faq_hits;
    }

    public void setFaq_hits(int faqHits) {
        faq_hits = faqHits;
    }

    public int getFaq_istop() {
        return faq_istop;
    }

    public void setFaq_istop(int faqIstop) {
        faq_istop = faqIstop;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    
    public String getFaq_creatdate() {
        return faq_creatdate;
    }

    
    public void setFaq_creatdate(String faq_creatdate) {
        this.faq_creatdate = faq_creatdate;
    }

    
    public String getFaq_updatedate() {
        return faq_updatedate;
    }

    
    public void setFaq_updatedate(String faq_updatedate) {
        this.faq_updatedate = faq_updatedate;
    }

    
    public boolean isSelected() {
        return isSelected;
    }

    
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getFaqType() {
        return faqType;
    }

    public void setFaqType(int faqType) {
        this.faqType = faqType;
    }

    public boolean isNullFaqBean() {
        return isNullFaqBean;
    }

    public void setNullFaqBean(boolean isNullFaqBean) {
        this.isNullFaqBean = isNullFaqBean;
    }
    
}
