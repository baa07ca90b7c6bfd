package cn.valririo.www.hostclient.communication.common;

/**
 * Codes are grouped by thousands: 1xxx table actions, 2xxx pending orders, 3xxx refresh, and 4xxx
 * self-service orders. Ordinal values do not match these codes.
 */
public enum ActionType {
    /// <summary>
    /// 开台
    /// </summary>
    KaiTai(1001),
    /// <summary>
    /// 撤台
    /// </summary>
    CheTai(1002),
    /// <summary>
    /// 换台
    /// </summary>
    HuanTai(1003),
    /// <summary>
    /// 连台
    /// </summary>
    LianTai(1004),
    /// <summary>
    /// 修改桌台状态
    /// </summary>
    ModifyTableStatus(1005),

    /// <summary>
    /// 添加待结算单
    /// </summary>
    AddPendingOrder(2001),
    /// <summary>
    /// 修改待结算单
    /// </summary>
    ModifyPendingOrder(2002),
    /// <summary>
    /// 修改菜品状态
    /// </summary>
    ModifyDishesStatus(2003),
    /// <summary>
    /// 锁定待结算单状态
    /// </summary>
    LockPendingOrderState(2004),
    /// <summary>
    /// 解锁待结算单状态
    /// </summary>
    UnLockPendingOrderState(2005),
    /// <summary>
    /// 删除待结算单
    /// </summary>
    DeletePendingOrder(2006),
    /// <summary>
    /// 确认待结算单
    /// </summary>
    ConfirmPendingOrder(2007),
    /// <summary>
    /// 转菜
    /// </summary>
    ZhuanCai(2008),
    /// <summary>
    /// 开台并加单
    /// </summary>
    KaiTaiAndAddPendingOrder(2009),
    /// <summary>
    /// 换台并修改待结算单
    /// </summary>
    HuanTaiAndModifyPendingOrderAction(2010),
    /// <summary>
    /// 按预约添加待结算单
    /// </summary>
    AddPendingOrderByAppointmentAction(2011),
    /// <summary>
    /// 刷新通知
    /// </summary>
    RefreshAction(3001),

    /// <summary>
    /// 空桌子待结算下单（自助下单）
    /// </summary>
    SelfServiceOrderPendingOnEmptyTableAction(4001),
    /// <summary>
    /// 有桌子待结算下单（自助下单）
    /// </summary>
    SelfServiceOrderPendingOnTableAction(4002),
    /// <summary>
    /// 往已存在的待结算单中下单（自助下单）
    /// </summary>
    SelfServiceOrderAppendingAction(4003);

    /**
     * This is the wire code. Comparing an ActionItem's int against ordinal() would never match,
     * since 1001 is not 0.
     */
    int type;

    ActionType(int type) {
        this.type = type;
    }

    /**
     * Use this value, not ordinal(), when matching ActionItem.getActionType().
     */
    public int getType() {
        return type;
    }
}
