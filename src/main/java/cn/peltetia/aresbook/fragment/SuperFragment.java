package cn.peltetia.aresbook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.ui.api.PwdErrorListener;
import cn.peltetia.aresbook.ui.api.RetryNetwork;

/**
 * Base of the app's fragments: the context and application fields, toasts, alert dialogs and
 * the shared loading panel (loading_view, ll_load_fail, tv_load_fail, pb_loading) that
 * subclasses look up in their own views.
 */
public abstract class SuperFragment extends Fragment implements PwdErrorListener, RetryNetwork {

	/** The hosting activity, unless the subclass set its own (constructor argument) first. */
	protected Context mContext;
	protected BaseApplication baseApplication;

	protected View loadingView;
	protected LinearLayout llLoadFail;
	protected TextView tvLoadFail;
	protected ProgressBar pbLoding;

	public SuperFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseApplication = (BaseApplication) activity.getApplication();
		if (mContext == null) {
			mContext = activity;
		}
	}

	/**
	 * Subclasses keep their view and hand it back from a later onCreateView: it leaves the wrapper that the
	 * fragment manager put it in, so that it can be added again. getView() gives that wrapper (support-v4
	 * 19.1.0 wraps every fragment view), whose only child is the kept view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getView() instanceof ViewGroup) {
			((ViewGroup) getView()).removeAllViews();
		}
	}

	/** Replies may arrive after the fragment left its activity; then the subclass's context is used. */
	public void showToast(String text) {
		Context context = getActivity() != null ? getActivity() : mContext;
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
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

	/** Two-button dialog; a null listener just closes the dialog. */
	public AlertDialog showAlertDialog(String title, String message, String positiveText,
			DialogInterface.OnClickListener onPositiveClickListener, String negativeText,
			DialogInterface.OnClickListener onNegativeClickListener) {
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, onPositiveClickListener)
				.setNegativeButton(negativeText, onNegativeClickListener).show();
	}
}
