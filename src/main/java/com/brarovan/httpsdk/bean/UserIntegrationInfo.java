/*
 * Points balance of one enterprise user: remaining and consumed points, the account name, and the
 * creation and modification times. The times are kept as formatted strings, not parsed dates. The
 * class has only getters and setters, so nothing here keeps the remaining and consumed counts
 * consistent with each other.
 */
package com.brarovan.httpsdk.bean;

public class UserIntegrationInfo {

    /**
     * id : 1
     * enterpriseId : 1
     * remainIntegration : 24
     * consumeIntegration : 20
     * createTime : 2019-05-21 10:54:49
     * modifyTime : 2019-05-21 10:54:49
     */

    private int id;
    /**
     * Held as a long while id is an int, so keep the types apart when copying values.
     */
    private long enterpriseId;
    /**
     * The account is not in the sample above and stays null when the source omits it.
     */
    private String account;
    /**
     * Plain int counts; no check keeps them from going negative.
     */
    private int remainIntegration;
    private int consumeIntegration;
    /**
     * Stored as text in year-month-day hour:minute:second form, as in the sample; parse it before
     * comparing or doing date arithmetic.
     */
    private String createTime;
    private String modifyTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getConsumeIntegration() {
        return consumeIntegration;
    }

    public void setConsumeIntegration(int consumeIntegration) {
        this.consumeIntegration = consumeIntegration;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getRemainIntegration() {
        return remainIntegration;
    }

    public void setRemainIntegration(int remainIntegration) {
        this.remainIntegration = remainIntegration;
    }
}
