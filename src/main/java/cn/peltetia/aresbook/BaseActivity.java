package cn.peltetia.aresbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the app's screens: loading dialog, toasts, alert dialogs and the shared loading panel
 * (include with loading_view, ll_load_fail, tv_load_fail, pb_loading). Subclasses call
 * initViews() and initEvents() themselves after setContentView, and assign the loading panel
 * fields there when their layout has one.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** Loading panel covering the content; its two states are pbLoding and llLoadFail. */
	protected View loadingView;
	/** Failure row of the loading panel (tappable to retry where a screen sets a listener). */
	protected LinearLayout llLoadFail;
	protected TextView tvLoadFail;
	protected ProgressBar pbLoding;

	private ProgressDialog mLoadingDialog;

	protected abstract void initViews();

	protected abstract void initEvents();

	/** Shows a modal spinner dialog with the given message; one dialog per screen is reused. */
	public void showLoadingDialog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		mLoadingDialog.setMessage(msg);
		if (!mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Message box with a single 确定 button that closes it. */
	public AlertDialog showAlertDialog(String title, String message) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Two-button dialog; a null listener just closes the dialog. */
	public AlertDialog showAlertDialog(String title, String message, String positiveText,
			DialogInterface.OnClickListener onPositiveClickListener, String negativeText,
			DialogInterface.OnClickListener onNegativeClickListener) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, onPositiveClickListener)
				.setNegativeButton(negativeText, onNegativeClickListener).show();
	}

	/** Puts the loading panel back to its spinner state, over the content. */
	public void showLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (pbLoding != null) {
			pbLoding.setVisibility(View.VISIBLE);
		}
		if (llLoadFail != null) {
			llLoadFail.setVisibility(View.GONE);
		}
	}

	/** Hides the loading panel so the content shows. */
	public void dismissLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		super.onDestroy();
	}
}
