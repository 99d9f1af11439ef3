package cn.belrotor.launcher2.ui.ios.cb;

/** Vibration on drag and delete (read by DragFeedback). */
public class TouchVibrationSwitchCb extends PrefSwitchCb {

    public TouchVibrationSwitchCb() {
        // Reads as on until the user first turns it off.
        super("touch_vibration_switch", true);
    }
}
