/*
 * Single-method interface for handing over work that runs through a no-argument execute.
 */
package cn.peltetia.aresbook.ui.api;

public interface ExecuteTask {
	public void execute();
}
