/*
 * Topic menu entry holding an id, a name, a cover, an introduction, an int type code and a map
 * path, read and written through plain getters and setters. TopicDetailBean uses it for the parent
 * topic and for related topics.
 */
package com.brarovan.httpsdk.bean;

/**
 * 专题菜单
 */
public class TopicInfo {

    /**
     * id : 44
     * specialName : 世界经济论坛｜权威机构总结新全球化范式
     * specialIntroduction : 12345678你好
     * specialType : 0
     * specialMap : /專題分享/專題地圖/留任
     */

    private int id;
    private String specialName;
    /**
     * The cover is not in the sample above; when the source omits it, the field stays null.
     */
    private String specialCover;
    private String specialIntroduction;
    /**
     * Int code; the sample has 0, the same field name and type as specialType in
     * TopicDetailBean.DetailsBean.
     */
    private int specialType;
    /**
     * Slash-separated path, as the sample shows.
     */
    private String specialMap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getSpecialCover() {
        return specialCover;
    }

    public void setSpecialCover(String specialCover) {
        this.specialCover = specialCover;
    }

    public String getSpecialIntroduction() {
        return specialIntroduction;
    }

    public void setSpecialIntroduction(String specialIntroduction) {
        this.specialIntroduction = specialIntroduction;
    }

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public String getSpecialMap() {
        return specialMap;
    }

    public void setSpecialMap(String specialMap) {
        this.specialMap = specialMap;
    }
}
