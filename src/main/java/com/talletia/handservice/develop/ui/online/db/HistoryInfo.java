/*
 * Holds one history record in memory as plain fields with getters and setters and no other logic:
 * an identity code, conversation text, a time, a picture path, and three report strings with a
 * system time and a date. Fields start at non-null defaults (empty strings, zero, 10 for indentity
 * and the text "null" for picFilePath), so getters return those until a setter runs. conversations
 * is the only string field left as a null reference.
 */
package com.talletia.handservice.develop.ui.online.db;

public class HistoryInfo {
    /**
     * 聊天记录表字段
     */
    private int indentity = 10;

    public int getIndentity() {
        return indentity;
    }

    /**
     * The parameter is spelled identity, but it writes the indentity field that getIndentity
     * reads.
     */
    public void setIndentity(int identity) {
        this.indentity = identity;
    }

    public String getConversations() {
        return conversations;
    }

    public void setConversations(String conversations) {
        this.conversations = conversations;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPicFilePath() {
        return picFilePath;
    }

    public void setPicFilePath(String picFilePath) {
        this.picFilePath = picFilePath;
    }

    private String conversations;
    private long time;
    private String text = "";
    /**
     * The default is the four-character string "null", not a null reference, so a null check does
     * not tell an unset path apart.
     */
    private String picFilePath = "null";
    private long systemTime = 0;
    private String date = "";

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNormalReport() {
        return normalReport;
    }

    public void setNormalReport(String normalReport) {
        this.normalReport = normalReport;
    }

    public String getSkipReport() {
        return skipReport;
    }

    public void setSkipReport(String skipReport) {
        this.skipReport = skipReport;
    }

    public String getProblemReport() {
        return problemReport;
    }

    public void setProblemReport(String problemReport) {
        this.problemReport = problemReport;
    }

    private String normalReport = "";
    private String skipReport = "";
    private String problemReport = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
