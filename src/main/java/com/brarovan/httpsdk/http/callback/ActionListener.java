package com.brarovan.httpsdk.http.callback;

/**
 * Result of an action. Called on the worker thread that ran the request.
 */
public interface ActionListener {

	/** 请求成功，obj 为各接口解析后的结果 */
	void OK(Object obj);

	/** 服务器返回了失败的结果码 */
	void ERROR(int resultCode, String message);

	/** 网络或 HTTP 错误：HTTP 状态码，连接失败为 -1 */
	void HTTPERROR(int statusCode);
}
