/*
 * Carries the help title and text as a plain bean with no logic.
 */
package com.talletia.handservice.develop.ui.online.bean;

/**
 * The help text (T_HELP row).
 */
public class HelpBean {
    private int helpid;
    private String help_title;
    private String help_content;
    /**
     * Unlike the String times in CategoryBean and ChannelBean, update_time is held as an int.
     */
    private int update_time;

    public int getHelpid() {
        return helpid;
    }

    public String getHelp_title() {
        return help_title;
    }

    public void setHelp_title(String help_title) {
        this.help_title = help_title;
    }

    public String getHelp_content() {
        return help_content;
    }

    public void setHelp_content(String help_content) {
        this.help_content = help_content;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
