/*
 * Singleton that only creates the appointment table, one row per uid. Each row holds an
 * appointment's status, reserved party, time window, customer details, prepaid and appointment
 * amounts, payment method, pickup and appointment types, area and mark numbers, and the service
 * object's name, sex, type and id. createTable re-fetches the handle from DatabaseProvider first.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class AppointmentDao {
    private static AppointmentDao instance;

    public static synchronized AppointmentDao getInstance() {
        if(instance==null){
            instance = new AppointmentDao();
        }
        return instance;
    }

    private SQLiteDatabase database;

    private AppointmentDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // IF NOT EXISTS keeps an existing table with its old columns, so columns added to this
        // statement do not reach an installed database.
        String sqlForXmsdkAppointment = "CREATE TABLE IF NOT EXISTS appointment ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "status INTEGER,"
                + "beReservedorUid INTEGER,"
                + "beginDateTime TEXT,"
                + "endDateTime TEXT,"
                + "customerUid INTEGER,"
                + "customerName TEXT,"
                + "customerTel TEXT,"
                + "remarks TEXT,"
                + "createdDatetime TEXT,"
                + "updateDateTime TEXT,"
                + "prepayAount decimal(10,5),"
                + "appointAmount decimal(10,5),"
                + "payMethodCode INTEGER,"
                + "payMethod TEXT,"
                + "pickupType INTEGER,"
                + "appointmentType INTEGER,"
                + "areaNumber INTEGER,"
                + "markNumber INTEGER,"
                + "serviceObjectName TEXT,"//服务对象名称
                + "serviceObjectSex INTEGER,"//服务对象性别
                + "serviceObjectTypeName TEXT,"//服务对象类型
                + "serviceObjectEntityKey INTEGER,"//服务对象编号ID
                + "UNIQUE(uid));";
        database.execSQL(sqlForXmsdkAppointment);

        return true;
    }
}
