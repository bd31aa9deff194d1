/*
 * Stand-in for the upload callback of the Aliyun OSS Android SDK (not on Maven Central).
 * OssUploader calls it once per upload: onSuccess with the object key, or onFailure.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
