package cn.peltetia.aresbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a city list: A to Z, then "#" for names that do not start with a
 * letter. Touching or sliding over a letter reports it to the listener and shows it in the text
 * view given by setTextView; the text view is hidden again when the finger lifts.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };
	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_CHOSEN = 0xFF1976D2;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Index of the letter under the finger, or -1 when the bar is not touched. */
	private int choose = -1;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float singleHeight = height / (float) LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_NORMAL);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f;
			float y = getPaddingTop() + singleHeight * i
					+ (singleHeight - paint.ascent() - paint.descent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int c = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
