/*
 * Checks which tutorial a recipe list opens at a given app launch. Each test moves the launch
 * counter in RatingHelper forward, builds RecipeListActivity and reads the activity it started. A
 * tutorial, once closed, is recorded as seen in the default shared preferences and is not started
 * again at the same launch.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import grill.rezepte.bbq.R;
import ixnevel.rezepte.dialogs.RatingHelper;
import ixnevel.rezepte.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Counts launches up to n, opens a recipe list and returns the screen it started, or null. */
    private Intent listAtLaunch(int n) {
        // The count only moves up, so a second call with the same n builds the list again at the
        // same launch without counting another one.
        while (RatingHelper.getLaunchCount(app) < n) {
            RatingHelper.countLaunch(app);
        }
        RecipeListActivity a = Robolectric.buildActivity(RecipeListActivity.class, new Intent()).setup().get();
        return shadowOf(a).getNextStartedActivity();
    }

    private boolean seen(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    @Test
    public void navigateTutorialUntilClosed() {
        Intent shown = listAtLaunch(3);
        assertEquals(TutorialNavigateRightDown.class.getName(), shown.getComponent().getClassName());
        TutorialNavigateRightDown t = Robolectric.buildActivity(TutorialNavigateRightDown.class, shown).setup().get();
        t.findViewById(R.id.buttonClose).performClick();
        assertTrue(t.isFinishing());
        assertTrue(seen("tutorial.navigate.right.down"));
        // Still launch 3: with the flag now set, the list starts no tutorial.
        assertNull(listAtLaunch(3));
    }

    @Test
    public void fastAccessTutorialFromLaunchFive() {
        // launch 4: the navigate tutorial is marked seen without showing, fast access is not due
        assertNull(listAtLaunch(4));
        assertTrue(seen("tutorial.navigate.right.down"));

        AppUtils.setAdsEnabled(app, false);
        // With ads disabled no tutorial is started, and the fast access tutorial is not marked
        // seen, since the next call at the same launch still shows it.
        assertNull(listAtLaunch(5));
        AppUtils.setAdsEnabled(app, true);

        Intent shown = listAtLaunch(5);
        assertEquals(TutorialFastAccessList.class.getName(), shown.getComponent().getClassName());
        TutorialFastAccessList t = Robolectric.buildActivity(TutorialFastAccessList.class, shown).setup().get();
        // The back key, like the close button in the other test, finishes the tutorial and sets
        // its flag.
        t.onBackPressed();
        assertTrue(t.isFinishing());
        assertTrue(seen("tutorial.fast.access.list"));
        assertNull(listAtLaunch(5));
    }
}
