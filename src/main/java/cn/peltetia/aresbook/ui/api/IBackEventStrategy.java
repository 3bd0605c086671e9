/*
 * Interface whose implementers handle a back action and report a boolean outcome.
 */
package cn.peltetia.aresbook.ui.api;

public interface IBackEventStrategy {
	// 后向操作
	public boolean backOperate();

}
