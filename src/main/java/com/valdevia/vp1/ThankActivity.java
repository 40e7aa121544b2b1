/*
 * Thank-you screen that closes itself 3 seconds after it opens, using a one-shot Timer whose task
 * hops to the UI thread. From API 16, finishAffinity also closes the activities below it in the
 * task; on older versions, only this one closes.
 */
package com.valdevia.vp1;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ThankActivity extends AppCompatActivity {
    private Timer waitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thank);


        this.initTimer();
    }



    private void initTimer() {
        this.waitTimer = new Timer();
        this.waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThankActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finishAffinity exists only from API 16, hence the version check.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ThankActivity.this.finishAffinity();
                        } else {
                            ThankActivity.this.finish();
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A screen left before the 3 seconds are up closes nothing later.
        waitTimer.cancel();
        super.onDestroy();
    }

}
