package cn.belrotor.launcher2;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one AppSelectorAdapter row. */
class ViewHolder {
    CheckBox checkBox;
    TextView nameView;
    TextView packageView;
    ImageView logoView;
}
