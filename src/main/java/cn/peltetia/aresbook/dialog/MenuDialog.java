package cn.peltetia.aresbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.peltetia.aresbook.R;

/**
 * Long-press menu of the full-screen image pager, built from dialog_menu. The callback gets
 * "save" for 保存图片 and "back" for 返回; a tap outside closes the menu without a callback.
 */
public class MenuDialog {
	Dialog dialog;
	Button save, back;
	Context context;
	DialogCallBack dialogcallback;
	public interface DialogCallBack {
		public void dialogdo(String str);
	}

	public MenuDialog(Context con) {
		this.context = con;
		dialog = new Dialog(context, R.style.popuDialog);
		dialog.setContentView(R.layout.dialog_menu);
		dialog.setCanceledOnTouchOutside(true);
		save = (Button) dialog.findViewById(R.id.menuDialogSave);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialogcallback.dialogdo("save");
			}
		});
		back = (Button) dialog.findViewById(R.id.menuDialogBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialogcallback.dialogdo("back");
			}
		});
	}

	public void setDialogCallback(DialogCallBack dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void show() {
		dialog.show();
	}
}
