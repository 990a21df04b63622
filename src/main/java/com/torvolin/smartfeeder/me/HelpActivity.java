/*
 * Help menu with two rows, each opening a video screen. One row leads to the step-by-step bundled
 * tutorial in HelpVideoPlayActivity, the other to the server-listed demo video in
 * HelpDemoVideoPlayActivity.
 */
package com.torvolin.smartfeeder.me;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.NormalFormItem;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private NormalFormItem nfiFastMater;
    private NormalFormItem nfiVideoDemo;

    @Override
    public int getContentView() {
        return R.layout.activity_help;
    }

    @Override
    public void initView() {
        setToolbarTitle(ResourceUtils.getString(R.string.me_help_title));
        nfiFastMater = findViewById(R.id.nfiFastMater);
        nfiVideoDemo = findViewById(R.id.nfiVideoDemo);
        nfiFastMater.setOnClickListener(this);
        nfiVideoDemo.setOnClickListener(this);
    }

    /**
     * Nothing to load; the menu content comes entirely from the layout.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Both targets are started without extras. HelpVideoPlayActivity closes this menu itself
        // after its last clip.
        if (v == nfiFastMater) {
            ActivityUtils.startActivity(HelpVideoPlayActivity.class);
        } else if (v == nfiVideoDemo) {
            ActivityUtils.startActivity(HelpDemoVideoPlayActivity.class);
        }
    }
}
