/*
 * Checks the first start of the app and each screen's layout under Robolectric. start() opens the
 * launcher activity from the package's launch intent and idles, agreement() returns the agreement
 * dialog that start shows, and agreed() reads the stored agreement flag. The three start tests go
 * through agreeing, an earlier agreement with a stored logged-in user, and refusing. They call
 * start() first and then inspect the dialog and the next activity.
 */
package com.sylario.kcqscooter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.sylario.kcqscooter.activity.GuideActivity;
import com.sylario.kcqscooter.activity.LoginActivity;
import com.sylario.kcqscooter.activity.SearchActivity;
import com.sylario.kcqscooter.dialog.ArgeementDialog;
import com.sylario.kcqscooter.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start (privacy agreement, then login or search) and every screen's layout. */
public class StartTest extends AppTestBase {

    /** The app started as the launcher starts it. */
    private GuideActivity start() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails early if the manifest's launcher is no longer GuideActivity; every test below
        // relies on that.
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = launch(GuideActivity.class, intent);
        idle();
        return guide;
    }

    private static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked, so a later dialog shown on top would fail this.
        assertTrue(dialog instanceof ArgeementDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private boolean agreed() {
        // The stored value is cast to boolean, so a flag saved under this key with another type
        // would throw here.
        return (boolean) SPUtils.get(app(), "SP_IS_ARGEEMENT", false);
    }

    @Test
    public void firstStartAgreeOpensLogin() {
        GuideActivity guide = start();
        Dialog dialog = agreement();
        tap(dialog.findViewById(R.id.dialog_argee));
        assertFalse(dialog.isShowing());
        assertTrue(agreed());
        // No activity starts at the moment of agreeing; the next screen comes only after
        // pass(1000).
        assertNull(shadowOf(app()).peekNextStartedActivity());
        pass(1000);
        assertTrue(guide.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void agreedStartWithLoggedInUserOpensSearch() {
        // phoneReady: agreed before, a stored user with isLogin
        phoneReady();
        GuideActivity guide = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the app was already agreed, the dialog may never have been created (null) or may
        // exist but be closed.
        assertTrue(dialog == null || !dialog.isShowing());
        pass(1000);
        assertTrue(guide.isFinishing());
        assertEquals("rider@example.com", app().userInfo.getUserName());
        next(SearchActivity.class);
    }

    @Test
    public void refuseClosesAndNextStartAsksAgain() {
        GuideActivity guide = start();
        Dialog dialog = agreement();
        tap(dialog.findViewById(R.id.dialog_nonuse));
        assertTrue(guide.isFinishing());
        assertFalse(agreed());
        pass(1000);
        // Refusing starts no activity, even after the same 1000 wait.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        start();
        // The flag stayed false, so a fresh start builds a new dialog rather than reshowing the
        // old one.
        assertNotSame(dialog, agreement());
    }

    /** Each activity of the manifest, with what a phone gives it, opens on its layout. */
    @Test
    public void everyActivityOpensOnItsLayout() throws Exception {
        phoneReady();
        ActivityInfo[] activities = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the count, so adding or dropping an activity in the manifest fails here until the
        // count is updated.
        assertEquals(18, activities.length);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            // Every activity gets the same extra, whether or not it reads it.
            Intent intent = new Intent(app(), type).putExtra("BUNDLE_PWD", 2);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            // Exactly one child means the layout set on the activity has a single root view.
            assertEquals(info.name, 1, content.getChildCount());
        }
    }
}
