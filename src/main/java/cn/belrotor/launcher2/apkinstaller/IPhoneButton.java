/*
 * Button that every constructor styles the same way: a black one-pixel shadow and the
 * iphone_button background at full opacity, so instances inflated from XML look like ones built in
 * code.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import mobi.espier.launcher6.R;

public class IPhoneButton extends Button {

	public IPhoneButton(Context context) {
		super(context);
		applyStyle();
	}

	public IPhoneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public IPhoneButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}

	private void applyStyle() {

		this.setShadowLayer(1, 1, 1, Color.BLACK);
		setBackgroundResource(R.drawable.iphone_button);
		getBackground().setAlpha(255);

	}

}
