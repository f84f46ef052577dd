/*
 * Empty interface: it declares no methods or constants.
 */
package com.midelin.xiha.online;

public interface OnlineLoadTask {
}
