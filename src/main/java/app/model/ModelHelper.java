package app.model;

/**
 * Model 共用逻辑（预留）。
 */
public final class ModelHelper {
  // no state
}
