/*
 * Holds one entry of the experts timeline: the author's id, avatar, name, text and picture list.
 * The pictures are set only in the constructor and are also reachable as a public field.
 */
package com.fennelio.zhuanke.entity;

import java.util.List;

/**
 * An entry of the experts timeline: who wrote it, its text and its pictures.
 */
public class ExpertEntity {
    public List<String> pictures;
    private int expertId;
    private String avatar;
    private String realname;
    private String txt;

    /**
     * The list is stored as passed in, so a null list, or later changes to the list, show through
     * getPictures.
     */
    public ExpertEntity(List<String> pictures) {
        this.pictures = pictures;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setExpertId(int expertId) {
        this.expertId = expertId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
