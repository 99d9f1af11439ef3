/*
 * Sets a new lock password through a custom password view. An entered password is posted to a
 * PasswordHandler after a short delay, and checkPassword stores the password field through the
 * lock state. A successful store finishes with RESULT_OK and a refused one with RESULT_CANCELED.
 * The shared toast is cancelled in onStop so it does not stay on screen after the activity stops.
 */
package cn.belrotor.launcher2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.OnPasswordListener;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.LockState;

import mobi.espier.launcher6.R;

public class SetIPhoneLockPasswordActivity extends MultiLanguageBaseActivity implements OnPasswordListener{
    
    Toast toast;
    String password;
    private Handler handler;
    private LockState lockManager = null;
    TextView tipsView;
    PasswordStage stage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.set_iphone_lock_password);
        // The lock state comes from a static app lock on Launcher, so that object must exist
        // before this screen is created.
        lockManager = Launcher.appLock.getLockState();
        stage = PasswordStage.EnterPassword;
        
        tipsView = (TextView) findViewById(R.id.tips);
        lockPasswordView = (IPhoneLockPasswordView) findViewById(R.id.lockPassword);
        
        toast = Toast.makeText(this, "toast", Toast.LENGTH_SHORT);
        
        tipsView.setText(R.string.settings_lock_password_new);
        
        lockPasswordView.setClickable(true);
        lockPasswordView.setOnPasswordLister(this);
        
        initHandler();
    }
    
    private void initHandler() {
        handler = new PasswordHandler(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        toast.cancel();
    }
    
    IPhoneLockPasswordView lockPasswordView;

    
    /**
     * Reads the password field rather than a parameter, so that field must hold the value to store
     * before this runs. An exception only sets RESULT_CANCELED and leaves the screen open, unlike
     * the two normal outcomes, which both finish.
     */
    final void checkPassword() {
        try {
            if (lockManager.setPassword(password)) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onPasswordEntered(String password) {
        // handled with a short delay by the handler
        Message msg = new Message();
        // The message carries what=100 and the password as obj, and is delivered about 100 ms
        // later on the handler's thread.
        msg.what = 100;
        msg.obj = password;
        handler.sendMessageDelayed(msg, 100);
    }
}
