/*
 * Abstract holder that forwards each operate call to the IStrategy given at construction.
 */
package cn.peltetia.aresbook.ui.api;

public abstract class StrategyHandler {

	protected IStrategy mStrategy;

	public StrategyHandler(IStrategy strategy) {
		mStrategy = strategy;
	}

	public void operate() {
		mStrategy.operate();
	}

}
