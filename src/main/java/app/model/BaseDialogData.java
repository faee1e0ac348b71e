package app.model;

/**
 * Dialog 数据基类（Model 层）
 */
public abstract class BaseDialogData {
  // no base contract
}
