package cn.peltetia.aresbook.ui.api;

import android.view.KeyEvent;

/**
 * KeyEvent时间响应策略接口，创建时间KeyEvent的响应策略继承该接口，
 * 用于其他Activity捕捉到KeyDown响应事件时需要做出的一系列响应
 */
public interface IKeyEventStrategy {
	/**
	 * KeyDown事件将会由该方法来进行响应
	 *@params KeyEvent
	 *@return Boolean
	 */
	boolean eventOperate(KeyEvent event);
}
