/*
 * Checks the password typed into an ApplockVerifyBox when its confirm control is clicked. If
 * lockManager.verifyPassword accepts it, the box finishes with RESULT_OK. Otherwise the field is
 * cleared and the verify_failed message is shown through the box's single reused toast.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import mobi.espier.launcher6.R;

class VerifyClickListener implements View.OnClickListener {
    final ApplockVerifyBox box;
    VerifyClickListener(ApplockVerifyBox box) {
        this.box = box;
    }
    
    @Override
    public void onClick(View v) {
        // check if password is correct
        if(box.passwordInput != null) {
            String password = box.passwordInput.getText().toString();
            
            if(password != null && box.lockManager.verifyPassword(password)) {
                // The intent that started the box is returned as the result data, so the caller
                // gets its own extras back.
                Intent intent = box.getIntent();
                
                box.setResult(Activity.RESULT_OK, intent);
                box.finish();
            } else {
                // Clearing the field lets the next attempt start empty.
                box.passwordInput.setText("");
                Resources res = box.getResources();
                String message = res.getString(R.string.verify_failed);
                box.toast.setText(message);
                box.toast.cancel();
                box.toast.show();
            }
        }
    }
}
