/*
 * One page of an enterprise news column: the column id and name, paging counters and a list of
 * news items. Each item is a serializable NewEnterpriseColumn holding its text, source, times,
 * images, a share URL and an optional ZQVideo.
 */
package com.brarovan.httpsdk.bean;

import java.io.Serializable;
import java.util.List;

public class NewEnterpriseInfo {

    /**
     * Only this nested item is Serializable, not the outer page class. TopicDetailBean reuses this
     * type for its news lists.
     */
    public static class NewEnterpriseColumn implements Serializable {
        private static final long serialVersionUID = 5811228921868345289L;
        public long newsId;
        public long enterpriseId;
        public String status;
        /**
         * Flags such as isDeleted and isBubble are held as strings, not booleans.
         */
        public String isDeleted;
        public String endTime;
        public long handlerId;
        public String content;
        public String author;
        public String writeSource;
        public String source;
        public String publicTime;
        public String shareUrl;
        public ZQVideo video;
        public String picUrl;
        public String title;
        public String shortDesc;
        public String picUrl2;
        public String isBubble;
        public String bubbleForms;
        public String bodyForms;
        public int sortNum;
    }

    public int columnId;
    public String columnName;
    public int totalPage;
    public int currentPage;
    public List<NewEnterpriseColumn> list;
}
