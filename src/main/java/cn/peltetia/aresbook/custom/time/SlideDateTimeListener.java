package cn.peltetia.aresbook.custom.time;

import java.util.Date;

/**
 * A callback listener to receive date/time selection events
 */
public abstract class SlideDateTimeListener {
	/**
	 * Only onDateTimeSet must be overridden; the cancel hook is empty, so handling cancel is
	 * optional.
	 */
	public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel() {
	}
}
