/*
 * Entity subclass that adds no fields or methods of its own.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

public class PlaceholderSyncEntity extends Entity {

}
