/*
 * Drives a first launch the way a user meets it: MainActivity starts WelcomeActivity for a result,
 * the splash's result is handed back, and MainActivity then opens YinsiActivity. Agreeing there
 * leads to a UserStat call on the backend, after which the main screen is captured. show prints
 * the visible texts of a window depth first and renders its decor view into a PNG; printTexts
 * skips every hidden subtree.
 */
package com.zaldevel.yuwen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app launched as a user launches it, hosted by Robolectric, against the
 * backend stand-in. Prints each screen that shows with its visible texts and saves it as a PNG
 * under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestCase {

    @Test
    public void launch() throws Exception {
        System.out.println("backend stand-in: http://localhost:" + backend.getPort() + "/");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult welcome = shadowOf(main).getNextStartedActivityForResult();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
        show(splash, "target/screen-1-welcome.png");
        waitFor(splash::isFinishing);
        // After the splash's result code is handed back, the test expects MainActivity to have
        // started the privacy page as its next activity.
        shadowOf(main).receiveResult(welcome.intent, shadowOf(splash).getResultCode(), null);
        Activity privacy = Robolectric.buildActivity(YinsiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        show(privacy, "target/screen-2-privacy.png");
        privacy.findViewById(R.id.btnAgree).performClick();
        // The logged UserStat call marks the end of the agree step before the main screen is
        // captured.
        waitFor(() -> backend.getLog().contains("Main/UserStat"));
        show(main, "target/screen-3-main.png");
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        printTexts(root);
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so the whole
        // hidden subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so texts print top to bottom as the layout nests
            // them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
