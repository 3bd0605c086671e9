/*
 * Shows a date and time picker in a DialogFragment and reports the result to a listener. The
 * Builder gathers the fragment manager, listener and initial date, and build copies them into a
 * picker. Each show() creates a fresh PickerDialogFragment, hands it the listener and a start
 * date, and shows it under one fixed tag. The fragment fills a DatePicker and a 24-hour TimePicker
 * from that date and reads them back when the positive button is pressed.
 */
package cn.peltetia.aresbook.custom.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import cn.peltetia.aresbook.R;

/**
 * Date and time picker dialog. Build it with
 * new SlideDateTimePicker.Builder(fragmentManager).setListener(l).setInitialDate(d).build(),
 * then show(). 确定 reports the picked date and time (seconds 0) to
 * SlideDateTimeListener.onDateTimeSet; 取消, the back key or a tap outside report
 * onDateTimeCancel.
 */
public class SlideDateTimePicker {
	private static final String TAG = "slideDateTimePicker";

	private final FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;

	private SlideDateTimePicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void show() {
		PickerDialogFragment fragment = new PickerDialogFragment();
		fragment.listener = mListener;
		// With no initial date the current time is taken anew on each show(), so two shows of one
		// picker can start at different times.
		fragment.initialDate = mInitialDate != null ? mInitialDate : new Date();
		fragment.show(mFragmentManager, TAG);
	}

	public static class Builder {
		private final FragmentManager fm;
		private SlideDateTimeListener listener;
		private Date initialDate;

		public Builder(FragmentManager fm) {
			this.fm = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public SlideDateTimePicker build() {
			SlideDateTimePicker picker = new SlideDateTimePicker(fm);
			picker.mListener = listener;
			picker.mInitialDate = initialDate;
			return picker;
		}
	}

	/**
	 * The dialog itself. The listener and date live in the instance only; a picker recreated by
	 * the system after a configuration change starts at the current time and reports to no one.
	 */
	public static class PickerDialogFragment extends DialogFragment {
		SlideDateTimeListener listener;
		Date initialDate;
		private DatePicker datePicker;
		private TimePicker timePicker;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_slide_date_time, null);
			datePicker = (DatePicker) view.findViewById(R.id.slideDatePicker);
			timePicker = (TimePicker) view.findViewById(R.id.slideTimePicker);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(initialDate != null ? initialDate : new Date());
			// Calendar.MONTH is zero-based, which is what DatePicker.init expects, so no offset is
			// needed.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			return new AlertDialog.Builder(getActivity())
					.setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing focus ends any edit still in progress in the pickers'
							// fields before their values are read.
							datePicker.clearFocus();
							timePicker.clearFocus();
							Calendar picked = Calendar.getInstance();
							// clear() drops every field, milliseconds included, so with seconds
							// set to 0 the result lies exactly on the minute; hour 14 and minute 5
							// give 14:05:00.000 on the picked day.
							picked.clear();
							picked.set(datePicker.getYear(), datePicker.getMonth(),
									datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
									timePicker.getCurrentMinute(), 0);
							if (listener != null) {
								listener.onDateTimeSet(picked.getTime());
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onDateTimeCancel();
							}
						}
					})
					.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// A button click dismisses the dialog without cancelling it, so this cancel report
			// does not double the negative button's.
			super.onCancel(dialog);
			if (listener != null) {
				listener.onDateTimeCancel();
			}
		}
	}
}
