/*
 * Lists the operation kinds, each with an event name string and two flags. The flags default to
 * false, so only the entries that pass them are marked as connection or bond operations.
 */
package com.fendebex.bluetooth.transport.nordic

internal enum class NordicBleOperation(
    val eventName: String,
    val isConnectionOperation: Boolean = false,
    val isBondOperation: Boolean = false
) {
    /**
     * Unlike CONNECT, this entry is not flagged as a connection operation.
     */
    CREATE_CONNECTION("create_connection"),
    CONNECT("connect", isConnectionOperation = true),
    CANCEL_CONNECTION("cancel_connection", isConnectionOperation = true),
    DISCONNECT("disconnect", isConnectionOperation = true),
    BOND("bond", isBondOperation = true),
    REMOVE_BOND("remove_bond", isBondOperation = true),
    REFRESH_GATT_CACHE("refresh_gatt_cache"),
    REQUEST_MTU("request_mtu"),
    REQUEST_CONNECTION_PRIORITY("request_connection_priority"),
    READ("read"),
    WRITE("write"),
    WRITE_SEQUENCE("write_sequence"),
    SUBSCRIBE("subscribe"),
    UNSUBSCRIBE("unsubscribe"),
    CONFIGURE_READY_SESSION("configure_ready_session"),
    RESTORE_SUBSCRIPTIONS("restore_subscriptions"),
    CANCEL_PENDING_OPERATIONS("cancel_pending_operations"),
    CLOSE("close", isConnectionOperation = true)
}
