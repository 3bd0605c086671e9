/*
 * Callback interface with two no-argument hooks, retry and netError, for implementers.
 */
package cn.peltetia.aresbook.ui.api;

/**
 * 重新请求网络的方法实现者接口
 */
public interface RetryNetwork {
	void retry();
	void netError();
}
