/*
 * Persists a notification message as a local record, converting the boolean flags to 1 or 0.
 * NotifyDispatcher.initData reads these records back into messages.
 */
package cn.valririo.www.service.socket;

import app.lib.core.dao.NotifyRecordDao;

import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.vo.NotifyRecords;

/**
 * 把通知消息保存到本地库
 */
public class NotifyRecordSaver {
  /**
   * Every message field is copied unchanged except HasSubTable and IsNotify, which become
   * integers.
   */
  public static void saveRecord(NotifyMessage message) {
    NotifyRecords record = new NotifyRecords();
    record.setId(message.Id);
    record.setMessageType(message.MessageType);
    record.setInsertDate(message.InsertDate);
    record.setFromUserId(message.FromUserId);
    record.setToUserId(message.ToUserId);
    record.setHasSubTable(message.HasSubTable ? 1 : 0);
    record.setIsNotify(message.IsNotify ? 1 : 0);
    record.setDeviceUid(message.DeviceUid);
    record.setClientType(message.ClientType);
    record.setMessageContent(message.MessageContent);

    NotifyRecordDao.getInstance().insert(record);
  }
}
