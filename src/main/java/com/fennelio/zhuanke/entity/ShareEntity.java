/*
 * Describes one share target: its display title, the drawable resource id that ShareAdapter draws,
 * a scene string, and which WeChat destination it is.
 */
package com.fennelio.zhuanke.entity;

/**
 * A share target of the share popup: its title, icon, WeChat scene and type.
 */
public class ShareEntity {

    /**
     * The two destinations a target can have; type stays null until setType is called.
     */
    public enum ShareType {
        WEIXIN_FRENDS, WEIXIN_TIMELINE
    }

    private String title;
    private int icon;
    private String scene;
    private ShareType type;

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

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public ShareType getType() {
        return type;
    }

    public void setType(ShareType type) {
        this.type = type;
    }
}
