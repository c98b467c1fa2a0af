/*
 * Intent keys and request codes that tell an order or send screen which page opened it. The
 * numeric codes run from 1001 to 1009 and are all distinct, so a receiver can branch on them
 * without overlap.
 */
package com.user.dogoingforgoods.constant;

public class ResultCode {

    /**
     * 从我的订单详情进入 发单或车单时 用于判断从哪里进入
     */
    public static final String WAHT_PAGE_START = "waht_page";
    /**
     * Key whose value tells the screen whether the order is a shared-load one or a whole-truck
     * one.
     */
    public static final String FIGHT_CAR_OR_ALL_CAR = "fight_car_or_all_car";


    /**
     * 整车发单从我的发单页进入
     */
    public static final int START_ALL_CAR_PENDING = 1005;

    /**
     * 拼车从我的发单页进入
     */
    public static final int START_FIGHT_CAR_PENDING = 1009;

    /**
     * 整车从底部导航栏进入
     */
    public static final int ALL_CAR_PENDING_REFUSH = 1001;


    /**
     * 拼车从底部导航栏进入
     */
    public static final int FIGHT_CAR_PENGING_REFUSH = 1002;

    /**
     * 订单列表 ——》选择服务商/待付款 》根据code 判断跳转
     */
    public static final int START_SELECTOFFER_OR_PAY_CODE = 1003;


    /**
     * 运单列表进入发单
     */
    public static final int FIGHT_CAR_SEND_GOODS = 1004;


    /**
     * 进行中的整车订单进入
     */
    public static final int START_ALL_CAR_UNDDER_WAY = 1006;

    /**
     * 已完成的拼车订单进入
     */
    public static final int START_FIGHT_CAR_FINISH = 1008;

    /**
     * 已完成的整车订单进入
     */
    public static final int START_ALL_CAR_FINISH = 1007;
}
