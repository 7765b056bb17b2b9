/*
 * Weekly sign-in status of a user: the current streak length plus one SignDayDetailsBean per day,
 * each holding a day label, a status code, the points for that day and a today flag. The sample
 * has seven entries in order from Monday to Sunday, with exactly one flagged as today, but the
 * class itself enforces neither the count nor the order.
 */
package com.brarovan.httpsdk.bean;

import java.util.List;

public class UserSignDetailInfo {

    /**
     * continuityDayCount : 1
     * signDayDetails : [{"dayDesc":"周一","signStatus":0,"integration":5,"isToday":false},{"dayDesc":"周二","signStatus":0,"integration":10,"isToday":false},{"dayDesc":"周三","signStatus":0,"integration":10,"isToday":true},{"dayDesc":"周四","signStatus":2,"integration":10,"isToday":false},{"dayDesc":"周五","signStatus":1,"integration":10,"isToday":false},{"dayDesc":"周六","signStatus":1,"integration":20,"isToday":false},{"dayDesc":"周日","signStatus":1,"integration":20,"isToday":false}]
     */

    private int continuityDayCount;
    /**
     * Days in display order as received; null when the source omits the list.
     */
    private List<SignDayDetailsBean> signDayDetails;

    public int getContinuityDayCount() {
        return continuityDayCount;
    }

    public void setContinuityDayCount(int continuityDayCount) {
        this.continuityDayCount = continuityDayCount;
    }

    public List<SignDayDetailsBean> getSignDayDetails() {
        return signDayDetails;
    }

    public void setSignDayDetails(List<SignDayDetailsBean> signDayDetails) {
        this.signDayDetails = signDayDetails;
    }

    /**
     * In the sample, points rise from 5 on the first day to 20 on the last two. Read the status
     * codes documented on signStatus rather than inferring state from a day's position in the
     * list.
     */
    public static class SignDayDetailsBean {
        /**
         * dayDesc : 周一
         * signStatus : 0
         * integration : 5
         * isToday : false
         */

        private String dayDesc;//签到时间描述
        private int signStatus;//0-未签到，1已签到，2-可补签
        private int integration;//签到积分
        private boolean isToday;//是否是今天 true-是，false-否

        public String getDayDesc() {
            return dayDesc;
        }

        public void setDayDesc(String dayDesc) {
            this.dayDesc = dayDesc;
        }

        public int getIntegration() {
            return integration;
        }

        public void setIntegration(int integration) {
            this.integration = integration;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        /**
         * The getter is isToday and the setter setToday, so a bean-property mapper sees a property
         * named today, while the field and the sample key are both isToday.
         */
        public boolean isToday() {
            return isToday;
        }

        public void setToday(boolean today) {
            isToday = today;
        }
    }
}
