package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import cn.belrotor.server.HubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): installs the sample apps, starts the HOME activity (or the one
 * -Dlauncher.activity names), prints the labels it shows and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** The server stand-in for the .example hosts runs before the app starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is up before anything in the app asks it for data.
        HubServer.start();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SampleApps.install(context);
        // With no launcher.activity property, null starts the HOME activity.
        Activity activity = SampleApps.start(context, System.getProperty("launcher.activity"));
        System.out.println("Started " + activity.getClass().getName());
        for (String line : SampleApps.labels(activity)) {
            System.out.println(line);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out by now: a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black first, so whatever the views leave transparent comes out black in the PNG.
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        // Relative to the working directory; if target/ does not exist, opening the stream throws.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
