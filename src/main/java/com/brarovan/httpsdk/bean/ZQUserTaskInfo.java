package com.brarovan.httpsdk.bean;

/**
 * A task (questionnaire) of the user.
 */
public class ZQUserTaskInfo {
	public String id;
	public String name;
	public String startTime;
	public String endTime;
}
