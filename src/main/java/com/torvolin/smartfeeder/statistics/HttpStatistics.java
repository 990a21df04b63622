/*
 * Fetches one page of record details for a member and hands the parsed RecordBean to a callback
 * supplied by the caller. The request is tagged, so the caller can cancel it through OkGo by that
 * tag.
 */
package com.torvolin.smartfeeder.statistics;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torvolin.smartfeeder.common.http.Api;
import com.torvolin.smartfeeder.common.http.callback.JsonCallback;
import com.torvolin.smartfeeder.record.bean.RecordBean;

public class HttpStatistics {

    public static void getNormalRecord(String memberId, long startTimeStamp, long endTimeStamp, int dataType, int page,
                                       int pageSize, Object tag, final NormalRecordBeanCallback callback) {
        // Timestamps arrive in milliseconds and are sent in seconds. Integer division drops the
        // remainder, so 1700000000500 becomes 1700000000. dataType is sent as its decimal string.
        String url = Api.getRecordDetailsApiNew(memberId, startTimeStamp / 1000, endTimeStamp / 1000,
                String.valueOf(dataType), page, pageSize);
        OkGo.<RecordBean>get(url).tag(tag)
                .execute(new JsonCallback<RecordBean>(RecordBean.class) {
                    @Override
                    public void onSuccess(Response<RecordBean> response) {
                        callback.success(response.body());
                    }

                    @Override
                    public void onError(Response<RecordBean> response) {
                        // super.onError runs first so the base JsonCallback handling still happens
                        // before the caller is told.
                        super.onError(response);
                        callback.error(response);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish is forwarded too, so callers can end a loading state there
                        // whether the request succeeded or failed.
                        callback.finish();
                    }
                });
    }

    /**
     * Receives the three outcomes: success gets only the parsed body, while error gets the whole
     * response.
     */
    public interface NormalRecordBeanCallback {
        void success(RecordBean body);
        void finish();
        void error(Response<RecordBean> response);
    }
}
