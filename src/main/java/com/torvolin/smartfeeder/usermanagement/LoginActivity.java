/*
 * Hosts the login and register pages in a two-page pager that cannot be swiped. The start page
 * comes from the "extra_jump_type" intent extra, and EventSwitchVp flips between the pages. Back
 * exits the app from the login page and is handed to the register fragment otherwise.
 */
package com.torvolin.smartfeeder.usermanagement;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.AppUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.BaseFragment;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号密码登录和注册界面
 */

public class LoginActivity extends BaseActivity {
    // 控制 ViewPager 显示页的参数
    public static final int JUMP_TYPE_LOGIN = 1;
    /**
     * Any value other than JUMP_TYPE_LOGIN, including this one, opens the register page.
     */
    public static final int JUMP_TYPE_REGISTER = 2;

    private NoScrollViewPager vpLoginAndReg;
    private List<BaseFragment> fragments;

    @Override
    public void initView() {
        showToolbar(false);
        // Keeps the soft keyboard hidden when the window first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        vpLoginAndReg = findViewById(R.id.vpLoginAndReg);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event instanceof Events.EventSwitchVp) {
            // (current + 1) % 2 flips 0 to 1 and 1 to 0, so each event toggles the page.
            vpLoginAndReg.setCurrentItem((vpLoginAndReg.getCurrentItem() + 1) % 2);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        fragments = new ArrayList<>();
        fragments.add(new LoginFragment());
        fragments.add(new RegisterFragment());

        vpLoginAndReg.setNoScroll(true);
        // A limit of 2 keeps both pages alive while the other is shown.
        vpLoginAndReg.setOffscreenPageLimit(2);
        vpLoginAndReg.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        // When the extra is missing, the default of JUMP_TYPE_LOGIN opens the login page.
        int vpJumpType = getIntent().getIntExtra("extra_jump_type", JUMP_TYPE_LOGIN);
        if (vpJumpType == JUMP_TYPE_LOGIN) {
            vpLoginAndReg.setCurrentItem(0);
        } else {
            vpLoginAndReg.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        if (vpLoginAndReg.getCurrentItem() == 0) {
            AppUtils.exitApp();
        } else {
            // On the register page, back is delegated to that fragment's onBackPressed rather than
            // handled here.
            fragments.get(1).onBackPressed();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }
}
