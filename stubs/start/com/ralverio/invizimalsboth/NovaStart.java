package com.ralverio.invizimalsboth;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The start, standing in for Android's launcher: boots NovaActivity under Robolectric (create,
 * start, resume), lets the main looper run, writes a PNG of the window to target/start.png, pauses
 * and destroys the activity, and prints what reached the engine (the native stand-in logs each
 * call under the tag NovaLib). src/test/resources/robolectric.properties sets the host: SDK 35,
 * native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaStart
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(NovaStart.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        ActivityController<NovaActivity> controller = Robolectric.buildActivity(NovaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        View window = controller.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null ? "none" : shadowOf(dialog).getMessage().toString();

        controller.pause().stop().destroy();
        System.out.println("What reached the engine:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NovaLib"))
            System.out.println("  " + item.msg);
        System.out.println("Dialog shown: " + message);
        System.out.println("Window drawn to target/start.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
