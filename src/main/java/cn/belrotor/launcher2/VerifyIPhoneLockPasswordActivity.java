package cn.belrotor.launcher2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.OnPasswordListener;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.LockState;

import mobi.espier.launcher6.R;

/**
 * Asks for the lock's passcode on the keypad the garden's guard shows; PasswordVerifyHandler
 * checks it and answers RESULT_OK with the starting intent (its "appIntent").
 */
public class VerifyIPhoneLockPasswordActivity extends MultiLanguageBaseActivity implements OnPasswordListener {
    LockState helper;
    IPhoneLockPasswordView passwordView;
    Toast tipToast;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garden_lock_password);
        helper = Launcher.appLock.getLockState();
        passwordView = (IPhoneLockPasswordView) findViewById(R.id.lockPassword);
        passwordView.setOnPasswordLister(this);
        tipToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        handler = new PasswordVerifyHandler(this);
    }

    @Override
    public void onPasswordEntered(String password) {
        handler.sendMessageDelayed(handler.obtainMessage(100, password), 100);
    }
}
