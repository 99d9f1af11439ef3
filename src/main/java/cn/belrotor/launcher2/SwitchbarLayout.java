/*
 * Runs a row of six quick-setting icons, each reading and changing one system setting:
 * auto-rotate, Wi-Fi, Bluetooth, mobile data, screen brightness and ringer sound. After the
 * layout's children exist, initViews binds the icons by id, makes this view their click listener
 * and paints each one from the current setting; onClick then routes a tap by view id to the
 * matching toggle. Wi-Fi and Bluetooth icons are also repainted from callbacks of shared receiver
 * and controller objects, which this view joins in the constructor and on attach and leaves on
 * detach. The other icons are repainted right after their own toggle. Brightness changes also
 * alter the hosting window, so the context must be an Activity.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belrotor.launcher2.util.BluetoothController;
import cn.belrotor.launcher2.util.BluetoothStateListener;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.MobileDataController;
import cn.belrotor.launcher2.util.PlatformUtils;
import cn.belrotor.launcher2.util.RingerModeHelper;
import cn.belrotor.launcher2.util.WifiController;
import cn.belrotor.launcher2.util.WifiStateListener;
import cn.belrotor.launcher2.util.WifiStatusReceiver;

import mobi.espier.launcher6.R;

/**
 * IOS风格,多任务栏切换条.
 * 
 */
public class SwitchbarLayout extends RelativeLayout implements OnClickListener, WifiStateListener,
		BluetoothStateListener {

	/**
	 * Slots 0 to 5 match switch_bar_iv_1 to switch_bar_iv_6: rotation, Wi-Fi, Bluetooth, mobile
	 * data, brightness, sound. They stay null until initViews runs, which is why the Wi-Fi and
	 * Bluetooth callbacks check for null.
	 */
	private ImageView[] switchIcons = new ImageView[6];

	private Context context;
	private WifiController wifiHelper;
	private BluetoothController bluetoothHelper;
	private MobileDataController mobileData;

	public SwitchbarLayout(Context context) {
		this(context, null);
	}

	public SwitchbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Listeners are registered before any icon exists; a state callback that arrives before
	 * initViews finds a null slot and is dropped.
	 */
	public SwitchbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		wifiHelper = new WifiController(this.context);
		WifiStatusReceiver.getInstance().addListener(this);
		WifiStatusReceiver.getInstance().register(this.context);

		bluetoothHelper = BluetoothController.getInstance(PlatformUtils.getPlatformType(this.context));
		bluetoothHelper.setListener(this);

		mobileData = new MobileDataController(this.context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Taken up again when the view comes back after a detach.
		WifiStatusReceiver.getInstance().addListener(this);
		bluetoothHelper.setListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The singletons outlive the view and its activity: they let go of it as it goes away.
		WifiStatusReceiver.getInstance().removeListener(this);
		bluetoothHelper.setListener(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Must run after the children are inflated, because findViewById here returns null before
	 * that; each update call reads the live setting rather than a cached one.
	 */
	public void initViews() {
		switchIcons[0] = (ImageView) findViewById(R.id.switch_bar_iv_1);
		switchIcons[1] = (ImageView) findViewById(R.id.switch_bar_iv_2);
		switchIcons[2] = (ImageView) findViewById(R.id.switch_bar_iv_3);
		switchIcons[3] = (ImageView) findViewById(R.id.switch_bar_iv_4);
		switchIcons[4] = (ImageView) findViewById(R.id.switch_bar_iv_5);
		switchIcons[5] = (ImageView) findViewById(R.id.switch_bar_iv_6);

		switchIcons[0].setOnClickListener(this);
		switchIcons[1].setOnClickListener(this);
		switchIcons[2].setOnClickListener(this);
		switchIcons[3].setOnClickListener(this);
		switchIcons[4].setOnClickListener(this);
		switchIcons[5].setOnClickListener(this);

		updateRotationIcon();
		updateWifiIcon();
		initBluetoothIcon();
		updateGprsIcon();
		updateBrightnessIcon();
		updateSoundIcon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_bar_iv_1:
			toggleRotation();
			break;
		case R.id.switch_bar_iv_2:
			toggleWifi();
			break;
		case R.id.switch_bar_iv_3:
			toggleBluetooth();
			break;
		case R.id.switch_bar_iv_4:
			toggleGprs();
			break;
		case R.id.switch_bar_iv_5:
			onBrightnessClick();
			break;
		case R.id.switch_bar_iv_6:
			onSoundClick();
			break;
		default:
			break;
		}
	}

	private void updateRotationIcon() {
		if (isAutoRotateOn()) {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_enabled);
		} else {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_locked);
		}
	}

	/**
	 * A missing ACCELEROMETER_ROTATION value reads as 0, so the icon shows the locked state.
	 */
	private boolean isAutoRotateOn() {
		return (android.provider.Settings.System.getInt(getContext()
				.getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
	}

	/**
	 * The icon is set from the state read before the write, so it matches the new value without
	 * reading the setting again.
	 */
	public void toggleRotation() {
		if (!isAutoRotateOn()) {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_enabled);
			android.provider.Settings.System.putInt(getContext()
					.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_locked);
			android.provider.Settings.System.putInt(getContext()
					.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	/** 更新WIFI图标 */
	private void updateWifiIcon() {
		// Enabled wins over enabling; every other Wi-Fi state, such as disabling or unknown, shows
		// the disabled icon.
		if (wifiHelper.isEnabled()) {
			switchIcons[1].setImageResource(R.drawable.wifi_enabled);
		} else if (wifiHelper.isEnabling()) {
			switchIcons[1].setImageResource(R.drawable.wifi_enabling);
		} else {
			switchIcons[1].setImageResource(R.drawable.wifi_disabled);
		}
	}

	/** 打开/关闭WIFI */
	private void toggleWifi() {
		// The icon is not touched here; it follows through onWifiStateChanged once the receiver
		// reports the new state.
		if (!wifiHelper.isEnabled())
			wifiHelper.enable();
		else
			wifiHelper.disable();
	}

	/**
	 * WIFI State 更新回调
	 * 
	 * @param state
	 */
	@Override
	public void onWifiStateChanged(int state) {
		if (switchIcons[1] != null) {
			// DISABLING and UNKNOWN fall to the default branch and leave the previous icon in
			// place.
			switch (state) {
			case WifiManager.WIFI_STATE_DISABLED:
				switchIcons[1].setImageResource(R.drawable.wifi_disabled);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				switchIcons[1].setImageResource(R.drawable.wifi_enabling);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				switchIcons[1].setImageResource(R.drawable.wifi_enabled);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Connection changes do not affect any icon, so this callback does nothing.
	 */
	@Override
	public void onDataStateChanged(boolean wifiConnected) {
	}

	/**
	 * A device with no Bluetooth adapter always shows the off icon.
	 */
	private void initBluetoothIcon() {
		int imageId = R.drawable.bluetooth_off;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (bluetoothHelper.isEnabled(adapter)) {
				imageId = R.drawable.bluetooth_on;
			}
			switchIcons[2].setImageResource(imageId);
		} else {
			switchIcons[2].setImageResource(R.drawable.bluetooth_off);
		}
	}
	
	private void updateBluetoothIcon(int state) {
		if (switchIcons[2] != null) {
			// Turning on and turning off share one transitional icon; any other state value leaves
			// the icon as it was.
			switch (state) {
				case BluetoothAdapter.STATE_OFF:
					switchIcons[2].setImageResource(R.drawable.bluetooth_off);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
				case BluetoothAdapter.STATE_TURNING_ON:
					switchIcons[2].setImageResource(R.drawable.bluetooth_ing);
					break;
				case BluetoothAdapter.STATE_ON:
					switchIcons[2].setImageResource(R.drawable.bluetooth_on);
					break;
			}
		}
	}

	/**
	 * Bluetooth State 更新回调
	 * 
	 * @param state
	 */
	@Override
	public void onBluetoothStateChanged(int state) {
		updateBluetoothIcon(state);
	}

	/** 打开/关闭蓝牙 */
	public void toggleBluetooth() {
		// The final icon is set at once, before the adapter has switched; later state callbacks
		// can overwrite it with the transitional icon and then the settled one. With no adapter,
		// the tap does nothing.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (bluetoothHelper.isEnabled(adapter)) {
				bluetoothHelper.disable(adapter);
				switchIcons[2].setImageResource(R.drawable.bluetooth_off);
			} else {
				bluetoothHelper.enable(adapter);
				switchIcons[2].setImageResource(R.drawable.bluetooth_on);
			}
		}
	}

	protected void updateGprsIcon() {
		if (mobileData.isMobileDataEnabled()) {
			switchIcons[3].setImageResource(R.drawable.gprs_on);
		} else {
			switchIcons[3].setImageResource(R.drawable.gprs_off);
		}
	}

	/**
	 * The 400 ms sleep blocks the calling thread, the UI thread when reached from onClick, so that
	 * the re-read in updateGprsIcon sees the new value; if interrupted, the icon is read at once
	 * and may still show the old state.
	 */
	public void toggleGprs() {
		if (mobileData.isMobileDataEnabled()) {
			mobileData.disableMobileData();
		} else {
			mobileData.enableMobileData();
		}
		// here one must wait some time
		try {

			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		updateGprsIcon();
	}

	/**
	 * Bands: automatic mode shows the auto icon whatever the level; manual 36 to 199 is high, 200
	 * and above is highest, 35 and below is low. For example manual 80 shows high and manual 35
	 * shows low. If the settings cannot be read, the fallbacks (manual, level 100) show high.
	 */
	private void updateBrightnessIcon() {
		Context ctx = getContext();
		boolean automatic = isAutoBrightness(ctx);
		int brightness = getBrightness(ctx);
		if (automatic) {
			switchIcons[4].setImageResource(R.drawable.brightness_auto);
		} else if (brightness > 35 && brightness < 200) {
			switchIcons[4].setImageResource(R.drawable.brightness_high);
		} else if (brightness >= 200) {
			switchIcons[4].setImageResource(R.drawable.brightness_highest);
		} else {
			switchIcons[4].setImageResource(R.drawable.brightness_low);
		}
	}

	public void onBrightnessClick() {
		toggleBrightness();
		updateBrightnessIcon();
	}

	// 依次切换手动低－中－高－自动
	private void toggleBrightness() {
		Context ctx = getContext();
		try {
			// Cycle, traced: automatic becomes manual 35; manual below 80 (e.g. 35) becomes 80;
			// manual 80 to 199 becomes 200; manual 200 or more becomes automatic with the stored
			// level left as it was. If either setting is missing, the exception is swallowed and
			// nothing changes.
			int newMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			int newBrightness = 35;
			ContentResolver resolver = ctx.getContentResolver();
			int oldBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
			int mode = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				newMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				newBrightness = 35;
			} else if (oldBrightness < 80) {
				newMode = mode;
				newBrightness = 80;
			} else if (oldBrightness < 200) {
				newMode = mode;
				newBrightness = 200;
			} else {
				newMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			}
			Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE, newMode);
			if (newMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS, newBrightness);
				WindowManager.LayoutParams lp = ((Activity) ctx)
						.getWindow().getAttributes();
				// The window override takes effect at once for this activity, scaled from 0-255 to
				// 0-1; for example 80 gives about 0.31 and 200 about 0.78.
				lp.screenBrightness = Float.valueOf((float) newBrightness) * (1f / 255f);
				((Activity) ctx).getWindow().setAttributes(lp);
			} else {
				WindowManager.LayoutParams lp = ((Activity) ctx)
						.getWindow().getAttributes();
				// A negative value removes the window override, so the window follows the system
				// brightness again.
				lp.screenBrightness = -1;
				((Activity) ctx).getWindow().setAttributes(lp);
			}
		} catch (SettingNotFoundException snfe) {

		}
	}

	/**
	 * Falls back to 100 on any read failure, which the icon logic places in the high band.
	 */
	private int getBrightness(Context ctx) {
		try {
			return Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			return 100;
		}
	}

	private boolean isAutoBrightness(Context ctx) {
		try {
			return Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			return false;
		}
	}

	public void onSoundClick() {
		Logger.log("event", "power_switch: sound"); //$NON-NLS-1$ //$NON-NLS-2$
		// Silent or vibrate turns sound on, normal turns it off; which quiet mode results is left
		// to RingerModeHelper, and the icon is then read back from the actual mode. Any other mode
		// value changes nothing.
		switch (RingerModeHelper.getRingerMode(getContext())) {
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			RingerModeHelper.setSoundEnabled(getContext(), true);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			RingerModeHelper.setSoundEnabled(getContext(), false);
			break;
		}
		updateSoundIcon();
	}

	/** 更新声音图标 */
	private void updateSoundIcon() {
		// Any ringer mode other than the three listed leaves the icon unchanged.
		switch (RingerModeHelper.getRingerMode(getContext())) {
		case AudioManager.RINGER_MODE_SILENT:
			switchIcons[5].setImageResource(R.drawable.sound_off);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			switchIcons[5].setImageResource(R.drawable.vibration);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			switchIcons[5].setImageResource(R.drawable.sound_on);
			break;
		}
	}
}
