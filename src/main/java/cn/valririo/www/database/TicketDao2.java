/*
 * Singleton that only creates xmsmkTicket, which stores sales tickets after checkout. Each txnId
 * appears once, with its user, business type, amount, pay time and type, channel, send state,
 * phone MD5, response code, raw payment reply, settlement date, and terminal merchant and number.
 * txnAmt is an INTEGER column, so amounts are whole numbers in whatever unit the writer uses.
 * createTable re-fetches the handle from DatabaseProvider and leaves an existing table unchanged.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    【收银后的销售单据】的数据库操作类。
 */
public class TicketDao2 {
    private static TicketDao2 instance;

    public static synchronized TicketDao2 getInstance() {
        if (instance == null) {
            instance = new TicketDao2();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private TicketDao2() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        String sqlForXmsmkTicket = "CREATE TABLE IF NOT EXISTS xmsmkTicket ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "txnId INTEGER,"//销售单据号
                + "userUid TEXT,"
                + "bizType TEXT,"//业务类型
                + "txnAmt INTEGER,"//订单金额
                + "payTime TEXT,"
                + "payType TEXT,"//支付方式
                + "txnChannel TEXT,"//交易应用渠道
                + "sentState INTEGER,"//发送状态
                + "phoneMd5 TEXT,"//手机号MD5
                + "respCode TEXT,"//响应码
                + "payResult TEXT,"//支付应答原文
                + "settleDate TEXT,"//清算日期
                + "terminalMerchants TEXT,"
                + "terminalNumber TEXT,"
                + "UNIQUE(txnId));";
        database.execSQL(sqlForXmsmkTicket);

        return true;
    }
}
