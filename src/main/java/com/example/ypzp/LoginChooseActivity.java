/*
 * Shows a screen of login choices before the login form. Both login options open the same
 * LoginActivity and close this screen. The register option opens RegChooseActivity, and either
 * back control closes the screen. The hardware back key depends on the "upuser" value in the
 * "YPZP" preferences. When it is 1, a second press within two seconds exits the whole app through
 * YPZPApplication; otherwise the key only closes this screen.
 */
package com.example.ypzp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.ypzp.app.YPZPApplication;

public class LoginChooseActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backlayout;
    private RelativeLayout login_onechooselayout, login_twochooselayout;
    private RelativeLayout reglayout;
    private SharedPreferences sp;
    private Button back_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choose);
        YPZPApplication.getInstance().addActivity(LoginChooseActivity.this);
        sp = getSharedPreferences("YPZP", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        back_bt = (Button) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        backlayout = (RelativeLayout) findViewById(R.id.back);
        backlayout.setOnClickListener(this);
        login_onechooselayout = (RelativeLayout) findViewById(R.id.login_onechooselayout);
        login_onechooselayout.setOnClickListener(this);
        login_twochooselayout = (RelativeLayout) findViewById(R.id.login_twochooselayout);
        login_twochooselayout.setOnClickListener(this);

        reglayout = (RelativeLayout) findViewById(R.id.reg);
        reglayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.reg:
            intent = new Intent(LoginChooseActivity.this, RegChooseActivity.class);
            startActivity(intent);
            break;
        case R.id.login_onechooselayout:
            // Finishing here removes this screen from the back stack, so pressing back on the
            // login form does not return to it.
            intent = new Intent(LoginChooseActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.login_twochooselayout:
            intent = new Intent(LoginChooseActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.back_bt:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint, in milliseconds. Starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled, and returning true consumes it, so the default back
        // behaviour never runs for this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            int upuser = getSharedPreferences("YPZP", Context.MODE_PRIVATE).getInt("upuser", 0);
            if (upuser == 1) {
                // For example, a press at 10000 ms shows the hint and records 10000. A press at
                // 11500 gives 1500, which is within 2000, so the app exits. A press at 13000
                // instead gives 3000, which shows the hint again and resets the timer.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    YPZPApplication.getInstance().exit();
                }
            } else {
                finish();
            }

            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
