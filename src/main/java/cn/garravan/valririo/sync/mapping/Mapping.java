package cn.garravan.valririo.sync.mapping;

/**
 * Ties one sync entity type (by its simple class name) to the local table its rows are stored in.
 */
public class Mapping {

    private final String entityName;
    private final String tableName;

    public Mapping(String entityName, String tableName) {
        this.entityName = entityName;
        this.tableName = tableName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        return "Mapping{" + entityName + " -> " + tableName + '}';
    }
}
