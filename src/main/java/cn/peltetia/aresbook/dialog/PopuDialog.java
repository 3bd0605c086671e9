/*
 * Wraps an Android Dialog built from the popu_dialog layout, with title and content text set by
 * the caller. The close icon and the confirm button both report to one DialogCallback, passing
 * "cancel" or "ok", and then dismiss the dialog. A callback must be registered with
 * setDialogCallback before either control is tapped, because both click handlers call it directly.
 */
package cn.peltetia.aresbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;

public class PopuDialog {
	Dialog dialog;
	ImageView cancel;
	Button sure;
	TextView content,title;
	Context context;
	DialogCallback dialogcallback;
	public interface DialogCallback {
		public void dialogdo(String str);
	}

	public PopuDialog(Context con) {
		this.context = con;
		dialog = new Dialog(context, R.style.popuDialog);
		dialog.setContentView(R.layout.popu_dialog);
		title = (TextView) dialog.findViewById(R.id.dialogTipsTitle);
		content = (TextView) dialog.findViewById(R.id.dialogTipsContent);
		cancel = (ImageView) dialog.findViewById(R.id.popuDialogCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogcallback.dialogdo("cancel");
				dismiss();
			}
		});
		sure = (Button) dialog.findViewById(R.id.button1);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback runs first and dismiss follows, so the dialog is still open while
				// the callback handles "ok".
				dialogcallback.dialogdo("ok");
				dismiss();
			}
		});
	}

	public void setDialogCallback(DialogCallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setContent(String con) {
		this.content.setText(con);
	}
	public void setContent(String tit,String con) {
		this.title.setText(tit);
		this.content.setText(con);
	}
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
	 * close icon.
	 */
	public void setCancel(int cancel) {
		this.cancel.setVisibility(cancel);
	}
	public void show() {
		dialog.show();
	}

	/**
	 * hide keeps the dialog so show can bring it back, while dismiss removes it.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
