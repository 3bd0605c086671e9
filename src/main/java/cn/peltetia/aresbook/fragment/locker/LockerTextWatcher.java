package cn.peltetia.aresbook.fragment.locker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that does nothing, so the new-team steps override only onTextChanged.
 */
public class LockerTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
