/*
 * Stand-in for the simonvt TimePicker backport: the framework's TimePicker, reporting changes with
 * this class as the view.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
		super.setOnTimeChangedListener(listener == null ? null : new android.widget.TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
				listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
			}
		});
	}
}
