/*
 * Plain data holder for one result item: an image source, a title, a yinpu string and an integer
 * type. Every constructor sets type to 0, and string fields that are not passed in become empty
 * strings rather than null.
 */
package com.fennelio.zhuanke.entity;

public class YinzhangEntity {
    public String src ;
    public String title ;
    public String yinpu ;
    /**
     * Both search tasks overwrite this 0 with the JSON "t" value right after construction.
     */
    public int type = 0;

    public YinzhangEntity() {
        this.src = "" ;
        this.title = "" ;
        this.yinpu = "";
        this.type = 0;
    }
    /**
     * yinpu defaults to an empty string, so readers get "" rather than null when it is not
     * supplied.
     */
    public YinzhangEntity( String src , String title ) {
        this.src = src ;
        this.title = title ;
        this.yinpu = "" ;
        this.type = 0;
    }
    public YinzhangEntity( String src , String title , String yinpu  ) {
        this.src = src ;
        this.title = title ;
        this.yinpu = yinpu ;
        this.type = 0;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYinpu() {
        return yinpu;
    }

    public void setYinpu(String yinpu) {
        this.yinpu = yinpu;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
