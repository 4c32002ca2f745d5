/*
 * Holds one search key with its search count and a color string, all set and read without checks.
 */
package com.talletia.handservice.develop.ui.online.bean;

public class SearchKeyBean {
    private String key;
    private int key_searchcount;
    /**
     * Kept as a plain string; the bean does not parse it.
     */
    private String color;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getKey_searchcount() {
        return key_searchcount;
    }

    public void setKey_searchcount(int keySearchcount) {
        key_searchcount = keySearchcount;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
