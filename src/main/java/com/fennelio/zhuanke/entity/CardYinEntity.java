/*
 * Adds a cTitle string to the seal entity; the constructor sets only the base fields, so cTitle
 * stays null until set.
 */
package com.fennelio.zhuanke.entity;

/**
 * 匹配卡的实体
 */
public class CardYinEntity extends YinzhangEntity {
    public String cTitle ;
    public CardYinEntity(String src, String title, String yinpu) {
        super(src, title, yinpu);
    }

    public String getcTitle() {
        return cTitle;
    }

    public void setcTitle(String cTitle) {
        this.cTitle = cTitle;
    }
}
