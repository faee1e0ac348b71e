package app.model;

/**
 * 播放器状态基类。
 */
public abstract class BasePlayerState {
  // no base contract
}
