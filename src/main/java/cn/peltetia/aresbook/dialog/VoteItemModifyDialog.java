package cn.peltetia.aresbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.peltetia.aresbook.R;

/**
 * Dialog to rename or delete one poll option, built from dialog_vote_item_modify. The callback
 * gets select 0 for 删除, and select 1 with the edited name for 确定; 取消 closes it without a
 * callback.
 */
public class VoteItemModifyDialog {
	Dialog dialog;
	EditText name;
	Button delete, cancel, sure;
	Context context;
	DialogCallBack dialogcallback;
	public interface DialogCallBack {
		public void dialogdo(int select, String result);
	}

	public VoteItemModifyDialog(Context con) {
		this.context = con;
		dialog = new Dialog(context, R.style.popuDialog);
		dialog.setContentView(R.layout.dialog_vote_item_modify);
		name = (EditText) dialog.findViewById(R.id.voteItemModifyName);
		delete = (Button) dialog.findViewById(R.id.voteItemModifyDelete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogcallback.dialogdo(0, name.getText().toString());
				dialog.dismiss();
			}
		});
		cancel = (Button) dialog.findViewById(R.id.voteItemModifyCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure = (Button) dialog.findViewById(R.id.voteItemModifyOk);
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogcallback.dialogdo(1, name.getText().toString());
				dialog.dismiss();
			}
		});
	}

	public void setDialogCallback(DialogCallBack dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	/**
	 * Puts the option's current name into the edit box.
	 */
	public void setContent(String currentName) {
		name.setText(currentName);
		name.setSelection(name.getText().length());
	}

	public void show() {
		dialog.show();
	}
}
