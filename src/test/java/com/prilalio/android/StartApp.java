package com.prilalio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilalio.android.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.prilalio.android.AppTestSupport.*;

/**
 * README's start command: runs the app in its host, Robolectric, against the API stand-in, from its
 * Application and its launcher activity, and saves a screenshot of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        startServer();
        Activity first = launch(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
        View root = first.getWindow().getDecorView();
        // Views must be measured and laid out before they draw; 480 by 800 matches the bitmap so
        // the window fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist;
        // PNG is lossless, so the quality 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
