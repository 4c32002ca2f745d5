/*
 * Carries one FAQ class row as a plain bean of getters and setters, with no checks or logic of its
 * own.
 */
package com.talletia.handservice.develop.ui.online.bean;

/**
 * One FAQ class (T_FAQ_CATEGORY row); total is the number of FAQs in it when read by CategoryDao.getFaqCateory.
 */
public class CategoryBean {
    private int classid;
    private String class_name;
    /**
     * Both times are kept as the text read from the row and are never parsed here.
     */
    private String create_time;
    private String update_time;
    /**
     * isused, parentid and total are ints, so a row read without them leaves each at 0.
     */
    private int isused;
    private int parentid;
    /**
     * A class read without a count shows 0, the same as a class with no FAQs.
     */
    private int total;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getIsused() {
        return isused;
    }

    public void setIsused(int isused) {
        this.isused = isused;
    }

    public int getParentid() {
        return parentid;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
