package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ExchangeRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes for exchangeState, whose meanings are documented below.
	 */
	public static final int STATE_APPLY = 0;//申请中
	public static final int STATE_SUCCESS = 1;//已完成
	public static final int STATE_FAILED = 2;//未完成 
	
	public long id;
	/** 商品id */
	public long goodsConfigurationId;
	public String goodsName;
	/** 对应城市的departmentNo */
	public String departmentNo;
	/** 对应城市名 */
	public String orgName;
	/** 所属机构可兑换的总数额 */
	public int quota;
	/** 所属机构剩余可兑换的总数额 */
	public int operators;
	/** 兑换数量 */
	public int exchangeNum;
	/** 所需积分 */
	public int exchangePoints;
	/** 商品类型 0：一般券 1：教育券 2：免费券 3：优惠券 */
	public int goodsType;
	/** 是否经过审核 0：未审核（状态：申请中） 1：审核通过（状态：已兑换） 2：审核不通过（状态：审核未通过） */
	public int exchangeState;
	/** 手机号码 */
	public String userMobile;
	/** 用户昵称 */
	public String userNickName;
	/** 兑换码 */
	public String exchangeCode;
	/** 兑换时间 */
	public long exchangeDate;
	/** 兑换截止日期（商品兑换的失效时间） */
	public long exchangeOverDate;
	/** 确认兑换人(与确认兑换的时间) */
	public String confirmUser;
	/** 确认兑换的时间 */
	public String confirmExchangeDate;
	

}
