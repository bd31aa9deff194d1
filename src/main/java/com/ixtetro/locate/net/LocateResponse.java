/*
 * Wraps a JSON reply that has an integer error code and an untyped data payload, and turns that
 * payload into a typed object when asked. Each parse method turns data back into text with
 * toString and parses it again with fastjson.
 */
package com.ixtetro.locate.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import api.ApiResponse;

/**
 * Serialization writes errcode before data.
 */
@JSONType(orders={"errcode","data"})
public class LocateResponse implements ApiResponse {

    @JSONField(name = "data")
    Object data;

    public Object getData() {
        return data;
    }

    public <T> T parseDataByReference(TypeReference<T> reference) {

        // Null or empty-string data returns null. A parse failure is printed and also returns
        // null, so callers cannot tell these cases apart.
        if (data == null || data.equals("")) return null;
        T result = null;
        try {
            result = JSON.parseObject(data.toString(), reference);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public <T> T parseDataByClass(Class<T> clazz) {
        if (data == null || data.equals("")) return null;
        T result = null;
        try {
            result = JSON.parseObject(data.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @JSONField(name = "errcode")
    int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
