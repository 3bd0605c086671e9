/*
 * Single-method interface for interchangeable actions run through a no-argument operate call.
 */
package cn.peltetia.aresbook.ui.api;

public interface IStrategy {
	public void operate();
}
