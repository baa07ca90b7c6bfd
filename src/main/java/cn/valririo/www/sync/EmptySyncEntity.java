package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

/**
 * 一个没有任何属性的空占位实体类
 *
 */

public class EmptySyncEntity extends Entity {

}
