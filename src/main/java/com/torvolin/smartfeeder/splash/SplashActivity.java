/*
 * Entry screen that chooses between three outcomes from a stored first-use flag and the saved
 * login data. On first use it fades in a three-page guide; the last page's start button fades the
 * guide out and reveals animated login and register buttons. Later launches skip the guide.
 * Without both a token and a user id they go straight to those buttons; with both they open
 * MainActivity and close the splash. onClick handles every button here, plus the links to the
 * privacy and agreement pages.
 */
package com.torvolin.smartfeeder.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.WebViewActivity;
import com.torvolin.smartfeeder.common.base.CoreBaseActivity;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.MySPUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.common.widget.PagerIndicator;
import com.torvolin.smartfeeder.main.MainActivity;
import com.torvolin.smartfeeder.usermanagement.LoginActivity;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

public class SplashActivity extends CoreBaseActivity implements View.OnClickListener {
    private ViewPager vpGuid;
    private RelativeLayout rlGuid;
    private PagerIndicator piSplash;
    private TextView tvSplashRegister;
    private TextView tvSplashLogin;
    private TextView tvAgreement;
    private TextView tvPrivacy;

    /**
     * The three parallel arrays are indexed by pager position, so they must keep the same length;
     * getCount uses the image array's length.
     */
    private int[] resGuidImages = {R.drawable.guid1, R.drawable.guid2, R.drawable.guid3};
    private String[] resGuidTitles = {
            ResourceUtils.getString(R.string.guid_text_title1),
            ResourceUtils.getString(R.string.guid_text_title2),
            ResourceUtils.getString(R.string.guid_text_title3)
    };
    private String[] resGuidContents = {
            ResourceUtils.getString(R.string.guid_text_content1),
            ResourceUtils.getString(R.string.guid_text_content2),
            ResourceUtils.getString(R.string.guid_text_content3)
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launch only brought an existing task to the front, the splash closes at once
        // instead of running its flow again on top of that task.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The order matters: views must be bound in initView before initData reads them through
        // jumpNext.
        setContentView(getContentView());
        initView();
        initData();
    }

    public int getContentView() {
        return R.layout.activity_splash;
    }

    public void initView() {
        // Views are looked up once and kept in fields; onClick compares the clicked view against
        // them by identity.
        BarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.colorBlackTrans40));
        vpGuid = findViewById(R.id.vpGuid);
        rlGuid = findViewById(R.id.rlGuid);
        piSplash = findViewById(R.id.piSplash);

        tvSplashRegister = findViewById(R.id.tvSplashRegister);
        tvSplashLogin = findViewById(R.id.tvSplashLogin);

        tvAgreement = findViewById(R.id.tvAgreement);
        tvPrivacy = findViewById(R.id.tvPrivacy);

        tvSplashRegister.setOnClickListener(this);
        tvSplashLogin.setOnClickListener(this);

        tvAgreement.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
    }

    public void initData() {
        jumpNext();
    }


    private void initGuidVp() {
        // With a limit of 3, every one of the three pages stays attached after creation, so the
        // pager does not rebuild pages while swiping.
        vpGuid.setOffscreenPageLimit(3);
        vpGuid.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return resGuidImages.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View vpGuidView = getLayoutInflater().inflate(R.layout.view_vp_guid, container, false);
                ImageView ivGuid = vpGuidView.findViewById(R.id.ivGuid);
                TextView tvGuid = vpGuidView.findViewById(R.id.tvGuid);
                TextView tvStartUse = vpGuidView.findViewById(R.id.tvStartUse);
                // Only the last page shows the start button; on other pages it is INVISIBLE, so it
                // keeps its layout space. Its click lands in onClick, which matches it by id
                // because the page views are not stored in fields.
                if (position == resGuidImages.length - 1) {
                    tvStartUse.setVisibility(View.VISIBLE);
                    tvStartUse.setOnClickListener(SplashActivity.this);
                } else {
                    tvStartUse.setVisibility(View.INVISIBLE);
                }

                ivGuid.setImageResource(resGuidImages[position]);
                // The title is drawn in the primary color at a larger size, with the content on
                // the next line in default styling.
                SpanUtils.with(tvGuid)
                        .appendLine(resGuidTitles[position])
                        .setForegroundColor(ResourceUtils.getColor(R.color.colorPrimary))
                        .setFontSize((int) ResourceUtils.getSp(R.dimen.sizeP7), true)
                        .appendLine(resGuidContents[position])
                        .create();
                container.addView(vpGuidView);
                return vpGuidView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Pages are keyed by their own root view, which is why isViewFromObject compares
                // by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        vpGuid.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page indicator is hidden on the last page, where the start button takes
                // over.
                if (position == resGuidImages.length - 1) {
                    piSplash.setVisibility(View.GONE);
                } else {
                    piSplash.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        piSplash.setUpWithViewPgaer(vpGuid);

        // The first-use flag is cleared as soon as the guide is built, not when the guide is
        // finished. A user who leaves partway through will not see the guide on the next launch.
        MySPUtils.putBoolean(MySPUtils.NAME_SYSTEM, "key_first_use", false);
    }

    private void jumpNext() {
        // The flag defaults to true when nothing is stored, so a fresh install shows the guide.
        boolean isFirstUse = MySPUtils.getBoolean(MySPUtils.NAME_SYSTEM, "key_first_use", true);
        if (isFirstUse) {
            rlGuid.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnim = AnimatorUtils.getAlphaAnim(rlGuid, 500, 0, 1);
            alphaAnim.start();
            initGuidVp();
        } else {
            final String userToken = UserData.instance.getToken();
            final String userId = UserData.instance.getUserId();
            // An empty token or an empty user id alone is enough to send the user to the login and
            // register buttons.
            if (ObjectUtils.isEmpty(userToken) || ObjectUtils.isEmpty(userId)) {
                showLoginAndRegister();
            } else {
                ActivityUtils.startActivity(MainActivity.class);
                // The splash finishes after starting MainActivity, so Back does not return to it.
                finish();
            }
        }
    }

    private void showLoginAndRegister() {
        // Each button is made visible first and then given a Y translation from 200 to 0 and an
        // alpha from 0 to 1, both decelerating. Both buttons get identical animators and start
        // together.
        tvSplashLogin.setVisibility(View.VISIBLE);
        ObjectAnimator tvSplashLoginTranslationY = AnimatorUtils.getTranslationYAnim(tvSplashLogin,
                1000, 200, 0);
        tvSplashLoginTranslationY.setInterpolator(new DecelerateInterpolator());
        tvSplashLoginTranslationY.start();

        ObjectAnimator tvSplashLoginAlpha = AnimatorUtils.getAlphaAnim(tvSplashLogin, 1000, 0, 1);
        tvSplashLoginAlpha.setInterpolator(new DecelerateInterpolator());
        tvSplashLoginAlpha.start();

        tvSplashRegister.setVisibility(View.VISIBLE);
        ObjectAnimator tvSplashRegisterTranslationY = AnimatorUtils.getTranslationYAnim(tvSplashRegister,
                1000, 200, 0);
        tvSplashRegisterTranslationY.setInterpolator(new DecelerateInterpolator());
        tvSplashRegisterTranslationY.start();

        ObjectAnimator tvSplashRegisterAlpha = AnimatorUtils.getAlphaAnim(tvSplashRegister, 1000, 0, 1);
        tvSplashRegisterAlpha.setInterpolator(new DecelerateInterpolator());
        tvSplashRegisterAlpha.start();
    }

    @Override
    public void onClick(View v) {
        if (v == tvSplashRegister) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Login and register open the same LoginActivity; the extra_jump_type value decides
            // which mode it shows.
            intent.putExtra("extra_jump_type", LoginActivity.JUMP_TYPE_REGISTER);
            ActivityUtils.startActivity(intent);
        } else if (v == tvSplashLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("extra_jump_type", LoginActivity.JUMP_TYPE_LOGIN);
            ActivityUtils.startActivity(intent);
        }

        else if (v.getId() == R.id.tvStartUse) {
            ObjectAnimator vpGuidAlphaAnim = AnimatorUtils.getAlphaAnim(vpGuid, 500, 1, 0);
            // The pager is hidden and the buttons are revealed only after the fade-out ends, so
            // the guide and the buttons never overlap while animating.
            vpGuidAlphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    vpGuid.setVisibility(View.GONE);
                    showLoginAndRegister();
                }
            });

            vpGuidAlphaAnim.start();

        } else if (v == tvPrivacy) {
            final String title = ResourceUtils.getString(R.string.user_privacy_statement_title);
            final String url = "http://api.app.example:8086/privacy.html";
            // The privacy and agreement links both open the shared WebViewActivity with a
            // localized title and a fixed page address.
            WebViewActivity.gotoWeb(title, url, SplashActivity.this);
        } else if (v == tvAgreement) {
            final String title = ResourceUtils.getString(R.string.user_agreement_titile);
            final String url = "http://api.app.example:8086/terms.html";
            WebViewActivity.gotoWeb(title, url, SplashActivity.this);
        }
    }


}
