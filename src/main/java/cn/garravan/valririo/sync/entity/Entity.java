package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * Base type of every record the data sync downloads from the cloud API and stores in a local
 * table. It carries no columns of its own: each subclass declares its fields, and
 * {@link cn.garravan.valririo.sync.configuration.SyncConfigurationContainer} maps the subclass's
 * simple name to the table that holds its rows. Serializable so entities can travel in Intents
 * and Bundles.
 */
public class Entity implements Serializable {

    private static final long serialVersionUID = 1L;

}
