/*
 * Form for a typed lock password. The OK button compares the new and confirmation fields and, when
 * they match and are not empty, stores the value through the lock state and finishes with
 * RESULT_OK. Empty input and mismatches show a toast and set RESULT_CANCELED while the form stays
 * open, and the cancel button finishes with RESULT_CANCELED. One toast is reused for all messages
 * and cancelled in onStop.
 */
package cn.belrotor.launcher2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.LockState;

import mobi.espier.launcher6.R;

public class SetLockPasswordActivity extends MultiLanguageBaseActivity implements View.OnClickListener{
    
    private LockState lockManager = null;
    private Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.set_lock_password);
        
        findViewById(R.id.setlockpassword_ok).setOnClickListener(this);
        findViewById(R.id.setlockpassword_cancel).setOnClickListener(this);
        lockManager = Launcher.appLock.getLockState();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(toast != null){
            toast.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are looked up again on each click and compared with the clicked view, so a
        // view that is neither button does nothing.
        Button ok = (Button) findViewById(R.id.setlockpassword_ok);
        Button cancel = (Button) findViewById(R.id.setlockpassword_cancel);
        
        if (v.equals(ok)) {
            EditText newPasswordET = (EditText) findViewById(R.id.setlockpassword_new);
            EditText confirmPasswordET = (EditText) findViewById(R.id.setlockpassword_confirmnew);
            
            String newPassword = newPasswordET.getText().toString();
            String confirmPassword = confirmPasswordET.getText().toString();
            
            try {
                // Checked before the comparison, so two empty fields are rejected as empty rather
                // than accepted as a match.
                if(newPassword == null || newPassword.equals("")){
                    toast.setText(R.string.settings_lock_password_empty);
                    // Cancelling before show makes a repeated error replace the visible toast with
                    // the new text at once.
                    toast.cancel();
                    toast.show();
                    setResult(RESULT_CANCELED);
                    return;
                }else if (newPassword.equals(confirmPassword)) {
                    // When setPassword returns false nothing else happens: no message, no change
                    // of result, and the form stays open.
                    if (lockManager.setPassword(newPassword)) {
                        // Set success
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    toast.setText(R.string.settings_lock_password_confirm_error);
                    toast.cancel();
                    toast.show();
                    setResult(RESULT_CANCELED);
                }
                
            } catch (Exception e) {
                // An exception from storing sets RESULT_CANCELED but does not finish, so the user
                // can try again.
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
            
        } else if (v.equals(cancel)) {
            // Cancel setting the password
            setResult(RESULT_CANCELED);
            finish();
        }
        
    }
}
