/*
 * Drives the About screen: it checks the shown version, taps the version row while a listener
 * placed on the upgrade library's static hook records every callback, and then taps the privacy
 * and terms rows and reads the URL each WebViewActivity was started with.
 */
package com.torvolin.smartfeeder.me;

import static org.junit.Assert.assertEquals;

import com.torvolin.smartfeeder.AppTest;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.WebViewActivity;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AboutTest extends AppTest {

    @Test
    public void aboutShowsVersionChecksUpgradeAndOpensPrivacyAndTerms() {
        AboutActivity about = launch(AboutActivity.class);
        assertEquals("1.0.1", ((NormalFormItem) about.findViewById(R.id.nfiVersion)).getValue());

        List<Boolean> manualChecks = new ArrayList<>();
        // The listener is set before the tap so every callback the check triggers is captured.
        // Each callback appends its flag, so the list also counts the callbacks.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            public void onUpgradeFailed(boolean manual) { manualChecks.add(manual); }
            public void onUpgradeSuccess(boolean manual) { manualChecks.add(manual); }
            public void onUpgradeNoVersion(boolean manual) { manualChecks.add(manual); }
            public void onUpgrading(boolean manual) { manualChecks.add(manual); }
            public void onDownloadCompleted(boolean manual) { manualChecks.add(manual); }
        };
        click(about, R.id.nfiVersion);
        // Exactly one callback, flagged as manual, shows that the version tap started a
        // user-requested check.
        assertEquals(Arrays.asList(true), manualChecks);

        click(about, R.id.nfiPrivacy);
        WebViewActivity privacy = opened(WebViewActivity.class);
        assertEquals("http://api.vendor-site.example:8086/privacy.html", privacy.getIntent().getStringExtra("extra_url"));
        // Each tap starts a new WebViewActivity, and opened takes the next one started, so this
        // lookup sees the terms page rather than the privacy page.
        click(about, R.id.nfiAgreement);
        assertEquals("http://api.vendor-site.example:8086/terms.html",
                opened(WebViewActivity.class).getIntent().getStringExtra("extra_url"));
    }
}
