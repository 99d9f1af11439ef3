/*
 * A checkbox preference whose summary turns red while checked and goes back to the small text
 * appearance when unchecked. The colour is set every time the row view is bound.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mobi.espier.launcher6.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onBindView(View view) {
         super.onBindView(view);

         final boolean checkValue = isChecked();

         final Resources res = view.getResources();
         final TextView textView = (TextView) view.findViewById(android.R.id.summary);

         if (textView != null) {
             if (checkValue) { // checked: red summary
                 textView.setTextColor(res.getColor(R.color.red));
             } else {
            	 // setTextAppearance also sets the text colour, which replaces any red left from a
            	 // checked bind.
            	 textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
             }
        }
    }
}
