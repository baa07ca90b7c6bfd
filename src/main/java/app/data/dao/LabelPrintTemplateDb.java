/*
 * Stores label print templates keyed by uid and reads them back as SdkLabelPrintingTemplate
 * objects. query maps each row by column position in ascending id order. updateIsDefault calls
 * query to confirm that a template exists, then changes only its isDefault flag. These methods
 * share one database handle, which is refreshed whenever createTable runs.
 */
package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class LabelPrintTemplateDb {

    private static LabelPrintTemplateDb instance;
    private SQLiteDatabase database;

    private LabelPrintTemplateDb() {
        database = ApiConfig.getDatabase();
    }

    public static LabelPrintTemplateDb getInstance() {
        if (instance == null) {
            instance = new LabelPrintTemplateDb();
        }
        return instance;
    }

    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS labelPrintTemplate(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("userId INTEGER,");
        sb.append("uid INTEGER,");
        sb.append("labelType INTEGER,");
        sb.append("specType INTEGER,");
        sb.append("title TEXT,");
        sb.append("template TEXT,");
        // A row inserted without isDefault is not a default template. The value is an int flag
        // that query reads with getInt.
        sb.append("isDefault INTEGER DEFAULT 0,");
        sb.append("specTypeValue VARCHAR(50),");
        sb.append("templateJson VARCHAR,");
        // Because uid is unique, the uid lookup in updateIsDefault matches at most one row.
        sb.append("UNIQUE(uid));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * Copies only isDefault from the given template to the stored row with the same uid, leaving
     * every other column as stored. If no stored row has that uid it returns without inserting.
     * Example: a template with uid 42 and isDefault 1 sets isDefault=1 on row uid 42 when that row
     * exists.
     */
    public synchronized void updateIsDefault(SdkLabelPrintingTemplate labelPrintingTemplate) {
        // The long uid is turned into text by string concatenation, because selectionArgs takes
        // strings.
        ArrayList<SdkLabelPrintingTemplate> list = query("uid=?", new String[]{labelPrintingTemplate.getUid() + ""});
        if (list.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("isDefault", labelPrintingTemplate.getIsDefault());
        database.update("labelPrintTemplate", values, "uid=?", new String[]{labelPrintingTemplate.getUid() + ""});
    }

    public ArrayList<SdkLabelPrintingTemplate> query(String selection, String[] selectionArgs) {
        ArrayList<SdkLabelPrintingTemplate> list = new ArrayList<>();
        // Sorting by the AUTOINCREMENT id returns templates in the order their rows were inserted.
        Cursor cursor = database.query("labelPrintTemplate", null, selection, selectionArgs, null, null, "id ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes 0 to 9 follow the column order in createTable, with id at 0 and
                    // templateJson at 9.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int labelType = cursor.getInt(3);
                    int specType = cursor.getInt(4);
                    String title = cursor.getString(5);
                    String template = cursor.getString(6);
                    int isDefault = cursor.getInt(7);
                    String specTypeValue = cursor.getString(8);
                    String templateJson = cursor.getString(9);

                    SdkLabelPrintingTemplate labelPrintingTemplate = new SdkLabelPrintingTemplate();
                    labelPrintingTemplate.setId(id);
                    labelPrintingTemplate.setUserId(userId);
                    labelPrintingTemplate.setUid(uid);
                    labelPrintingTemplate.setLabelType(labelType);
                    labelPrintingTemplate.setSpecType(specType);
                    labelPrintingTemplate.setTitle(title);
                    labelPrintingTemplate.setTemplate(template);
                    labelPrintingTemplate.setIsDefault(isDefault);
                    labelPrintingTemplate.setSpecTypeValue(specTypeValue);
                    labelPrintingTemplate.setTemplateJson(templateJson);

                    list.add(labelPrintingTemplate);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

}
