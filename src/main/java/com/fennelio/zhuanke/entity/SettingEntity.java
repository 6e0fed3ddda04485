package com.fennelio.zhuanke.entity;

/**
 * A row of the settings list; the tag tells what the row sets (MainActivity.TAG_*).
 */
public class SettingEntity {
    /**
     * 0 until setTag is called.
     */
    private int tag;
    private String title;
    private int icon;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
