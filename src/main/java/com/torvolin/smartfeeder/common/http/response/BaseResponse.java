/*
 * Generic envelope holding a business code, a message and a payload of type T, with a success test
 * that can optionally also require a non-null payload.
 */
package com.torvolin.smartfeeder.common.http.response;

import com.torvolin.smartfeeder.common.constant.HttpConstance;
import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

    /**
     * Stays -1 when the parsed JSON has no code field.
     */
    public int code = -1;
    public String msg = null;
    public T data = null;

    /**
     * 判断是否成功
     *
     * @param allowDataNull true：dataNull时仍然是成功
     */
    public boolean isSuccess(Boolean allowDataNull) {
        // Example: code equal to CODE_OK with data null gives true when allowDataNull is true and
        // false when it is false.
        if (code != HttpConstance.CODE_OK) {
            return false;
        }
        if (allowDataNull) {
            return true;
        } else {
            return data != null;
        }
    }


    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

}
