/*
 * Carries one FAQ channel row as a plain bean with no logic; some fields have only a getter among
 * the shown methods and others, like from, only a setter.
 */
package com.talletia.handservice.develop.ui.online.bean;

/**
 * One FAQ channel (T_CHANNEL row); from tells where it was read from (0 = the local database).
 */
public class ChannelBean {
    private int channelid;
    private String channelname;
    private String channel_content;
    /**
     * savepath and picurl are held as the text read from the row; nothing here checks or resolves
     * them.
     */
    private String savepath;
    private String picurl;
    /**
     * orderid is an int, so a row read without it leaves 0.
     */
    private int orderid;
    private String create_time;
    private String update_time;
    private int ispublish;
    /**
     * Set through setFrom; no getter for it is shown here.
     */
    private int from;

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannel_content() {
        return channel_content;
    }

    public void setChannel_content(String channel_content) {
        this.channel_content = channel_content;
    }

    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * ispublish is an int flag read from the row; this bean does not interpret it.
     */
    public int getIspublish() {
        return ispublish;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
