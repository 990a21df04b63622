/*
 * Drives the splash screen from two starting states. On a fresh install the guide pages lead to
 * the login and register buttons. With a stored session and a baby on the server, splash finishes
 * at once and the main screen loads that baby. Both tests start from the reset state that AppTest
 * prepares, so the first test finds no stored session.
 */
package com.torvolin.smartfeeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torvolin.smartfeeder.splash.SplashActivity;

import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void firstStartShowsGuideThenLoginAndRegister() {
        // Resolving the manifest's launcher intent checks that splash is the screen a launcher tap
        // opens, not only that it can be built.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = launch(SplashActivity.class, launcher);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rlGuid).getVisibility());
        ViewPager pager = splash.findViewById(R.id.vpGuid);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        View startUse = null;
        // The loop keeps whichever laid-out page shows its start button, so it does not rely on
        // the order in which the pager holds its child views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.tvStartUse);
            if (page.getVisibility() == View.VISIBLE) {
                startUse = page;
            }
        }
        click(startUse);
        waitFor(() -> splash.findViewById(R.id.tvSplashLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvSplashRegister).getVisibility());
    }

    @Test
    public void laterStartWithStoredSessionOpensMain() throws Exception {
        // signIn leaves the session in UserData and the first-use flag off, which is what a later
        // start of splash finds.
        signIn("13800000001", "secret1");
        addBaby("Mia");
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity main = opened(MainActivity.class);
        waitFor(() -> "Mia".equals(UserAllData.instance.getCurMemberName()));
    }
}
