/*
 * Connection states in declaration order, from unknown and disabled through connecting to the
 * connected range; ordinal() follows this order.
 */
package com.zenrolor.ieulite;

/** @hide */public enum ItsState
{
    ITS_STATE_UNKNOWN,
    ITS_STATE_DISABLED,
    ITS_STATE_DISCONNECTED,
    ITS_STATE_RECONNECTING,
    ITS_STATE_ZERO,
    ITS_STATE_WAIT_INFO,
    ITS_STATE_WAIT_RUN,
    ITS_STATE_REDY_RUN,
    ITS_STATE_WAIT_PJ_READY,
    ITS_STATE_REDY_PJ_READY,
    ITS_STATE_CONNECTING,
    ITS_STATE_CONNECTED_TOP,
    ITS_STATE_SUSPENDED,
    ITS_STATE_TRANSFER,
    ITS_STATE_CONNECTED_BTM,
}
