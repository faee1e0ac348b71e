/*
 * Four transfer modes: read, write, or read and request in either order.
 */
package io.transfer;

/**
 * 传输方向
 */
public enum TransferMode {

    READ,

    WRITE,

    READ_THEN_REQUEST,

    REQUEST_THEN_READ;
}
