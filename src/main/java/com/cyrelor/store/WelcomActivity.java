/*
 * Shows a splash image, then after about a second on a background thread opens the main screen and
 * finishes itself. Each resume starts a new delay thread and each pause interrupts it, so leaving
 * the splash before the delay ends cancels the move to the main screen.
 */
package com.cyrelor.store;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.manager.IntentFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WelcomActivity extends TitleActivity {
    /**
     * Delay in milliseconds before moving on.
     */
    int time = 1000;
    private Thread thread;
    @ViewInject(R.id.iv_start)
    private ImageView iv_start;


    @OnClick(R.id.tv_skip)
    private void onclick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.act_welcome);
        hideTitleBar();
    }

    @Override
    protected void setData() {
        super.setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onPause stops the delayed thread started here.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        thread.interrupt();
    }

    @Override
    protected void setStatusBarTint(int bottom_color) {
    }

    private void getData() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(time);
                // SystemClock.sleep ignores interrupts but keeps the interrupt flag set. A pause
                // during the wait is therefore seen here, and nothing is opened.
                if (Thread.currentThread().isInterrupted()) return;
                IntentFactory.goMainTop(context);
                finish();
            }
        });
        thread.start();
    }
}
