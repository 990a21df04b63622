/*
 * Lists the current member's records of one type, from time 0 up to now, in pages, with
 * pull-to-refresh, load-more, opening and deleting rows. Refresh and load-more both go through
 * getData, which asks HttpStatistics for one page. On success, page 1 replaces the list and later
 * pages are appended, and loadedPage and the no-more-data flag are updated. The finish callback
 * stops both spinners and sets the empty view. The first load comes from autoRefresh in initData,
 * so the listener attached in initView must already be in place.
 */
package com.torvolin.smartfeeder.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.constant.HttpConstance;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordBean;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.statistics.HttpStatistics;
import com.torvolin.smartfeeder.statistics.adapter.RvStatisticsNormalAdapter;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.List;

public class StatisticsNoPicActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
  private RecyclerView rvContent;
  private RvStatisticsNormalAdapter rvContentAdapter;
  private SmartRefreshLayout srlParent;
  /**
   * Record type from the launching intent; it filters the request and picks the toolbar title.
   */
  private int dataType;
  // The last page loaded, so rows deleted since do not bring an already loaded page back.
  private int loadedPage;

  private OnRefreshLoadMoreListener refreshLoadMoreListener = new OnRefreshLoadMoreListener() {
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
      // The page after the last one loaded: after pages 1 and 2 this is page 3.
      getData(loadedPage + 1);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
      // A refresh always starts again at page 1, and success then replaces the whole list rather
      // than appending.
      getData(1);
    }
  };

  @Override
  public int getContentView() {
    return R.layout.activity_statistics_no_pic;
  }

  @Override
  public void initView() {
    srlParent = findViewById(R.id.srlParent);
    rvContent = findViewById(R.id.rvContent);
    // With clipToPadding off, the first row starts below the gap but rows can scroll up through
    // it.
    rvContent.setPadding(0, ConvertUtils.dp2px(ResourceUtils.getDp(R.dimen.spacingNormal)), 0, 0);
    rvContent.setClipToPadding(false);
    rvContent.setLayoutManager(new LinearLayoutManager(this));
    srlParent.setOnRefreshLoadMoreListener(refreshLoadMoreListener);

  }

  @Override
  public void initData(Bundle savedInstanceState) {
    // The key matches the one HomeStatisticsMainActivity writes; without the extra the screen
    // shows TYPE_EAT_MEDICINE.
    dataType = getIntent().getIntExtra("extra_long_data", RecordUtils.TYPE_EAT_MEDICINE);
    setToolbarTitle(RecordUtils.getFunctionStyle(dataType, -1).getTitle());
    rvContentAdapter = new RvStatisticsNormalAdapter(new ArrayList<>(), MyTimeUtils.ymdhm, true);
    rvContentAdapter.bindToRecyclerView(rvContent);
    rvContentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    rvContentAdapter.setOnItemChildClickListener(this);
    // autoRefresh fires onRefresh, which calls getData(1), so the first page loads without a pull.
    srlParent.autoRefresh();
  }

  private void getData(int pageTarget) {
    // The range runs from 0 to the current time in milliseconds, so every record up to now is
    // eligible, split into pages of DEFAULT_PAGE_SIZE rows.
    HttpStatistics.getNormalRecord(
            UserAllData.instance.getCurMemberId(),
            0L,
            TimeUtils.getNowMills(),
            dataType,
            pageTarget,
            HttpConstance.DEFAULT_PAGE_SIZE,
            this,
            new HttpStatistics.NormalRecordBeanCallback() {
              @Override
              public void success(RecordBean result) {
                if (result.code == HttpConstance.CODE_OK) {
                  List<RecordRowBean> newData = result.data.getRows();
                  // Set only after a successful response, so a failed load-more leaves loadedPage
                  // alone and the next attempt asks for the same page again.
                  loadedPage = pageTarget;
                  if (pageTarget == 1) {
                    rvContentAdapter.setNewData(newData);
                  } else {
                    rvContentAdapter.addData(newData);
                  }
                  // A full page keeps load-more on; a short one ends it. If DEFAULT_PAGE_SIZE were
                  // 20, 20 rows keep it on and 7 turn it off. A last page that is exactly full
                  // costs one more request, which returns fewer rows and then sets no-more-data.
                  if (newData.size() >= HttpConstance.DEFAULT_PAGE_SIZE) {
                    srlParent.setNoMoreData(false);
                  } else {
                    srlParent.setNoMoreData(true);
                  }
                } else {
                  // A non-OK code shows the server's message and leaves the list, loadedPage and
                  // the load-more flag unchanged.
                  ToastUtils.showShort(result.msg);
                }
              }

              @Override
              public void error(Response<RecordBean> response) {

              }

              @Override
              public void finish() {
                // Runs after success and error alike. Both spinners are finished because the
                // callback does not know whether a refresh or a load-more started the request.
                rvContentAdapter.setEmptyView(R.layout.view_empty_no_data, rvContent);
                srlParent.finishRefresh();
                srlParent.finishLoadMore();
              }
            }
    );
  }

  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    // The position indexes the adapter's current data. A tap on clMain opens the record and a tap
    // on ivDeleteRecord deletes it.
    RecordRowBean recordRowBean = rvContentAdapter.getData().get(position);
    if (view.getId() == R.id.clMain) {
      RecordUtils.jumpToActivity(recordRowBean.getDataType(), recordRowBean, false);
    } else if (view.getId() == R.id.ivDeleteRecord) {
      deleteRecord(recordRowBean, position);
    }
  }

  /**
   * The delete URL depends on both the row's own type and the row. The request is tagged with this
   * activity so it can be cancelled by that tag.
   */
  private void deleteRecord(RecordRowBean recordRowBean, int position) {
    String api = RecordUtils.getDeleteRecordApi(recordRowBean.getDataType(), recordRowBean);
    ProgressManager.instance.showLoading(this);
    OkGo.<BaseResponse>delete(api)
            .tag(this)
            .execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
              @Override
              public void onSuccess(Response<BaseResponse> response) {
                // The row leaves the list only after the server accepts the delete, at the
                // position captured when it was tapped; onFinish hides the loading dialog on
                // success and failure alike.
                rvContentAdapter.remove(position);
              }

              @Override
              public void onFinish() {
                ProgressManager.instance.dismiss();
              }
            });
  }

}
