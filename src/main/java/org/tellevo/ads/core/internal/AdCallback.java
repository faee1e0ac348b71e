package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * 定义回调接口，用于处理异步操作结果。
 * 该接口提供成功和失败两种情况的回调方法，
 * 用于在异步操作完成时通知调用者。
 */

public interface AdCallback<T> {
    /**
     * 当异步操作成功完成时调用。
     *
     * @param result 操作结果，类型为 Object，具体类型取决于实现类。
     */
    void onSuccess(T result);

    /**
     * 当异步操作失败时调用。
     *
     * @param error 错误信息，类型为 AdsError，包含具体的错误信息。
     */
    void onError(AdsError error);
}
