package cn.peltetia.aresbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.peltetia.aresbook.R;

/**
 * Confirmation dialog built from dialog_close with a title, a text and the buttons 确定 and 取消.
 * The callback gets "ok" for 确定 and "cancel" for 取消 or when the dialog is cancelled with the
 * back key. Set the callback before the dialog is shown.
 */
public class CloseDialog {
	Dialog dialog;
	TextView title, content;
	Button sure, cancel;
	Context context;
	DialogCallback dialogcallback;
	public interface DialogCallback {
		public void dialogdo(String str);
	}

	public CloseDialog(Context con) {
		this.context = con;
		dialog = new Dialog(context, R.style.popuDialog);
		dialog.setContentView(R.layout.dialog_close);
		title = (TextView) dialog.findViewById(R.id.closeDialogTitle);
		content = (TextView) dialog.findViewById(R.id.closeDialogContent);
		sure = (Button) dialog.findViewById(R.id.closeDialogOk);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogcallback.dialogdo("ok");
				dialog.dismiss();
			}
		});
		cancel = (Button) dialog.findViewById(R.id.closeDialogCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				dialogcallback.dialogdo("cancel");
			}
		});
	}

	public void setDialogCallback(DialogCallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setContent(String tit, String con) {
		this.title.setText(tit);
		this.content.setText(con);
	}

	public void show() {
		dialog.show();
	}
}
