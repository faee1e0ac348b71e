package app.model;

/**
 * 订单信息基类。
 */
public abstract class BaseOrderInfo {
  // no base contract
}
