package com.fentalix.beetsshort.ui.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 【接口适配：将外部 extrasProducer 的创建参数接入 ViewModel 创建流程】
 *
 * 优先使用外部提供的创建参数，如果没有提供，则使用 Activity 的默认创建参数。
 *
 * @param extrasProducer 外部提供的创建参数来源，可为空
 * @param activity 宿主 Activity，作为兜底数据源
 */
class CreationExtrasGetter(
    private val extrasProducer: Function0<CreationExtras>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
