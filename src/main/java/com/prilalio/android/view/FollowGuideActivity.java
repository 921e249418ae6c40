/*
 * Plays an animated guide that slides two ViewFlippers in step and shows a caption with a small
 * circle for each page. onResume builds everything afresh: a one-thread scheduler sends message 1
 * every 3 seconds to flip both flippers. Each time the circle flipper's slide-in ends, its
 * listener shows the next caption and posts message 2 two seconds later to fade the caption and
 * circle out. handleMessage makes all view changes on the UI thread, and onPause cancels the timer
 * and shuts the scheduler down, so each resume starts a new one.
 */
package com.prilalio.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.AppEventsLogger;
import com.prilalio.android.R;
import com.prilalio.android.constant.Config;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FollowGuideActivity extends MenuActivity implements Handler.Callback {

    private Animation slideOut;
    private Animation slideIn33;
    private Animation slideOut33;
    private ViewFlipper imageFliper;
    private ViewFlipper circleFliper;
    private Handler handler;
    private ScheduledExecutorService scheduler;
    private Animation slideIn;
    private ScheduledFuture<?> flipTimer;
    private ImageView smallCircle;
    private TextView popUpText;
    private Animation fadeIn;
    private Animation fadeOut;
    /**
     * Index into list_follow_guide_text of the caption to show next; it wraps to 0 past the end.
     */
    private int index;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_followguide_layout);
    }
    
    @Override
    protected void onResume() {
        AppEventsLogger.activateApp(this, Config.get().getFBAdTrackId());

        index = 0;
        circleFliper = (ViewFlipper)findViewById(R.id.follow_guide_anim_view);
        imageFliper = (ViewFlipper)findViewById(R.id.follow_guide_anim_image);
        smallCircle = (ImageView)findViewById(R.id.anim_small_circle);
        popUpText = (TextView)findViewById(R.id.anim_popup_text);
        smallCircle.setVisibility(View.INVISIBLE);
        popUpText.setVisibility(View.INVISIBLE);
        
        slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_fliper_in);
        slideIn33 = AnimationUtils.loadAnimation(this, R.anim.slide_fliper_in_three);
        slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_fliper_out_full);
        slideOut33 = AnimationUtils.loadAnimation(this, R.anim.slide_fliper_out_three);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        
        circleFliper.setInAnimation(slideIn33);
        circleFliper.setOutAnimation(slideOut33);
        imageFliper.setInAnimation(slideIn);
        imageFliper.setOutAnimation(slideOut);
        handler = new Handler(this);
        // The scheduler thread only sends a message; the flips themselves happen in handleMessage
        // on the UI thread.
        scheduler = Executors.newScheduledThreadPool(1);
        // flip to the next guide page every 3 seconds
        flipTimer = scheduler.scheduleAtFixedRate(
            new Runnable() {
                public void run() 
                { 
                    handler.sendEmptyMessage(1);
                }
            }, 3, 3, TimeUnit.SECONDS
        );
        // The first page appears without a slide-in, so its caption is shown here directly and not
        // by the listener.
        imageFliper.setDisplayedChild(0);
        circleFliper.setDisplayedChild(0);
        popUpText.setText(getResources().getStringArray(R.array.list_follow_guide_text)[index]);
        popUpText.setVisibility(View.VISIBLE);
        popUpText.startAnimation(fadeIn);
        smallCircle.setVisibility(View.VISIBLE);
        smallCircle.startAnimation(fadeIn);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 2000);
        index++;
        slideIn33.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Wrap-around example with three captions: index 0 shows at resume, 1 and 2 show
                // after the next two slide-ins, and then 3 resets to 0.
                if (index >= getResources().getStringArray(R.array.list_follow_guide_text).length) {
                    index = 0;
                }
                popUpText.setText(getResources().getStringArray(R.array.list_follow_guide_text)[index]);
                popUpText.setVisibility(View.VISIBLE);
                popUpText.startAnimation(fadeIn);
                smallCircle.setVisibility(View.VISIBLE);
                smallCircle.startAnimation(fadeIn);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(2);
                    }
                }, 2000);
                index++;
            }
        });
        super.onResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 advances both flippers together, which runs slideIn33 and so the caption
        // listener. What 2 fades the circle and caption out, and setting them INVISIBLE keeps them
        // hidden after the animation ends.
        if (msg.what == 1) {
            circleFliper.showNext();
            imageFliper.showNext();
        }
        if (msg.what == 2) {
            smallCircle.startAnimation(fadeOut);
            smallCircle.setVisibility(View.INVISIBLE);
            popUpText.startAnimation(fadeOut);
            popUpText.setVisibility(View.INVISIBLE);
        }
        return false;
    }
    
    @Override
    protected void onPause() {
        // cancel(true) interrupts a tick that is running, and shutdown stops the scheduler's
        // thread; onResume creates both again.
        flipTimer.cancel(true);
        scheduler.shutdown();
        super.onPause();
    }

}
