/*
 * Holds one shared DAO for the packageLabelText table; the synchronized getInstance keeps
 * concurrent first calls to one instance.
 */
package app.data.dao;

/**
 * DAO of the packageLabelText table.
 */
public class PackageLabelTextDao extends ColumnsTableDao {

    private static PackageLabelTextDao instance;

    private PackageLabelTextDao() {
        super("packageLabelText", "");
    }

    public static synchronized PackageLabelTextDao getInstance() {
        if (instance == null) {
            instance = new PackageLabelTextDao();
        }
        return instance;
    }
}
