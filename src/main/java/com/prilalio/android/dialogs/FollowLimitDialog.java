/*
 * A small dialog that rotates the pages of a ViewFlipper, advancing on a tap and on a timer, and
 * closed by its not-now button. The timer runs on a one-thread scheduler but only sends message 1
 * to a Handler, so showNext runs on the thread that built the views. Dismissal, or the flipper
 * leaving its window, cancels the timer and shuts the scheduler down.
 */
package com.prilalio.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.prilalio.android.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FollowLimitDialog extends Dialog implements Handler.Callback {
    /**
     * Created in onCreate on the thread that builds the views, with this dialog as its callback.
     */
    private Handler handler;
    private ViewFlipper flipper;
    private Button notNowButton;

    public FollowLimitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_follow_rig_license_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setAttributes(lp);

        handler = new Handler(this);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.showNext();
            }
        });
        // One thread is enough for the single timer. It lives until shutdown in one of the
        // listeners below.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> flipTimer = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Views must not be changed from the scheduler thread, so the tick only sends a
                // message.
                handler.sendEmptyMessage(1);
            }
        }, 3, 4, TimeUnit.SECONDS);
        notNowButton = (Button) findViewById(R.id.notNowButton);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowLimitDialog.this.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // cancel(true) interrupts a tick in progress, and shutdown lets the scheduler's
                // thread end. Both calls have no effect if the detach listener already ran them.
                flipTimer.cancel(true);
                scheduler.shutdown();
            }
        });
        // An activity destroyed with the dialog open removes its window without a dismissal; the
        // timer stops then too.
        flipper.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                flipTimer.cancel(true);
                scheduler.shutdown();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the timer's message 1 flips the page.
        if (msg.what == 1) {
            flipper.showNext();
        }
        return false;
    }
}
