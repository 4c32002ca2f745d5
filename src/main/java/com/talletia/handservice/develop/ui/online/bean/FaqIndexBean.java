/*
 * Lighter FAQ record holding only id, title, handsets and country name, without the answer,
 * counters or dates kept by FAQBean. The accessors store values unchecked; strings start null and
 * the id starts at 0.
 */
package com.talletia.handservice.develop.ui.online.bean;

public class FaqIndexBean {
    private int faq_id;
    private String faq_title;
    private String faq_handsets;
    private String faq_countryname;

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

    public String getFaq_handsets() {
        return faq_handsets;
    }

    public void setFaq_handsets(String faqHandsets) {
        faq_handsets = faqHandsets;
    }

    public String getFaq_countryname() {
        return faq_countryname;
    }

    public void setFaq_countryname(String faqCountryname) {
        faq_countryname = faqCountryname;
    }
}
