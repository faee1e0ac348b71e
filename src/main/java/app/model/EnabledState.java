/*
 * Condition whose isMet result is its enabled flag, which starts as true.
 */
package app.model;

import ui.condition.Condition;

/**
 * 可用状态容器
 */
public final class EnabledState implements Condition {

  /** 默认可用 */
  private boolean enabled = true;

  @Override
  public boolean isMet() {
    return enabled;
  }
}
