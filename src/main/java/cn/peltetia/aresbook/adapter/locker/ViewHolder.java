package cn.peltetia.aresbook.adapter.locker;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Row of a CommonAdapter: the inflated row view (which holds this object as its tag) and its
 * child views, looked up once by id.
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;
	private final Context mContext;
	/** Adapter position of the item the row currently shows. */
	public int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mContext = context;
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row inflated from layoutId. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setEditText(int viewId, String text) {
		EditText view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	/** Drawable resource as the text view's background. */
	public ViewHolder setTextViewBackground(int viewId, int drawableId) {
		TextView view = getView(viewId);
		view.setBackgroundResource(drawableId);
		return this;
	}

	public ViewHolder setTextViewBackgroundColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public ViewHolder setViewBackgroundColor(int viewId, int color) {
		getView(viewId).setBackgroundColor(color);
		return this;
	}

	public ViewHolder setBackgroundResource(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** Loads a remote image into the image view; an empty url clears it. */
	public ViewHolder setImageUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		Picasso.with(mContext).load(TextUtils.isEmpty(url) ? null : url).into(view);
		return this;
	}

	public ViewHolder setChecked(int viewId, boolean checked) {
		Checkable view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/** visibility is View.VISIBLE, INVISIBLE or GONE. */
	public ViewHolder setVisiable(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	/** Sets the child view's own tag, read back from the view in its listeners. */
	public ViewHolder setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}

	/** Sets the child view's own tag to the id, as a Long. */
	public ViewHolder setViewTag(int viewId, long id) {
		getView(viewId).setTag(id);
		return this;
	}

	/**
	 * Timeline rows: once the text block wrapperId is laid out, the vertical line lineId is
	 * stretched from its top down to the bottom of fillId, so the line follows the height of the
	 * text.
	 */
	public ViewHolder setLayoutParams(int lineId, int wrapperId, int fillId) {
		final View line = getView(lineId);
		final View wrapper = getView(wrapperId);
		final View fill = getView(fillId);
		wrapper.post(new Runnable() {
			@Override
			public void run() {
				int[] lineAt = new int[2];
				int[] fillAt = new int[2];
				line.getLocationInWindow(lineAt);
				fill.getLocationInWindow(fillAt);
				int height = Math.max(0, fillAt[1] + fill.getHeight() - lineAt[1]);
				ViewGroup.LayoutParams params = line.getLayoutParams();
				if (params != null && params.height != height) {
					params.height = height;
					line.setLayoutParams(params);
				}
			}
		});
		return this;
	}
}
