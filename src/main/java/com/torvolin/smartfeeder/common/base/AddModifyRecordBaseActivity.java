/*
 * Shares the add and edit plumbing for record screens. A sticky EventBus event supplies the record
 * being edited. modifyOrAdd posts JSON to the server behind a loading dialog and reports the
 * outcome through ResultCallback.
 */
package com.torvolin.smartfeeder.common.base;

import android.widget.EditText;

import cn.zmy.common.progress.ProgressManager;

import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.common.http.response.BaseResponse;
import com.torvolin.smartfeeder.record.Events;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class AddModifyRecordBaseActivity extends BaseActivity {
  /**
   * Bound in initView, so it stays null in a subclass that overrides initView without calling
   * super.
   */
  public EditText etDescribe;

  public RecordRowBean rowBean;

  /**
   * Sticky delivery passes on an event posted before this screen registered. BaseActivity
   * registers after initView and initData, so views already exist when receiveModifyRowBean runs.
   * Removing the event keeps it from reaching screens opened later.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
  @Override
  public void onEvent(Event event) {
    super.onEvent(event);
    if (event instanceof Events.EventModifyRecordTarget) {
      rowBean = ((Events.EventModifyRecordTarget) event).rowBean;
      receiveModifyRowBean();
      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  @Override
  public void initView() {
    etDescribe = findViewById(R.id.etDescribe);
  }

  public abstract void receiveModifyRowBean();

  public void modifyOrAdd(String url, JSONObject data, final ResultCallback callback, final boolean isAdd) {
    ProgressManager.instance.showLoading(this);
    // Tagged with this activity so that BaseActivity cancels the request when the screen finishes
    // or is destroyed.
    OkGo.<BaseResponse>post(url).tag(this).upJson(data).execute(new JsonCallback<BaseResponse>(BaseResponse.class) {
      @Override
      public void onSuccess(Response<BaseResponse> r) {
        if (ObjectUtils.isNotEmpty(callback)) {
          callback.onSuccess();
          // Only an edit, and only when a callback was given, announces the changed rowBean to
          // other screens.
          if (!isAdd) {
            EventBus.getDefault().post(new Events.EventModifyRecordSuccess(rowBean));
          }
        }
      }

      @Override
      public void onError(Response<BaseResponse> r) {
        if (ObjectUtils.isNotEmpty(callback)) {
          callback.onError();
        }
      }

      @Override
      public void onFinish() {
        // Closes the loading dialog after both the success and the error paths.
        ProgressManager.instance.dismiss();
      }
    });
  }

  public interface ResultCallback {
    void onSuccess();

    void onError();
  }
}
