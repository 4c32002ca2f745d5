package com.talletia.handservice.develop.ui.aftersale.common;

import android.graphics.drawable.Drawable;

/**
 * One entry of the after-sale list outside mainland China: a name, a web address and an icon.
 */
public class InternationalInfo {
    private String name;
    private String addr;
    private Drawable icon;

    public InternationalInfo(String name, String addr, Drawable icon) {
        this.name = name;
        this.addr = addr;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public Drawable getIcon() {
        return icon;
    }
}
