/*
 * Holds a server's answer code and description as two strings.
 */
package com.talletia.handservice.develop.ui.online.bean;

/**
 * A server's answer code and description.
 */
public class ResponseBean {
    /**
     * The code is text, so it is compared as a string, not as a number.
     */
    private String code;
    private String desccription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesccription(String desccription) {
        this.desccription = desccription;
    }
}
