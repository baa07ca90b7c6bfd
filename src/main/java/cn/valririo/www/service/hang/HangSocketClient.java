/*
 * Sends queued hang jobs to a host over TCP and turns each reply into bus events, opening one
 * short-lived connection per job. Callers add jobs through the static addJob. start reads the host
 * and port from settings and launches a daemon worker, whose run loop polls the shared queue and
 * hands each job to sendJob. sendJob writes a length-prefixed JSON frame, reads one
 * length-prefixed JSON reply, and posts a HangEvent (and, for ticket jobs, a TicketReceipt)
 * describing the outcome, or an error event carrying one of the localized messages loaded in the
 * constructor. stop clears the running flag and closes the live socket so that a blocked worker
 * wakes up.
 */
package cn.valririo.www.service.hang;

import android.content.Context;

import app.cart.HangOrderManager;
import app.cart.SettingsStore;
import app.checkout.sale.SaleState;
import app.data.dao.CashierDao;
import app.log.Logger;
import app.print.receipt.TicketReceipt;
import app.res.R;
import app.util.FrameCodec;
import app.json.JsonHelper;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class HangSocketClient implements ClientDisplayService, Runnable {
    /**
     * Shared by every instance and guarded by the class lock, because addJob, hasJob and pollJob
     * are all static synchronized. ArrayDeque refuses nulls, so offering a null job throws
     * NullPointerException.
     */
    private static Queue<HangJob> jobQueue = new ArrayDeque<>();
    /**
     * Static and written only by start, so the worker uses the host from the latest start call on
     * any instance.
     */
    private static String hostIp;
    /**
     * Localized texts resolved once in the constructor and attached to the HangEvent posted for
     * each kind of failure.
     */
    private final String connectErrorMsg;
    private final String timeoutErrorMsg;
    private final String returnErrorMsg;
    private final String dataErrorMsg;
    private final String otherErrorMsg;
    private final String handlerOkMsg;
    private final Gson gson = JsonHelper.createGson();
    /**
     * Volatile because stop reads and closes it from a caller thread while the worker thread
     * creates and nulls it in sendJob.
     */
    volatile Socket socket = null;
    /**
     * Set by start, so it stays 0 until start runs.
     */
    private int port;
    /**
     * Volatile so the run loop sees stop from another thread. The flag is checked once per loop
     * pass, so a job already in sendJob finishes or fails before the loop exits.
     */
    private volatile boolean running = true;
    /**
     * Per-connection streams, opened in sendJob and closed and nulled both before and after each
     * job.
     */
    private OutputStream outputStream = null;
    private DataOutputStream dataOutputStream = null;
    private InputStream inputStream = null;
    private DataInputStream dataInputStream = null;

    /**
     * Needs the Context only to resolve the six message strings; it opens no connection and starts
     * no thread.
     */
    public HangSocketClient(Context context) {
        new TypeToken<List<SocketHangOrder>>() {
        }.getType();
        connectErrorMsg = context.getString(R.string.hang_connect_error);
        timeoutErrorMsg = context.getString(R.string.hang_timeout_error);
        returnErrorMsg = context.getString(R.string.hang_return_error);
        dataErrorMsg = context.getString(R.string.hang_data_error);
        otherErrorMsg = context.getString(R.string.hang_other_error);
        handlerOkMsg = context.getString(R.string.hang_handler_ok);

    }

    /**
     * Closes the wrappers before the raw streams and the socket last. Each IOException is
     * swallowed so one failed close does not skip the rest, and every field ends null, so a second
     * call does nothing.
     */
    private void closeStreams() {
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataInputStream = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }

        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataOutputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    /**
     * The duplicate check uses the job's equals, so a job equal to one still waiting is dropped
     * silently. Once the worker has polled a job, an equal one can be queued again.
     */
    public static synchronized void addJob(HangJob hangJob) {
        if (!jobQueue.contains(hangJob)) {
            Logger.printChunked("GGGGG offer");
            Logger.printChunked("GGGGGG hostIp = " + hostIp);
            jobQueue.offer(hangJob);
        }
    }

    /**
     * Returns true for the -9999 no-op, for a success reply, or for a rejected reply whose message
     * is exactly "repeat". Other rejections, bad lengths and every caught exception return false.
     * run ignores the value.
     */
    private boolean sendJob(String hangIp, int port, HangJob hangJob) {
        // 发送同时 重置接收
        try {
            // Drops anything left from a previous job so each job starts on a fresh connection.
            closeStreams();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type -9999 returns before connecting, after the old connection has been closed. No event
        // is posted, and the finally block does not run because the try has not started yet.
        if (hangJob.getType() == -9999) {
            return true;
        }

        try {
            Logger.printChunked("KKKKK hostIp = " + hangIp + ", port = " + port);
            // The loop leaves on its first pass as soon as a Socket object exists.
            int i = 5;
            while (i-- > 0) {
                socket = new Socket();
                if (socket == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                } else {
                    break;
                }
            }


            if (socket == null) {
                throw new SocketException("本机连接出错");
            }

            InetSocketAddress socketAddress = new InetSocketAddress(hangIp, port);
            // Connect waits up to 10 s. A timeout here raises SocketTimeoutException and posts
            // timeoutErrorMsg; an unresolvable host posts connectErrorMsg.
            socket.connect(socketAddress, 10 * 1000);

            // setSoTimeout(int)：设置读取超时，参数是毫秒，如果设置0的话表示无限大，也就是不超时。如果超时会抛java.net.SocketTimeoutException: Read timed out 异常
            socket.setSoTimeout(10 * 1000);

            outputStream = socket.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);

            inputStream = socket.getInputStream();
            dataInputStream = new DataInputStream(inputStream);

            // The whole job is serialized with the shared Gson. The length written ahead of the
            // body counts UTF-8 bytes, not characters; for example, "é" adds 2 to dataLength.
            String writeData = gson.toJson(hangJob);
            Logger.printChunked("writeData = " + writeData);
            byte[] dataBytes = writeData.getBytes("UTF-8");
            int dataLength = dataBytes.length;

            byte[] realWriteBytes = FrameCodec.encodeLength(dataLength);
            // 先写长度
            dataOutputStream.write(realWriteBytes);
            // 后写正文
            dataOutputStream.write(dataBytes);
            dataOutputStream.flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            Logger.printChunked("writeData OK");

            // One read may return fewer than 4 bytes, so reads continue until 4 arrive or the
            // stream ends. Any count other than 4 skips the body and falls through to the
            // dataErrorMsg event.
            byte[] messageLenAddress = new byte[4];
            int len = 0;
            int lenThisTime;
            while (len < 4 && (lenThisTime = dataInputStream.read(messageLenAddress, len, 4 - len)) > 0) {
                len += lenThisTime;
            }
            Logger.printChunked("len = " + len);
            for (int k = 0; k < len; k++) {
                Logger.printChunked(messageLenAddress[k]);
            }

            // Only a full 4-byte header gets past this check. A short or empty header, as when the
            // host closes early, skips to the dataErrorMsg event after this block.
            if (len == 4) {
                Logger.printChunked("ClientFun messageLenAddress = " + messageLenAddress);
                dataLength = FrameCodec.decodeLength(messageLenAddress);
                Logger.printChunked("ClientFun dataLength = " + dataLength);
                // A length of zero or less, or of 10 MiB (10,485,760 bytes) and above, returns
                // false with no event, before any buffer is allocated.
                if (dataLength <= 0 || dataLength >= 10 * 1024 * 1024) {
                    Logger.printChunked("writeData OK 22222");
                    return false;
                }

                byte[] buff = new byte[dataLength];
                int readLen = 0;
                int readLengthThisTime;
                // Loops until the declared length is filled. A -1 before that throws EOFException,
                // which the IOException handler reports as connectErrorMsg; a host that stalls
                // trips the 10 s read timeout instead.
                while (readLen != dataLength) {
                    readLengthThisTime = dataInputStream.read(buff, readLen, dataLength - readLen);
                    if (readLengthThisTime < 0) {
                        throw new EOFException();
                    }
                    readLen += readLengthThisTime;
                }

                // Decodes with the platform default charset, unlike the explicit UTF-8 used when
                // writing.
                String result = new String(buff);
                Logger.printChunked("respond1 = " + result);

                JSONObject jsonObject = new JSONObject(result);
                // A reply without "status" throws an Exception carrying returnErrorMsg, but the
                // catch-all handler posts otherErrorMsg, so listeners see that text instead.
                if (!jsonObject.has("status")) {
                    throw new Exception(returnErrorMsg);
                }
                SocketHangReceiptRespond respond = gson.fromJson(result, SocketHangReceiptRespond.class);
                // The success test reads "status" from the raw JSON; the account branch below
                // reads it again through the Gson object.
                String status = jsonObject.optString("status");
                if (status.equals("success")) {
                    hangJob.getVersionType();
                    // Types 3 and 4 post a respond event with hang order uids and sameId 0. Type 6
                    // posts a plain success receipt event. All other types go through the account
                    // check.
                    if (hangJob.getType() == 3) {
                        postRespondEvent(respond, 0);
                    } else if (hangJob.getType() == 4) {
                        postRespondEvent(respond, 0);
                    } else if (hangJob.getType() == 6) {
                        postReceiptEvent(112233, respond);
                    } else {
                        // Normalizes the reply before it is posted. An empty map replaces a
                        // missing sameIdMap, and the job's type replaces whatever type the host
                        // echoed, so postReceiptEvent routes by the type that was sent.
                        if (respond.getSameIdMap() == null) {
                            respond.setSameIdMap(new HashMap<>());
                        }
                        if (hangJob.getType() != respond.getType()) {
                            respond.setType(hangJob.getType());
                        }

                        // The reply's account is compared with the signed-in account, ignoring
                        // case. A null account in the reply throws NullPointerException, which
                        // ends in the otherErrorMsg event.
                        if (respond.getAccount().equalsIgnoreCase(RamState.account.getAccount())) {
                            postReceiptEvent(respond.getStatus().equals("success") ? 112233 : 112255, respond);

                            // Types 0 and 2 require the job to be a HangTicket. For any other job
                            // class the cast throws, and otherErrorMsg is posted after the success
                            // event has already gone out.
                            if (hangJob.getType() == 0 || hangJob.getType() == 2) {
                                SocketHangOrder hangOrder = ((HangTicket) hangJob).getSdkSocketOrder();

                                // The receipt combines order fields from the job with totals,
                                // fees, guider, product list and reward points from the current
                                // in-memory sale. It therefore matches the order only while that
                                // sale is still the one that was hung.
                                SaleState sale = RamState.sessionData.saleData;
                                SdkTicket sdkTicket = new SdkTicket(hangOrder.getUid());
                                sdkTicket.setDatetime(hangOrder.getDatetime());
                                SdkCashier sdkCashier = RamState.cashierData.getLoginCashier();
                                // Uses the cashier whose uid matches the order's cashierUid; with
                                // no match, the signed-in cashier is kept.
                                List<SdkCashier> cashiers = CashierDao.getInstance().queryByWhere("uid=?", new String[]{hangOrder.getCashierUid() + ""});
                                if (cashiers != null && cashiers.size() > 0) {
                                    sdkCashier = cashiers.get(0);
                                }
                                sdkTicket.setSdkCashier(sdkCashier);
                                sdkTicket.setSdkCustomer(hangOrder.getSdkCustomer());
                                sdkTicket.setTotalAmount(sale.totalDiscount);

                                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
                                sdkTicket.setPeopleNum(hangOrder.getCount());
                                sdkTicket.setTaxFee(sale.discountResult.getTaxFee());
                                sdkTicket.setServiceFee(sale.discountResult.getServiceFee());
                                BigDecimal discount = ((HangTicket) hangJob).getSdkSocketOrder().getDiscount();
                                // A null order discount becomes ONE_HUNDRED.
                                sdkTicket.setDiscount(discount == null ? NumberUtils.ONE_HUNDRED : discount);

                                Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
                                ticket.setSdkRestaurantTables(hangOrder.getSdkRestaurantTables());

                                ticket.setMarkNO(hangOrder.getMarkNO());
                                ticket.setSameId(hangOrder.getSameId());
                                ticket.setRemark(hangOrder.getRemark());

                                ticket.setSdkGuider(sale.guider);

                                ticket.setCustomerRewardPoint(sale.discountResult.getCustomerRewardPoint());
                                TicketReceipt ticketReceipt = new TicketReceipt(ticket, sale.productList);

                                BusService.getInstance().post(ticketReceipt);
                            }

                        } else {
                            // An account mismatch posts a failure receipt event, which also passes
                            // the reply to HangOrderManager. It returns true only when the message
                            // is exactly "repeat"; a null message throws instead.
                            postReceiptEvent(112255, respond);
                            boolean repeat = respond.getMessage().equals("repeat");
                            return repeat;
                        }
                    }
                    return true;
                }

                // Failure path: the reply is parsed again and normalized the same way as on
                // success.
                SocketHangReceiptRespond errorRespond = gson.fromJson(result, SocketHangReceiptRespond.class);
                if (errorRespond.getSameIdMap() == null) {
                    errorRespond.setSameIdMap(new HashMap<>());
                }
                if (hangJob.getType() != errorRespond.getType()) {
                    errorRespond.setType(hangJob.getType());
                }

                // Type 3 posts a plain HangEvent instead of a receipt event, so HangOrderManager
                // never sees it. errorCode 1001 replaces the host's message with handlerOkMsg but
                // keeps the failure code 112255.
                if (hangJob.getType() == 3) {
                    int versionType = hangJob.getVersionType();
                    if (jsonObject.has("errorCode") && jsonObject.optInt("errorCode") == 1001) {
                        postHangEvent(hangJob.getType(), 112255, versionType, handlerOkMsg);
                    } else {
                        postHangEvent(hangJob.getType(), 112255, versionType, errorRespond.getMessage());
                    }
                    return false;
                }

                // The result code is 112255, so postReceiptEvent always passes this reply to
                // HangOrderManager.
                postReceiptEvent(112255, errorRespond);
                // 存在重复单提示
                if (errorRespond.getType() == 0) {
                    // After normalization the type is the job's own, so only type 0 jobs can
                    // return true here, and only for the exact message "repeat".
                    boolean repeat = errorRespond.getMessage().equals("repeat");
                    return repeat;
                }
                return false;
            }
            // Reached only when the header was not 4 bytes.
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), dataErrorMsg);
        } catch (UnknownHostException e) {
            // UnknownHostException, SocketTimeoutException and SocketException are all
            // IOExceptions. Placing their handlers before the IOException handler is what keeps
            // timeoutErrorMsg separate from connectErrorMsg.
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), connectErrorMsg);
        } catch (SocketTimeoutException e) {
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), timeoutErrorMsg);
        } catch (SocketException e) {
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), connectErrorMsg);
        } catch (IOException e) {
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), connectErrorMsg);
        } catch (JSONException e) {
            // Malformed reply JSON, whether org.json or Gson rejects it, reports dataErrorMsg.
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), dataErrorMsg);
        } catch (JsonParseException e) {
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), dataErrorMsg);
        } catch (Exception e) {
            Logger.logException(e);
            postHangEvent(hangJob.getType(), 112255, hangJob.getVersionType(), otherErrorMsg);
        } finally {
            // Does the same cleanup as closeStreams but logs through Logger. It runs after every
            // return inside the try, including the early length rejection.
            Logger.printChunked("writeData finally");
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                dataInputStream = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                inputStream = null;
            }

            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                dataOutputStream = null;
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                outputStream = null;
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                socket = null;
            }
        }

        return false;
    }

    /**
     * Used for transport and parse failures and for type 3 rejections; the event carries no markNO
     * and no reply fields beyond the message.
     */
    private void postHangEvent(int type, int resultCode, int versionType, String msg) {
        HangEvent event = new HangEvent();
        event.setType(type);
        event.setResult(resultCode);
        event.setVersionType(versionType);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
    }

    /**
     * Type and versionType come from the reply, which sendJob has already normalized.
     * applyHangRespond runs before the event is posted.
     */
    private void postReceiptEvent(int resultCode, SocketHangReceiptRespond respond) {
        int type = respond.getType();

        // 类型为 1 或结果为失败时交由 HangOrderManager 处理
        if (type == 1 || resultCode == 112255) {
            HangOrderManager.applyHangRespond(respond);
        }

        HangEvent event = new HangEvent();
        event.setType(type);
        event.setResult(resultCode);
        event.setVersionType(respond.getVersionType());
        event.setMsg(respond.getMessage());
        event.setMarkNO(respond.getMarkNO());
        BusProvider.getInstance().post(event);
    }

    /**
     * Derives the result from the reply's status rather than from the caller. Type 3 or 4 attaches
     * the hang order and item uids, type 5 the deleted receipt uids, and any other type neither.
     * sendJob passes 0 as sameId.
     */
    private void postRespondEvent(SocketHangReceiptRespond respond, long sameId) {
        int type = respond.getType();
        // 112233 表示成功，112255 表示失败
        int resultCode = respond.getStatus().equals("success") ? 112233 : 112255;

        HangEvent event = new HangEvent();
        event.setType(type);
        event.setResult(resultCode);
        event.setVersionType(respond.getVersionType());
        event.setMsg(respond.getMessage());
        event.setMarkNO(respond.getMarkNO());
        if (type == 3 || type == 4) {
            event.setHangOrderUid(respond.getHangOrderUid());
            event.setHangOrderItemUid(respond.getHangOrderItemUid());
        } else if (type == 5) {
            event.setDeleteReceiptUids(respond.getDeleteReceiptUids());
        }
        event.setSameId(sameId);
        Logger.printChunked("event.getMarkNO() = " + event.getMarkNO());
        Logger.printChunked("event.getSameId() = " + event.getSameId());
        Logger.printChunked("event.getHangOrderUid() = " + event.getHangOrderUid());
        Logger.printChunked("event.getHangOrderItemUid() = " + event.getHangOrderItemUid());
        Logger.printChunked("event.getDeleteReceiptUids() = " + event.getDeleteReceiptUids());
        BusProvider.getInstance().post(event);
    }

    /**
     * hasJob and pollJob each take the class lock separately, so run treats a null poll as an
     * empty queue and loops again.
     */
    private static synchronized boolean hasJob() {
        return !jobQueue.isEmpty();
    }

    private static synchronized HangJob pollJob() {
        return jobQueue.poll();
    }

    /**
     * Sends one job at a time on this thread and sleeps 50 ms when the queue is empty. An
     * interrupt during the sleep is logged and does not end the loop; only running does.
     */
    @Override
    public void run() {
        while (running) {
            if (hasJob()) {
                HangJob hangJob = pollJob();
                if (hangJob == null) {
                    continue;
                }
                sendJob(hostIp, port, hangJob);
            } else {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * An empty port setting falls back to 9315, and a non-numeric one makes Integer.parseInt throw
     * NumberFormatException out of start. With a null or empty host no thread starts, and queued
     * jobs stay in the static queue.
     */
    @Override
    public void start() {
        running = true;
        hostIp = SettingsStore.getHangHostIp();
        String portStr = SettingsStore.getHangPort();
        if (!portStr.equals("")) {
            port = Integer.parseInt(portStr);
        } else {
            port = 9315;
        }
        if (hostIp != null && !hostIp.equals("")) {
            Thread thread = new Thread(this);
            // A daemon thread, so the worker does not keep the JVM alive on its own.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Clears running first, then works on a local copy of socket, so the worker nulling the field
     * in between cannot cause a NullPointerException here. Closing makes a worker blocked in
     * connect or read fail with a SocketException. The worker then posts connectErrorMsg and exits
     * at its next check of running.
     */
    @Override
    public void stop() {
        running = false;
        Socket s = socket;
        if (s != null && !s.isClosed()) {
            try {
                s.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                s.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                s.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
            socket = null;
        }
    }
}
