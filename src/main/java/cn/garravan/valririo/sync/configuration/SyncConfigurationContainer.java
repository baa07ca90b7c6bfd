package cn.garravan.valririo.sync.configuration;

/**
 * Process-wide holder of the sync configuration: which local table each sync entity is stored
 * in. Tables whose names differ from the entity's default ("SyncXxx" -> "xxx") are registered
 * here; the names are the ones the app's DAOs create.
 */
public class SyncConfigurationContainer {

    private static volatile SyncConfigurationContainer instance;

    private final MappingCollection mappingCollection = new MappingCollection();

    private SyncConfigurationContainer() {
        mappingCollection.add("SyncPayMethodSwitch", "paymentswitch");
        mappingCollection.add("SyncLabelPrintingTemplate", "labelPrintTemplate");
        mappingCollection.add("SyncProductAttributeMapping", "productAttr_mapping");
        mappingCollection.add("SyncRetailTemplate", "wholesaleTemplate");
        mappingCollection.add("SyncRetailTemplateInfo", "wholesaleTemplateInfo");
    }

    public static SyncConfigurationContainer getInstance() {
        if (instance == null) {
            synchronized (SyncConfigurationContainer.class) {
                if (instance == null)
                    instance = new SyncConfigurationContainer();
            }
        }
        return instance;
    }

    public MappingCollection getMappingCollection() {
        return mappingCollection;
    }
}
