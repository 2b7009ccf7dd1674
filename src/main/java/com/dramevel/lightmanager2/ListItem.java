/*
 * Plain holder for one list row: a title and summary that start empty, a timestamp starting at 0
 * and an active flag starting false, each with a getter and setter that do no checks.
 */
package com.dramevel.lightmanager2;

public class ListItem {

    private String title = "";
    private String summary = "";
    private long timestamp = 0;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActive() {
        return active;
    }
}
