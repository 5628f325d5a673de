/*
 * Pairs one request code, taken from the constants below, with a raw Map of server parameters, and
 * setters can change both after construction. The constructor and the setter keep the caller's map
 * reference, so later changes to that map show through getTaskParam.
 */
package com.zalrobex.common.base;

import java.util.Map;

public class Task {
	// 获取应用程序版本信息
	public static final int TASK_GET_VERSION = 0;
	// 获取防伪接口
	public static final int TASK_GET_CODE = 202;
	// 验证码查询接口
	public static final int TASK_GET_CODE_INPUT = 203;

	// 产品介绍信息
	public static final int TASK_GET_CODE_PRODUCT = 404;

	public static final int TASK_GET_CODE_PRODUCT_ERR = 505;

	// 上传图片
	public static final int TASK_GET_UPLOADIMG = 606;

	// 获取合作伙伴
	public static final int TASK_GET_PARTNER = 707;
	// 找回密码
	public static final int TASK_RETRIEVE_PWORD = 104;

	// 更新密码
	public static final int TASK_UPDATE_PASSWROD = 808;

	// 获取个人信息
	public static final int TASK_GET_MYINFO = 900;

	// 设置个人信息
	public static final int TASK_SET_MYINFO = 901;

	// 绑定/解绑邮箱
	public static final int TASK_BIND_EMAIL = 902;
	public static final int TASK_UNBIND_EMAIL = 903;
	// 保存任务号
	private int taskID;
	// 保存服务器所需参数
	private Map taskParam;

	/**
	 * Neither argument is checked, so a null map is stored as given.
	 */
	public Task(int taskID, Map taskParam) {
		super();
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	/**
	 * 获得任务号
	 * 
	 * @return
	 */
	public int getTaskID() {
		return taskID;
	}

	/**
	 * 设置任务号
	 * 
	 * @param taskID
	 */
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	/**
	 * 获得参数
	 * 
	 * @return
	 */
	public Map getTaskParam() {
		return taskParam;
	}

	/**
	 * 设置参数
	 * 
	 * @param taskParam
	 */
	public void setTaskParam(Map taskParam) {
		this.taskParam = taskParam;
	}

}
