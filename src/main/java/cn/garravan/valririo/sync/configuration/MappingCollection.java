package cn.garravan.valririo.sync.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.garravan.valririo.sync.mapping.Mapping;

/**
 * Entity-name to table mappings. An entity can be stored in more than one table; the first
 * mapping is its main table. A "SyncXxx" entity without an explicit mapping is stored in table
 * "xxx" (lower case; SQLite table names ignore case), so only tables named otherwise need to be
 * added. Names that are neither registered nor start with "Sync" have no mapping (empty list).
 */
public class MappingCollection {

    private static final String SYNC_PREFIX = "Sync";

    private final Map<String, List<Mapping>> mappings = new LinkedHashMap<>();

    public synchronized void add(Mapping mapping) {
        List<Mapping> list = mappings.get(mapping.getEntityName());
        if (list == null) {
            list = new ArrayList<>(1);
            mappings.put(mapping.getEntityName(), list);
        }
        for (Mapping m : list) {
            if (m.getTableName().equalsIgnoreCase(mapping.getTableName()))
                return;
        }
        list.add(mapping);
    }

    public void add(String entityName, String tableName) {
        add(new Mapping(entityName, tableName));
    }

    /**
     * Returns the mappings of the entity with this simple name, never null.
     */
    public synchronized List<Mapping> get(String entityName) {
        List<Mapping> list = mappings.get(entityName);
        if (list != null)
            return Collections.unmodifiableList(list);

        if (entityName != null && entityName.length() > SYNC_PREFIX.length()
                && entityName.startsWith(SYNC_PREFIX)) {
            String tableName = entityName.substring(SYNC_PREFIX.length()).toLowerCase();
            return Collections.singletonList(new Mapping(entityName, tableName));
        }
        return Collections.emptyList();
    }

    /**
     * Main table of the entity, or null when it has none.
     */
    public String getTableName(String entityName) {
        List<Mapping> list = get(entityName);
        return list.isEmpty() ? null : list.get(0).getTableName();
    }

    public synchronized boolean contains(String entityName) {
        return mappings.containsKey(entityName);
    }
}
