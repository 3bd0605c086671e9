/*
 * Shows a vote dialog whose options come from a list of name/id maps. Type "S" draws them as radio
 * buttons and any other type as check boxes. The order of calls is setType, then setLayout, then
 * setDialogCallback, then show. A created button's position matches its position in itemIdList, so
 * the button's index selects the item id that is reported back. Pressing vote passes resultList to
 * the callback and dismisses the dialog, while the close icon only dismisses.
 */
package cn.peltetia.aresbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.R;

import java.util.ArrayList;
import java.util.Map;

public class VoteDialog {
	Dialog dialog;
	ImageView cancel;
	Button vote;
	TextView title;
	RadioGroup radioGroup;
	LinearLayout checkbox;
	DialogCallBack dialogcallback;
	Context mContext;
	String type = "";//S单选，其他多选
	ArrayList<RadioButton> radioButtonArrayList = new ArrayList<RadioButton>();
	/**
	 * Index of the last checked radio button, or -1 before any has been checked.
	 */
	int currentPosition = -1;
	ArrayList<CheckBox> checkBoxArrayList = new ArrayList<CheckBox>();
	/**
	 * Ids passed to the callback; in single mode it is replaced with one id on every radio change.
	 */
	ArrayList<Long> resultList = new ArrayList<Long>();
	ArrayList<Long> itemIdList = new ArrayList<Long>();// itemId列表
	public interface DialogCallBack {
		public void dialogdo(int pos, ArrayList<Long> result);// 返回选中项的itemId列表
	}

	public VoteDialog(Context con) {
		this.mContext = con;
		dialog = new Dialog(mContext, R.style.popuDialog);
		dialog.setContentView(R.layout.vote_dialog);
		title = (TextView) dialog.findViewById(R.id.dialogTipsTitle);
		radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
		checkbox = (LinearLayout) dialog.findViewById(R.id.checkbox);
		cancel = (ImageView) dialog.findViewById(R.id.popuDialogCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		vote = (Button) dialog.findViewById(R.id.vote);
		vote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In single mode the radio listener has already filled resultList, so only multi
				// mode collects it here. Both modes pass 1 as the first argument.
				if (type.equals("S")) {
					dialogcallback.dialogdo(1,resultList);
				} else {
					getResult();
					dialogcallback.dialogdo(1,resultList);
				}
				dismiss();
			}
		});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton tempButton = (RadioButton) radioGroup
								.findViewById(checkedId);
						// Maps the checked button back to its position. For example, with ids [7,
						// 9, 12], checking the second radio gives position 1 and resultList [9].
						currentPosition = radioButtonArrayList
								.indexOf(tempButton);
						resultList.clear();
						resultList.add(itemIdList.get(currentPosition));
					}
				});
	}

	/**
	 * 获取结果
	 * */
	private void getResult(){
		// Adds the id of each checked box by position to whatever resultList already holds. For
		// example, boxes 0 and 2 checked with ids [7, 9, 12] add 7 and 12.
		for (int i = 0; i < checkBoxArrayList.size(); i++) {
			CheckBox checkBox = checkBoxArrayList.get(i);
			if (checkBox.isChecked()) {
				resultList.add(itemIdList.get(i));
			}
		}
	}
	public void setType(String type) {
		this.type = type;
	}

	public void setLayout(ArrayList<Map<String, Object>> data) {
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Long> idList = new ArrayList<Long>();
		// Each map needs a "name" entry, turned into text, and an "id" entry that must be a Long
		// because it is cast directly.
		for (int i = 0; i < data.size(); i++) {
			nameList.add(data.get(i).get("name").toString());
			idList.add((Long)data.get(i).get("id"));// itemId的列表
		}
		if ("S".equals(type)) {
			setRadioGroup(nameList,idList);
		} else {
			setCheckBox(nameList,idList);
		}
	}

	public void setDialogCallback(DialogCallBack dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setTitle(String con) {
		this.title.setText(con);
	}

	// 设置单选
	public void setRadioGroup(ArrayList<String> content,ArrayList<Long> ids) {
		// Keeps the caller's list itself, so its order must match the order of content.
		itemIdList = ids;
		radioGroup.setVisibility(View.VISIBLE);
		checkbox.setVisibility(View.GONE);
		for (int i = 0; i < content.size(); i++) {
			RadioButton tempButton = new RadioButton(mContext);
			tempButton.setPadding(0, 10, 10, 10);
			tempButton.setText(content.get(i));
			// Buttons accumulate across calls, and each one's index in this list is how the radio
			// listener finds its id.
			radioButtonArrayList.add(tempButton);
			radioGroup.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	// 设置多选
	public void setCheckBox(ArrayList<String> content,ArrayList<Long> ids) {
		itemIdList = ids;
		radioGroup.setVisibility(View.GONE);
		checkbox.setVisibility(View.VISIBLE);
		for (int i = 0; i < content.size(); i++) {
			CheckBox tempButton = new CheckBox(mContext);
			tempButton.setText(content.get(i));
			checkBoxArrayList.add(tempButton);
			checkbox.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
