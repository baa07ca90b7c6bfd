/*
 * Callback that receives each message once it has been processed.
 */
package cn.valririo.www.service.socket;

import cn.valririo.network.entity.NotifyMessage;

// 内部监听接口
interface NotifyListener {
  void onMessage(NotifyMessage message);
}
