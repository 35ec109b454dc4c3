package com.Fenronex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zentetix.v2.othersactivities.AppSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part of launching the app. It starts the server stand-in, creates the application from the manifest,
 * launches the launcher activity, lets its timers run, follows each activity the app starts, then
 * prints the screen it ends on and saves it as target/screen.png. Run it with the README's command.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.install();
        AppHost.server();
        Activity screen = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        System.out.println("started " + screen.getClass().getName());
        for (int hop = 0; hop < 5; hop++) {
            final Activity current = screen;
            AppHost.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 8000);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println(current.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
            try {
                screen = AppHost.launch(next);
            } catch (ClassNotFoundException e) {
                System.out.println("  no such class in the build: " + e.getMessage());
                break;
            }
        }
        AppHost.waitFor(() -> false, 3000);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top: " + AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        }
        save(root, new File("target/screen.png"));
    }

    private static void save(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
