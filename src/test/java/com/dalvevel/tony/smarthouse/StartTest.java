/*
 * Checks the first launch: MainActivity opens the welcome guide for a result, the guide's last
 * page counts down from 3 and then finishes, and handing its result back makes MainActivity open
 * the login page. Each screen is printed through screen() as it appears.
 */
package com.dalvevel.tony.smarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.WelcomeGuideActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The start: the application, then the launcher; the README's start command runs this and prints each screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsWelcomeGuideThenLogin() {
        MainActivity main = launch(MainActivity.class, null);
        // Peeked rather than taken, so next(main) still returns the guide; the intent is kept to
        // deliver the guide's result later.
        ShadowActivity.IntentForResult guideIntent = shadowOf(main).peekNextStartedActivityForResult();
        Activity guide = next(main);
        assertTrue(guide instanceof WelcomeGuideActivity);
        System.out.println(screen(guide));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.WelcomGuideViewPager);
        assertTrue(pager.getAdapter().getCount() > 0);
        // Jumps to the last page, where the test expects the countdown to appear, starting at 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TextView count = (TextView) guide.findViewById(R.id.countTime);
        waitUntil("the countdown's first second", () -> count.length() > 0);
        assertEquals("3", count.getText().toString());
        waitUntil("the guide's countdown", guide::isFinishing);
        // The guide's result code goes back to MainActivity with no data, and the login page is
        // expected to open next.
        shadowOf(main).receiveResult(guideIntent.intent, shadowOf(guide).getResultCode(), null);

        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        System.out.println(screen(login));
    }
}
