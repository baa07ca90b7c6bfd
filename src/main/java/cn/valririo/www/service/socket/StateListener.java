package cn.valririo.www.service.socket;

import app.lib.protocol.constant.ConnState;

interface StateListener {
  /**
   * NotifySyncService casts val to ServerAddress for CONNECT and ignores it for other states.
   */
  void onStateChanged(ConnState state, Object val);
}
