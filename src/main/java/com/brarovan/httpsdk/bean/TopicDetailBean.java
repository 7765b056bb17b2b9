/*
 * Response model for one topic's detail page. It holds the parent topic as a TopicInfo, three
 * lists of sub-topics split into book, file and news groups, and a list of related topics, also as
 * TopicInfo. Each sub-topic is a DetailsBean with one list per content kind (ZQBookInfo books,
 * ZQVideo file resources and NewEnterpriseColumn news items) plus its name and int type codes.
 * Every field is private and uses plain getters and setters. No field is initialised, so any part
 * missing from the source stays null or zero.
 */
package com.brarovan.httpsdk.bean;

import java.util.List;

public class TopicDetailBean {

    /**
     * Parent topic, with the same shape as each entry of relevantSpecialDetails.
     */
    private TopicInfo motherSpecialDetails;
    /**
     * All three sub-topic lists share the DetailsBean type, so which list holds a sub-topic is
     * what separates its book, file or news group.
     */
    private List<DetailsBean> bookSubSpecialDetails;
    private List<DetailsBean> fileSubSpecialDetails;
    private List<DetailsBean> newsSubSpecialDetails;
    private List<TopicInfo> relevantSpecialDetails;

    public TopicInfo getMotherSpecialDetails() {
        return motherSpecialDetails;
    }

    public void setMotherSpecialDetails(TopicInfo motherSpecialDetails) {
        this.motherSpecialDetails = motherSpecialDetails;
    }

    public List<DetailsBean> getBookSubSpecialDetails() {
        return bookSubSpecialDetails;
    }

    public void setBookSubSpecialDetails(List<DetailsBean> bookSubSpecialDetails) {
        this.bookSubSpecialDetails = bookSubSpecialDetails;
    }

    public List<DetailsBean> getFileSubSpecialDetails() {
        return fileSubSpecialDetails;
    }

    public void setFileSubSpecialDetails(List<DetailsBean> fileSubSpecialDetails) {
        this.fileSubSpecialDetails = fileSubSpecialDetails;
    }

    public List<DetailsBean> getNewsSubSpecialDetails() {
        return newsSubSpecialDetails;
    }

    public void setNewsSubSpecialDetails(List<DetailsBean> newsSubSpecialDetails) {
        this.newsSubSpecialDetails = newsSubSpecialDetails;
    }

    public List<TopicInfo> getRelevantSpecialDetails() {
        return relevantSpecialDetails;
    }

    public void setRelevantSpecialDetails(List<TopicInfo> relevantSpecialDetails) {
        this.relevantSpecialDetails = relevantSpecialDetails;
    }

    /**
     * One sub-topic. In the sample below bookInfoList arrives as null while the other two lists
     * arrive empty, so check each list for null before iterating it.
     */
    public static class DetailsBean {
        /**
         * id : 6389
         * businessLabelId : 44
         * specialName : 4月15日 近期到底是行情、数据还是政策？专家总结！
         * specialIntroduction :
         * subSpecialType : 0
         * displayType : 1
         * isDelete : 1
         * specialType : 0
         * bookInfoList : null
         * fileResourceInfoList : []
         * orgNewsList : []
         */

        private int id;
        private List<ZQBookInfo> bookInfoList;
        /**
         * File resources are held as ZQVideo objects.
         */
        private List<ZQVideo> fileResourceInfoList;
        private List<NewEnterpriseInfo.NewEnterpriseColumn> orgNewsList;
        /**
         * The delete flag is a string, while id and the type codes are ints.
         */
        private String isDelete;
        private int displayType;//2新闻组 1书籍组
        private String specialIntroduction;
        /**
         * A path-like string; the TopicInfo sample shows slash-separated segments.
         */
        private String specialMap;
        private String specialName;
        private int specialType;
        private int subSpecialType;

        /**
         * Returns the stored list itself, so changes the caller makes show up in this bean.
         */
        public List<ZQBookInfo> getBookInfoList() {
            return bookInfoList;
        }

        public void setBookInfoList(List<ZQBookInfo> bookInfoList) {
            this.bookInfoList = bookInfoList;
        }

        public List<ZQVideo> getFileResourceInfoList() {
            return fileResourceInfoList;
        }

        public void setFileResourceInfoList(List<ZQVideo> fileResourceInfoList) {
            this.fileResourceInfoList = fileResourceInfoList;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

        public List<NewEnterpriseInfo.NewEnterpriseColumn> getOrgNewsList() {
            return orgNewsList;
        }

        public void setOrgNewsList(List<NewEnterpriseInfo.NewEnterpriseColumn> orgNewsList) {
            this.orgNewsList = orgNewsList;
        }

        public int getDisplayType() {
            return displayType;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        public String getSpecialIntroduction() {
            return specialIntroduction;
        }

        public void setSpecialIntroduction(String specialIntroduction) {
            this.specialIntroduction = specialIntroduction;
        }

        public String getSpecialMap() {
            return specialMap;
        }

        public void setSpecialMap(String specialMap) {
            this.specialMap = specialMap;
        }

        public String getSpecialName() {
            return specialName;
        }

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public int getSpecialType() {
            return specialType;
        }

        public void setSpecialType(int specialType) {
            this.specialType = specialType;
        }

        public int getSubSpecialType() {
            return subSpecialType;
        }

        public void setSubSpecialType(int subSpecialType) {
            this.subSpecialType = subSpecialType;
        }
    }
}
