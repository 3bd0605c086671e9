/*
 * Shows or hides the soft keyboard for one EditText through the context's InputMethodManager
 * system service.
 */
package cn.peltetia.aresbook.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows or hides the soft keyboard for an input field. */
public class KeyBoardUtils {

	public static void openKeyBord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, 0);
	}

	public static void closeKeyBord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes by the field's window token, which is null while the field is not attached
		// to a window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
