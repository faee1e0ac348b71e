package analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 事件参数 Key 枚举类
 */
public enum ParamKey {
  ACTION,
  CODE,
  RESULT,         // 事件结果
  NAME,           // 名称
  TYPE,           // 类型
  MESSAGE,
  SHOW,           // 是否展示
  SOURCE,         // 来源
  ID,             // 唯一标识
  EP,             // 剧集标识
  COMPLETE,       // 是否完成
  PAGE,           // 页面类型
  TASK,           // 任务名称
  REASON,         // 原因
  AUTO,           // 是否自动操作
  LOAD_DURATION,  // 加载耗时
  SDK_TYPE,       // SDK 类型
  CONFIG,         // 配置
  TIME,           // 时间
  URL,            // 链接
  TOUCH,          // 触摸点
  STRATEGY_CONFIG,// 策略配置
  INDEX,          // 位置索引
  STATUS,         // 状态
  SUCCESS,        // 成功标记
  FAILURE,        // 失败标记
  KEY;            // 键

  private static final EnumEntries<ParamKey> lookup = EnumEntriesKt.enumEntries(values());

}
