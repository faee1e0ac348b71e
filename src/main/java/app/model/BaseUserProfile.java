package app.model;

/**
 * 用户信息基类。
 */
public abstract class BaseUserProfile {
  // no base contract
}
