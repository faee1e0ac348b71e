package app.model;

/**
 * 适配器数据项基类。
 */
public abstract class BaseAdapterItem {
  // no base contract
}
