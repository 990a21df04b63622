/*
 * Shows the app's version and offers an upgrade check plus two web pages, the privacy statement
 * and the user agreement, each opened in WebViewActivity.
 */
package com.torvolin.smartfeeder.me;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.WebViewActivity;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;
import com.tencent.bugly.beta.Beta;

/**
 * 关于Activity
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private NormalFormItem nfiVersion;
    private NormalFormItem nfiPrivacy;
    private NormalFormItem nfiAgreement;

    @Override
    public int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.setting_about));
        nfiVersion = findViewById(R.id.nfiVersion);
        nfiPrivacy = findViewById(R.id.nfiPrivacy);
        nfiAgreement = findViewById(R.id.nfiAgreement);
        nfiVersion.setOnClickListener(this);
        nfiPrivacy.setOnClickListener(this);
        nfiAgreement.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // An upgrade check with both flags false runs every time the screen opens; tapping the
        // version row uses the no-argument form instead.
        Beta.checkUpgrade(false, false);
        // Version name and code joined with a dot, e.g. name 2.1 and code 7 give 2.1.7.
        nfiVersion.setValue(AppUtils.getAppVersionName() + "." + AppUtils.getAppVersionCode());
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by reference against the three stored items; a click from any other
        // view does nothing.
        if (v == nfiVersion) {
            Beta.checkUpgrade();
        } else if (v == nfiPrivacy) {
            WebViewActivity.gotoWeb(ResourceUtils.getString(R.string.user_privacy_statement_title),
                    "http://api.vendor-site.example:8086/privacy.html",
                    this);
        } else if (v == nfiAgreement) {
            WebViewActivity.gotoWeb(ResourceUtils.getString(R.string.user_agreement_titile),
                    "http://api.vendor-site.example:8086/terms.html",
                    this);
        }
    }
}
