/*
 * Event carrying optional string resource IDs for an error title and message.
 */
package com.fendebex.bluetooth.dfu.eventbus

class DfuErrorEvent(val errorTitleId: Int?, val errorMessageId: Int?)
