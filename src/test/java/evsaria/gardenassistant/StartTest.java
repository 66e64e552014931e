/*
 * Starts the app from its launcher and checks that it signs in as a guest and opens the first-run
 * wizard. It then prints the text the wizard's window shows and draws that window into a bitmap
 * saved as target/start-screen.png. Native graphics mode makes the drawing produce real pixels.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import evsaria.foundations.data.AuthManager;
import evsaria.gardenassistant.activities.StartupActivity;

/**
 * The start, and the README's start command: the app starts from its launcher, signs in as a guest and
 * opens the first-run wizard; prints what that first screen shows and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void startsFromLauncherAsGuestIntoTheWizard() throws Exception {
        // The intent of the first screen the launcher start leads to.
        Intent first = startApp();
        assertEquals(StartupActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(AuthManager.getInstance().getLoggedUser().isInRole("guest"));

        Activity screen = launch(StartupActivity.class, first);
        // The texts are gathered from the whole window, so the check fails if the first screen
        // shows nothing.
        String shown = shown(screen.getWindow().getDecorView());
        System.out.println("First screen (" + screen.getClass().getSimpleName() + "):\n" + shown);
        assertTrue(shown.length() > 0);

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; an unlaid view would have a zero width
        // or height here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
