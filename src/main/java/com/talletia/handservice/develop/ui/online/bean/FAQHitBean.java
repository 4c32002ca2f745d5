/*
 * Pairs an FAQ id with a count; both ints start at 0 and the accessors store values unchecked.
 */
package com.talletia.handservice.develop.ui.online.bean;

public class FAQHitBean {
    private int faqid;
    private int faqcount;

    public int getFaqid() {
        return faqid;
    }

    public void setFaqid(int faqid) {
        this.faqid = faqid;
    }

    public int getFaqcount() {
        return faqcount;
    }

    public void setFaqcount(int faqcount) {
        this.faqcount = faqcount;
    }

}
