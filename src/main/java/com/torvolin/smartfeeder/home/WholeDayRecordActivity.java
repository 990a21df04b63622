/*
 * Shows one calendar day of the current member's records with a type filter. Selecting a day,
 * including the one reached by scrollToCurrent, leads to getRowRecord. getRowRecord fetches that
 * day's records of every type into allData, sorts them, merges manual feed entries through
 * RecordUtils.reductionFeedList, and then filterRecord shows only the types listed in
 * filterString. The filter dialog is built on first use and only rewrites filterString, so
 * changing the filter re-filters allData without a new request. Record-modified events either
 * re-sort the shown list or fetch the day again.
 */
package com.torvolin.smartfeeder.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.base.Event;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.home.adapter.RvWholeDayRecordAdapter;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.Events;
import com.torvolin.smartfeeder.record.bean.RecordBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WholeDayRecordActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener, OnRefreshListener, View.OnClickListener {
  private CalendarView cvCalender;
  private RecyclerView rvContent;
  private RvWholeDayRecordAdapter rvContentAdapter;
  private TextView tvCurrentMonth;
  private ImageView ivBack;
  private SmartRefreshLayout srlParent;
  private AppBarLayout ablHead;
  private ImageView ivFilter;
  private AlertDialog filterDialog;
  /**
   * The type checkboxes from the dialog, filled when the dialog is first built and null before
   * that.
   */
  private List<CheckBox> cbTypes;

  private View vEmpty;
  private View vRemind;
  /**
   * The whole unfiltered day as last fetched; the adapter shows only the subset that passes the
   * filter.
   */
  private List<RecordRowBean> allData = new ArrayList<>();
  /**
   * Comma-separated type codes to show; it starts with every type, so nothing is hidden until the
   * filter dialog is confirmed.
   */
  private String filterString = RecordUtils.getAllTypeString();

  @Override
  public int getContentView() {
    return R.layout.activity_whole_day_record;
  }

  @Override
  public void initView() {
    ivBack = findViewById(R.id.ivBack);
    ivFilter = findViewById(R.id.ivFilter);
    vRemind = findViewById(R.id.vRemind);
    ablHead = findViewById(R.id.ablHead);
    tvCurrentMonth = findViewById(R.id.tvCurrentMonth);
    cvCalender = findViewById(R.id.cvCalender);
    srlParent = findViewById(R.id.srlParent);
    rvContent = findViewById(R.id.rvContent);
    // Inflating against ablHead without attaching still gives vEmpty layout params, which
    // onWindowFocusChanged reads and resizes.
    vEmpty = getLayoutInflater().inflate(R.layout.view_empty_no_data, ablHead, false);
    View clToolbar = findViewById(R.id.clToolbar);
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clToolbar.getLayoutParams();
    // The top margin equals the status bar height, so the toolbar sits below the status bar.
    lp.topMargin = BarUtils.getStatusBarHeight();
    clToolbar.setLayoutParams(lp);
    ivBack.setOnClickListener(this);
    ivFilter.setOnClickListener(this);
    srlParent.setOnRefreshListener(this);
    rvContent.setLayoutManager(new LinearLayoutManager(this));
    int[] today = MyTimeUtils.getTodayYMD();
    // Days run from 1970-01-01 to today, so future days cannot be selected; out-of-range taps
    // reach the empty onCalendarOutOfRange.
    cvCalender.setRange(1970, 1, 1, today[0], today[1], today[2]);
    cvCalender.setOnCalendarSelectListener(this);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    rvContentAdapter = new RvWholeDayRecordAdapter(new ArrayList<>(), this);
    rvContentAdapter.bindToRecyclerView(rvContent);
    rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    // The adapter is created before this call because selecting a day leads to onRefresh, and the
    // request's callbacks use the adapter.
    cvCalender.scrollToCurrent();
  }

  @Override
  public void onCalendarOutOfRange(Calendar calendar) {

  }

  @Override
  public void onCalendarSelect(Calendar calendar, boolean isClick) {
    // Every selection reloads the records, and the header shows the selected day's month through a
    // format string.
    tvCurrentMonth.setText(StringUtils.getString(R.string.unitMonth_f, calendar.getMonth()));
    onRefresh(srlParent);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    ViewGroup.LayoutParams lp = vEmpty.getLayoutParams();
    // Makes the empty view fill the space below the header; with a screen 2000 tall and a header
    // 900 tall it becomes 1100. This runs on focus change because the header has been measured by
    // then.
    lp.height = ScreenUtils.getScreenHeight() - ablHead.getHeight();
    vEmpty.setLayoutParams(lp);
  }

  @Override
  public void onEvent(Event event) {
    super.onEvent(event);
    // Edits to non-feed records and to manual feed records only re-sort the list already shown,
    // using RecordRowBean's own ordering. Other feed edits fetch the whole day again.
    if (event instanceof Events.EventModifyRecordSuccess) {
      RecordRowBean rowBean = ((Events.EventModifyRecordSuccess) event).rowBean;
      if (rowBean.getDataType() == RecordUtils.TYPE_FEED) {
        if (rowBean.isManual()) {
          List<RecordRowBean> data = rvContentAdapter.getData();
          Collections.sort(data);
          rvContentAdapter.notifyDataSetChanged();
        } else {
          onRefresh(srlParent);
        }
      } else {
        List<RecordRowBean> data = rvContentAdapter.getData();
        Collections.sort(data);
        rvContentAdapter.notifyDataSetChanged();
      }
    }
  }

  private void filterRecord() {
    List<RecordRowBean> temp = new ArrayList();
    for (RecordRowBean bean : allData) {
      // Keeps a row when the decimal text of its type code occurs in filterString.
      if (filterString.contains(String.valueOf(bean.getDataType()))) {
        temp.add(bean);
      }
    }
    rvContentAdapter.setNewData(temp);
  }

  public void getRowRecord() {
    Calendar selectedCalendar = cvCalender.getSelectedCalendar();
    // The selected day's start in seconds; the end is start + 86399, the last second of that day.
    // A start of S gives the range S to S + 86399.
    int startTime = (int) (MyTimeUtils.getTimeMillsByYMD(selectedCalendar.getYear(), selectedCalendar.getMonth(), selectedCalendar.getDay()) / 1000);
    String api = Api.getRecordDetailsApiNew(
            UserAllData.instance.getCurMemberId(),
            startTime,
            startTime + 60 * 60 * 24 - 1,
            RecordUtils.getAllTypeString(),
            -1, -1);
    OkGo.<RecordBean>get(api)
            .tag(this)
            .execute(new JsonCallback<RecordBean>(RecordBean.class) {
              @Override
              public void onSuccess(Response<RecordBean> response) {
                // 从服务器请求到数据表应该使用新数据初始化
                allData.clear();
                allData.addAll(response.body().data.getRows());

                // Sorting comes before the merge and the filter, and filterRecord keeps allData's
                // order, so the shown rows stay sorted.
                Collections.sort(allData);
                // 将手动投食的数据还原到相应的分组数据中。
                RecordUtils.reductionFeedList(
                        rvContentAdapter.getData(),
                        allData
                );
                filterRecord();
              }

              @Override
              public void onFinish() {
                srlParent.finishRefresh();
                // Runs after success and failure alike: the refresh spinner stops and the empty
                // view is set.
                rvContentAdapter.setEmptyView(vEmpty);
              }
            });
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    getRowRecord();
  }

  @Override
  public void onClick(View v) {
    if (v == ivBack) {
      onBackPressed();
    } else if (v == ivFilter) {
      showFilterDialog();
    }
  }

  private void showFilterDialog() {

    // The dialog is built once. Later openings only set the boxes back from filterString, so
    // choices left by Cancel are discarded.
    if (filterDialog == null) {
      View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_choose_record_type, null);
      filterDialog = new AlertDialog.Builder(this)
              .setView(inflate)
              .create();
      CheckBox cbAllCheck = inflate.findViewById(R.id.cbAllCheck);
      View btnSure = inflate.findViewById(R.id.btnSure);
      View btnCancel = inflate.findViewById(R.id.btnCancel);
      ConstraintLayout clTypes = inflate.findViewById(R.id.clTypes);

      cbTypes = new ArrayList<>();
      // Shared by every type box. It keeps the all box in step and disables Sure when nothing is
      // checked, so setFilterString never runs on an empty selection.
      CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // allChecked means every box is checked and anyChecked means at least one is. The loop
          // stops once both answers are settled.
          boolean allChecked = true;
          boolean anyChecked = false;
          for (CheckBox checkBox : cbTypes) {
            if (checkBox.isChecked()) {
              anyChecked = true;
            } else {
              allChecked = false;
            }
            if (!allChecked && anyChecked) {
              break;
            }
          }
          // cbAllCheck reacts to clicks, not to checked changes, so setting it here does not
          // re-check every type box.
          if (allChecked != cbAllCheck.isChecked()) {
            cbAllCheck.setChecked(allChecked);
          }
          if (anyChecked) {
            btnSure.setEnabled(true);
          } else {
            btnSure.setEnabled(false);
          }
        }
      };
      // Every child of clTypes is cast to CheckBox, so that container must hold only checkboxes.
      for (int i = 0; i < clTypes.getChildCount(); i++) {
        CheckBox checkBox = (CheckBox) clTypes.getChildAt(i);
        cbTypes.add(checkBox);
        checkBox.setOnCheckedChangeListener(listener);
      }

      cbAllCheck.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each setChecked below fires the shared listener, which leaves the all box and the Sure
          // button consistent with the new state.
          boolean checked = cbAllCheck.isChecked();
          for (CheckBox checkBox : cbTypes) {
            checkBox.setChecked(checked);
          }
        }
      });

      btnSure.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setFilterString();
          filterRecord();
          // The reminder shows whenever the filter hides at least one type.
          vRemind.setVisibility(cbAllCheck.isChecked() ? View.INVISIBLE : View.VISIBLE);

          filterDialog.dismiss();
        }
      });
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          filterDialog.dismiss();
        }
      });
    } else {
      for (CheckBox cbType : cbTypes) {
        // Each box is checked exactly when its type code occurs in the saved filterString.
        int type = getDataType(cbType.getId());
        if (filterString.contains(String.valueOf(type))) {
          cbType.setChecked(true);
        } else {
          cbType.setChecked(false);
        }
      }
    }
    filterDialog.show();
  }

  /**
   * Joins the codes of the checked boxes. If the checked types had codes 1 and 3, the text grows
   * to "1,3," and the last comma is removed, giving "1,3".
   */
  private void setFilterString() {
    StringBuilder sb = new StringBuilder();
    for (CheckBox cbType : cbTypes) {
      if (cbType.isChecked()) {
        sb.append(getDataType(cbType.getId()));
        sb.append(",");
      }
    }
    sb.deleteCharAt(sb.length() - 1);
    filterString = sb.toString();
  }

  /**
   * Maps a checkbox id to its record type code; an id with no case gives -1.
   */
  private int getDataType(int id) {
    int result = -1;
    switch (id) {
      case R.id.cbFeed:
        result = RecordUtils.TYPE_FEED;
        break;
      case R.id.cbSleep:
        result = RecordUtils.TYPE_SLEEP;
        break;
      case R.id.cbLactation:
        result = RecordUtils.TYPE_LACTATION;
        break;
      case R.id.cbSideDish:
        result = RecordUtils.TYPE_SIDE_DISH;
        break;
      case R.id.cbShit:
        result = RecordUtils.TYPE_SHIT;
        break;
      case R.id.cbGrowUp:
        result = RecordUtils.TYPE_GROW_UP;
        break;
      case R.id.cbCry:
        result = RecordUtils.TYPE_CRY;
        break;
      case R.id.cbMedicine:
        result = RecordUtils.TYPE_EAT_MEDICINE;
        break;
      case R.id.cbTemp:
        result = RecordUtils.TYPE_BODY_TEMP;
        break;
    }
    return result;
  }
}
