/*
 * Tests the help screen opened from the Me tab. The quick-start player walks through six bundled
 * clips, one completion at a time, and ends on the record tab, while the demo player plays a video
 * whose URL comes from the test server. Completions are simulated by calling the completion
 * listener held by the video view's shadow.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class HelpTest extends MeBase {

    private HelpActivity openHelp(MainActivity main) {
        tab(main, R.id.main_navigation_me, MeFragment.class);
        click(main, R.id.tvHelp);
        return opened(HelpActivity.class);
    }

    /**
     * Both tests need a signed-in account with one baby before the main screen is shown.
     */
    private MainActivity startMain() throws Exception {
        account("13800000031");
        addBaby("Mia");
        return launchMain();
    }

    @Test
    public void quickStartPlaysClipsStepByStepThenOpensRecordTab() throws Exception {
        MainActivity main = startMain();
        HelpActivity help = openHelp(main);
        click(help, R.id.nfiFastMater);
        HelpVideoPlayActivity play = opened(HelpVideoPlayActivity.class);
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vvMain));
        TextView next = play.findViewById(R.id.tvEnjoySoon);
        int[] clips = {R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6};
        for (int i = 0; i < clips.length; i++) {
            // Each clip is played from the app package's raw resources and addressed by its
            // resource id.
            assertEquals("android.resource://" + app.getPackageName() + "/" + clips[i], video.getVideoURIString());
            if (i > 0) {
                // From the second clip on, the next button stays hidden until the clip completes.
                assertEquals(View.GONE, next.getVisibility());
            }
            video.getOnCompletionListener().onCompletion(null);
            // After completion the button reads "next step" for clips 1 to 5 and "start use" for
            // the sixth. Tapping it loads the next clip or, after the last one, closes both the
            // player and help.
            assertEquals(text(i < clips.length - 1 ? R.string.next_step : R.string.start_use), next.getText().toString());
            click(next);
        }
        assertTrue(play.isFinishing());
        assertTrue(help.isFinishing());
        // The final tap leaves the main pager on page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void demoVideoPlaysTheServersUrl() throws Exception {
        MainActivity main = startMain();
        allowCameraAndPictures();
        HelpActivity help = openHelp(main);
        click(help, R.id.nfiVideoDemo);
        HelpDemoVideoPlayActivity play = opened(HelpDemoVideoPlayActivity.class);
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vvMain));
        // The path is set only after the server answers, so the test waits for it. It must be the
        // file served by the local test server.
        waitFor(() -> video.getVideoPath() != null);
        assertEquals("http://localhost:" + server.port() + "/files/help-demo.mp4", video.getVideoPath());
        // A single completion ends the demo and closes its screen.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(play.isFinishing());
    }
}
