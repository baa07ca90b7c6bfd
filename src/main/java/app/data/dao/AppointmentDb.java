/*
 * Creates the appointment table, which holds bookings: who booked and for whom, the time window,
 * customer contact details, prepayment and payment method, pickup type, area and service-object
 * details. A lazily created singleton holds the database handle, and createTable is its only
 * operation.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class AppointmentDb {

    private static AppointmentDb instance;
    private SQLiteDatabase database;

    private AppointmentDb() {
        database = ApiConfig.getDatabase();
    }

    /**
     * Synchronized so that two threads calling this on first use cannot each build an instance.
     * The handle captured by the constructor is replaced whenever createTable runs.
     */
    public static synchronized AppointmentDb getInstance() {
        if (instance == null) {
            instance = new AppointmentDb();
        }
        return instance;
    }


    public boolean createTable() {
        // Re-reads the handle so the table is created in whatever database ApiConfig.getDatabase()
        // returns now, not only in the one seen at construction.
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS appointment (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("uid INTEGER,");
        sb.append("status INTEGER,");
        sb.append("beReservedorUid INTEGER,");
        sb.append("beginDateTime TEXT,");
        sb.append("endDateTime TEXT,");
        sb.append("customerUid INTEGER,");
        sb.append("customerName TEXT,");
        sb.append("customerTel TEXT,");
        sb.append("remarks TEXT,");
        sb.append("createdDatetime TEXT,");
        sb.append("updateDateTime TEXT,");

        sb.append("prepayAount decimal(10,5),");
        sb.append("appointAmount decimal(10,5),");
        sb.append("payMethodCode INTEGER,");
        sb.append("payMethod TEXT,");
        sb.append("pickupType INTEGER,");

        sb.append("appointmentType INTEGER,");
        sb.append("areaNumber INTEGER,");
        sb.append("markNumber INTEGER,");
        sb.append("serviceObjectName TEXT,");
        sb.append("serviceObjectSex INTEGER,");
        sb.append("serviceObjectTypeName TEXT,");
        sb.append("serviceObjectEntityKey INTEGER,");

        // With UNIQUE(uid), a second row with the same uid is a constraint conflict. Because of IF
        // NOT EXISTS, a database that already has this table keeps its existing columns, so
        // columns added to this statement never reach it.
        sb.append("UNIQUE(uid));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
