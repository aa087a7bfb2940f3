/*
 * Runs the app as a Robolectric test. It starts the stub server, builds MainActivity through its
 * full lifecycle, and pumps the main looper until the category list becomes visible. It then walks
 * the view tree, printing visible texts, and draws the decor view into a bitmap that is written
 * out as a PNG. Native graphics mode is what lets the drawn bitmap contain real rendering.
 */
package ixnevel.rezepte;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import grill.rezepte.bbq.R;
import stubs.server.RecipeServer;

/**
 * The start: launches the home screen under Robolectric against the stub recipe server, prints
 * the texts it shows and saves a screenshot to target/home.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        RecipeServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View categories = activity.findViewById(R.id.categoriesRecycler);
        // Waits at most 20 seconds. If the list never becomes visible the loop still ends, and the
        // output shows whatever state was reached.
        long end = System.currentTimeMillis() + 20000;
        while (categories.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted work only when idled, so UI updates from
            // network callbacks need these calls. The sleep gives the stub server's threads time
            // to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A fixed extra wait of 100 rounds of at least 10 ms each, because image completion is not
        // observed directly.
        for (int i = 0; i < 100; i++) { // let the tile images arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Anything drawn beyond the 1080 by 1920 bitmap is cut off.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void printTexts(View view) {
        // Invisible and gone subtrees are skipped entirely, so hidden texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
