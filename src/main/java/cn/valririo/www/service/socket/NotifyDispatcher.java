/*
 * Queues incoming notification messages and processes them one at a time on a single worker
 * thread. For each message, the comma-separated ids in its content are split into batches. Each
 * batch's details are fetched with retries and backoff, and the batches are merged. When every
 * batch succeeds, the message is marked processed in the local store. A detail message carrying
 * the merged data is then handed to the listener. The volatile stop flag is shared between the
 * caller and the worker and ends both the loop and any backoff sleep.
 */
package cn.valririo.www.service.socket;

import app.lib.core.dao.NotifyRecordDao;
import app.log.Logger;
import app.util.DateUtil;

import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.NotifyRecords;
import cn.valririo.www.vo.notification.NotifyData;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 通知消息分发器；工作线程从队列取出消息，分批拉取通知数据后交给监听器
 */
public class NotifyDispatcher {
  /**
   * Created once by start; start refuses to run while this is set.
   */
  private Thread worker;
  /**
   * Unbounded, so offering a message never blocks; take blocks the worker until a message arrives.
   */
  private final LinkedBlockingQueue<NotifyMessage> queue = new LinkedBlockingQueue<>();
  private NotifyListener listener;
  /**
   * Written by stop from any thread and polled by the worker loop and the backoff sleep.
   */
  private volatile boolean stop = false;

  /**
   * Rebuilds queued messages from stored records that are not yet processed. The int flags map
   * back to booleans, mirroring the mapping in NotifyRecordSaver.
   */
  private void initData() {
    List<NotifyRecords> persisted = NotifyRecordDao.getInstance().queryUnprocessed();
    for (NotifyRecords record : persisted) {
      NotifyMessage message = new NotifyMessage();
      message.Id = record.getId();
      message.MessageType = record.getMessageType();
      message.FromUserId = record.getFromUserId();
      message.ToUserId = record.getToUserId();
      message.ClientType = record.getClientType();
      message.DeviceUid = record.getDeviceUid();
      message.MessageContent = record.getMessageContent();
      message.HasSubTable = record.getHasSubTable() == 1;
      message.InsertDate = record.getInsertDate();
      message.IsNotify = record.getIsNotify() == 1;

      queue.offer(message);
    }
  }

  private void loopHandling() {
    while (!stop) {
      NotifyMessage message = null;
      try {
        // If the wait is interrupted, message stays null and the loop re-checks stop.
        message = queue.take();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (message == null) {
        continue;
      }
      String msgContent = message.MessageContent;
      String[] ids = msgContent.split(",");
      if (ids.length == 0) {
        continue;
      }
      // 分批拉取数据，一批超过20条即另起一批
      int pageSize = 20;
      List<String> idList = new ArrayList<>();
      List<List<String>> pageList = new ArrayList<>();
      boolean hasError = false;
      for (String str : ids) {
        Logger.printConcatenated("SocketClient  str id==", str);
        idList.add(str);
        // A batch is closed only once it exceeds pageSize, so full batches hold 21 ids. For
        // example, 45 ids give batches of 21, 21 and 3.
        if (idList.size() > pageSize) {
          pageList.add(idList);
          idList = new ArrayList<>();
        }
      }
      if (idList.size() > 0) {
        pageList.add(idList);
      }
      List<NotifyData> allData = null;
      List<NotifyData> data = null;
      for (List<String> tmpIds : pageList) {
        int maxFlyCnt = Integer.MAX_VALUE;
        int retry = 0;
        // Retries are capped by retry, not by i. There are at most four attempts; after the fourth
        // failure the batch yields an empty list.
        for (int i = 0; i <= maxFlyCnt; ++i) {
          ApiRespondData<Object> response = NotifyDataFetcher.queryNotifyData(message.ToUserId, message.MessageType, tmpIds);
          if (response != null && response.isSuccess()) {
            Object result = response.getResult();
            data = Arrays.asList((NotifyData[]) result);
            break;
          }
          ++retry;
          if (retry > 3) {
            // 重试3次则本批放弃
            data = new ArrayList<>();
            break;
          }
          // The wait grows with the attempt index: i=0 gives 0 ms, which is raised to 500; i=1
          // gives 1000 ms; i=2 gives 2000 ms.
          int sleepMs = i * 500 * 2;
          boolean ok = sleepUnlessStopped(sleepMs);
          // A stop during backoff abandons the batch early.
          if (!ok) {
            break;
          }
        }
        // A null result aborts the remaining batches, so the message is neither marked nor
        // delivered.
        if (data == null) {
          hasError = true;
          break;
        }
        if (allData == null) {
          allData = new ArrayList<>(data);
        } else {
          allData.addAll(data);
        }
      }
      // The record is marked processed only when all batches completed and the dispatcher was not
      // stopped. This happens before the listener is called.
      if (!hasError && !stop) {
        NotifyRecordDao.getInstance().markProcessed(message.Id, true, DateUtil.now());
        // 把拉到的详情放进消息里交给 listener
        NotifyMessageDetail detail = new NotifyMessageDetail();
        detail.Id = message.Id;
        detail.ClientType = message.ClientType;
        detail.DeviceUid = message.DeviceUid;
        detail.FromUserId = message.FromUserId;
        detail.ToUserId = message.ToUserId;
        detail.HasSubTable = message.HasSubTable;
        detail.InsertDate = message.InsertDate;
        detail.IsNotify = message.IsNotify;
        detail.MessageType = message.MessageType;
        detail.MessageContent = message.MessageContent;
        detail.setDetailData(allData);
        listener.onMessage(detail);
      }
    }
  }

  public void enqueue(NotifyMessage message) {
    synchronized (queue) {
      queue.offer(message);
    }
  }

  /**
   * Sleeps in 500 ms slices and checks stop before each slice. The duration is raised to at least
   * 500 and rounded down to whole slices, so 1200 gives two slices. Returns false as soon as stop
   * is seen.
   */
  public boolean sleepUnlessStopped(int ms) {
    int remaining = Math.max(ms, 500);

    for (int i = 0; i < remaining / 500; ++i) {
      if (stop) {
        return false;
      }
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  public void setListener(NotifyListener listener) {
    this.listener = listener;
  }

  /**
   * When alertExecutor is true, the worker runs at max priority with an empty queue. Otherwise it
   * runs at min priority and stored unprocessed records are queued before the thread starts.
   */
  public boolean start(boolean alertExecutor) {
    if (worker != null) {
      return false;
    } else {
      stop = false;
      worker = new Thread(new Runnable() {
        @Override
        public void run() {
          loopHandling();
        }
      });

      if (alertExecutor) {
        worker.setPriority(Thread.MAX_PRIORITY);
      } else {
        worker.setPriority(Thread.MIN_PRIORITY);

        initData();
      }

      worker.start();
      return true;
    }
  }

  public void stop() {
    stop = true;
  }
}
