/*
 * Callback receiving each connection state change with its associated value.
 */
package cn.valririo.www.service.socket;

import lib.common.net.protocol.ConnectState;

interface StateListener {
  void onStateChanged(ConnectState state, Object val);
}
