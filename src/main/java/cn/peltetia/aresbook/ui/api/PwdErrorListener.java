/*
 * Callback interface with one no-argument method, pwdError, for implementers to handle.
 */
package cn.peltetia.aresbook.ui.api;

public interface PwdErrorListener {
	public void pwdError();
}
