/*
 * Abstract activity base that requires every subclass to supply an init method.
 */
package cn.peltetia.aresbook.activity;

import cn.peltetia.aresbook.BaseActivity;

public abstract class TabItemActivity extends BaseActivity {

	protected abstract void init();
	
}
