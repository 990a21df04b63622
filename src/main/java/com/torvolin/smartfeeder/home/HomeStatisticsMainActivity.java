/*
 * Shows a grid of statistics cards and plays a staggered entrance animation once the screen is
 * laid out. initView posts the activity itself to the root layout, so run() starts the animation
 * only after measuring. A background task then walks the root's children and hands each one to the
 * UI thread to slide in. Tapping a card opens the matching statistics screen with a record type
 * under "extra_long_data".
 */
package com.torvolin.smartfeeder.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.utils.AnimatorUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.RecordStatisticsActivity;

public class HomeStatisticsMainActivity extends BaseActivity implements Runnable {
  private final int ANIM_DURATION = 200;
  /**
   * Pause in milliseconds between starting one child's slide and the next, so the child at index 3
   * starts about 200 ms after the child at index 1.
   */
  private final int SLEEP_DURATION = 100;

  private ConstraintLayout clRoot;

  @Override
  public int getContentView() {
    return R.layout.activity_home_statistics_main;
  }

  @Override
  public void initView() {
    setToolbarTitle(ResourceUtils.getString(R.string.statistics));
    clRoot = findViewById(R.id.clRoot);

    // Posting defers run() until after the layout pass, when getLeft, getWidth, getTop and the
    // root height hold measured values instead of zero.
    clRoot.post(this);
  }

  @Override
  public void initData(Bundle savedInstanceState) {

  }

  @Override
  public void run() {
    startInAnim();
  }

  public void onCardClick(View v) {
    int id = v.getId();
    Intent intent = new Intent();
    // Each card opens the statistics page for its record type
    switch (id) {
      case R.id.cvMedicine:
        intent.setClass(this, StatisticsNoPicActivity.class);
        // Medicine and body temperature open StatisticsNoPicActivity, which reads this extra back
        // in initData; the other types open RecordStatisticsActivity.
        intent.putExtra("extra_long_data", RecordUtils.TYPE_EAT_MEDICINE);
        break;
      case R.id.cvLactation:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_LACTATION);
        break;
      case R.id.cvSideDish:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_SIDE_DISH);
        break;
      case R.id.cvSleep:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_SLEEP);
        break;
      case R.id.cvShit:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_SHIT);
        break;
      case R.id.cvGrowUp:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_GROW_UP);
        break;
      case R.id.cvCry:
        intent.setClass(this, RecordStatisticsActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_CRY);
        break;
      case R.id.cvTemp:
        intent.setClass(this, StatisticsNoPicActivity.class);
        intent.putExtra("extra_long_data", RecordUtils.TYPE_BODY_TEMP);
        break;
    }
    // An id matching no case leaves the intent without a target class; any exception from the
    // launch is only printed.
    try {
      ActivityUtils.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void startInAnim() {
    // Reveal the children one after another, skipping the first one
    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<View>() {
      @Override
      public View doInBackground() throws Throwable {
        // The loop runs on an IO thread so Thread.sleep does not freeze the screen, while the view
        // changes are posted to the UI thread.
        for (int i = 1; i < clRoot.getChildCount(); i++) {
          View child = clRoot.getChildAt(i);

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              child.setVisibility(View.VISIBLE);
              // The offsets place the child just past the root's left edge and at the root's
              // bottom, each paired with 0, its laid-out spot; a child at left 40, width 300, top
              // 200 in a root 1600 tall gets -340 and 1400.
              AnimatorUtils.startTranslationXY(
                      child,
                      -child.getLeft() - child.getWidth(),
                      0,
                      clRoot.getHeight() - child.getTop(),
                      0,
                      ANIM_DURATION
              );
            }
          });


          Thread.sleep(SLEEP_DURATION);
        }
        return null;
      }

      @Override
      public void onSuccess(View result) {

      }
    });
  }


}
