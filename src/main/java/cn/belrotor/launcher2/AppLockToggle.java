/*
 * A text view that acts as an on/off switch. It shows the text "on" or "off" with a matching left
 * drawable, and it starts unchecked in the off look.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.espier.launcher6.R;

public class AppLockToggle extends TextView {
	
	private boolean checked;
	private Drawable onDrawable, offDrawable;
	
	final CharSequence onText = "on";
	final CharSequence offText = "off";
	
	public AppLockToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		onDrawable = getResources().getDrawable(R.drawable.applock_switch_on);
		offDrawable = getResources().getDrawable(R.drawable.applock_switch_off);
		setText(offText);
		setCompoundDrawablesWithIntrinsicBounds(offDrawable, null, null, null);	
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	public void setChecked(boolean checked) {
		// Setting the current state again does nothing, so the text and drawable are not reset.
		if(checked == this.checked) {
			return;
		}
		if(checked) {
			setText(onText);
			setCompoundDrawablesWithIntrinsicBounds(onDrawable, null, null, null);
		}else {
			setText(offText);
			setCompoundDrawablesWithIntrinsicBounds(offDrawable, null, null, null);
		}
		this.checked = checked;
		// postInvalidate may be called from any thread, so a state change from a background thread
		// still redraws.
		postInvalidate();
	}

}
