/*
 * Maps one row of the prefixed project_ticket_special_plan table, listed by ascending date, to a
 * per-date plan. Each plan holds four ticket counts (am, am2, pm, pm2), a check-ahead minute value
 * and an open/closed status. The date-based constructors set the date, derive the weekday from it
 * and stamp both timestamps with the current time. getDictNums packs the four counts in a fixed
 * order, and setId rejects ids longer than 15 characters.
 */
package com.dralara.kjg.web.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.dralara.kjg.web.sys.utils.DateUtils;

import java.util.Date;

/**
 * 特殊天数数字字典Entity
 */
@Table(name = "${_prefix}project_ticket_special_plan", alias = "a", columns = {
    @Column(name = "id", attrName = "id", label = "id", isPK = true),
    @Column(name = "dict_date", attrName = "dictDate", label = "年月日时间"),
    @Column(name = "dict_week", attrName = "dictWeek", label = "当前日期所处周几"),
    @Column(name = "dict_am_ticket_num", attrName = "dictAmTicketNum", label = "dict_am_ticket_num"),
    @Column(name = "dict_pm_ticket_num", attrName = "dictPmTicketNum", label = "dict_pm_ticket_num"),
    @Column(name = "dict_am2_ticket_num", attrName = "dictAm2TicketNum", label = "dict_am2_ticket_num"),
    @Column(name = "dict_pm2_ticket_num", attrName = "dictPm2TicketNum", label = "dict_pm2_ticket_num"),
    @Column(name = "dict_check_ahead_min", attrName = "dictCheckAheadMin", label = "dict_check_ahead_min"),
    @Column(name = "status", attrName = "status", label = "status"),
    @Column(name = "created_at", attrName = "createdAt", label = "created_at"),
    @Column(name = "updated_at", attrName = "updatedAt", label = "updated_at"),
}, orderBy = "a.dict_date asc")
public class TicketSpecialPlan extends DataEntity<TicketSpecialPlan> {

	private static final long serialVersionUID = 1L;
	
	private Date   dictDate;		// 年月日时间
	private Integer   dictWeek;		// 周几
	private Integer   dictAmTicketNum;
	private Integer   dictPmTicketNum;
	private Integer   dictAm2TicketNum;
	private Integer   dictPm2TicketNum;
	private Integer   dictCheckAheadMin;		// 验票提前时间
	private Date   createdAt;		// created_at
	private Date   updatedAt;		// updated_at
	
	// Status is kept as a string, so callers compare against these "1"/"0" constants rather than
	// numbers.
	public static final String TYPE_STATUS_OPEN = "1";		// 类型1.状态（开放）
	public static final String TYPE_STATUS_CLOSE = "0";		// 类型2.状态（关闭）
	
	private String status;		// 状态（1:开放，0:关闭）
	
	// this(null) resolves to the String id constructor, the only one-argument constructor, so the
	// id starts null.
	public TicketSpecialPlan() {
		this(null);
	}
	

	// Parameters come in am, am2, pm, pm2 order, not the field order; the ints are boxed, so
	// counts built here are never null. Each new plan starts open.
	public TicketSpecialPlan(Date dictDate, int am, int am2
			, int pm ,int pm2) {
		super();
		this.setDictDate(dictDate);
		// The weekday is derived rather than passed in: it is one less than what
		// DateUtils.getDayOfWeek returns for dictDate.
		this.setDictWeek(DateUtils.getDayOfWeek(dictDate)-1);
		this.setDictAmTicketNum(am);
		this.setDictAm2TicketNum(am2);
		this.setDictPmTicketNum(pm);
		this.setDictPm2TicketNum(pm2);
		this.setStatus(TYPE_STATUS_OPEN);
		// Two separate new Date() calls are made, so createdAt and updatedAt can differ by a
		// millisecond.
		this.setCreatedAt(new Date());
		this.setUpdatedAt(new Date());
	}
	
	// Used for open/close entries only: the four ticket counts and dictCheckAheadMin stay null.
	public TicketSpecialPlan(Date dictDate, String status) {
		super();
		this.setDictDate(dictDate);
		this.setStatus(status);
		this.setDictWeek(DateUtils.getDayOfWeek(dictDate)-1);
		this.setCreatedAt(new Date());
		this.setUpdatedAt(new Date());
	}


	public TicketSpecialPlan(String id){
		super(id);
	}

	// Serialized with a time-of-day part even though each row stands for a single date.
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getDictDate() {
		return dictDate;
	}

	public void setDictDate(Date dictDate) {
		this.dictDate = dictDate;
	}
	public Integer getDictWeek() {
		return dictWeek;
	}

	public void setDictWeek(Integer dictWeek) {
		this.dictWeek = dictWeek;
	}
	
	public Integer getDictCheckAheadMin() {
		return dictCheckAheadMin;
	}

	public void setDictCheckAheadMin(Integer dictCheckAheadMin) {
		this.dictCheckAheadMin = dictCheckAheadMin;
	}
	
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Integer getDictAmTicketNum() {
		return dictAmTicketNum;
	}

	public void setDictAmTicketNum(Integer dictAmTicketNum) {
		this.dictAmTicketNum = dictAmTicketNum;
	}

	public Integer getDictPmTicketNum() {
		return dictPmTicketNum;
	}

	public Integer getDictAm2TicketNum() {
		return dictAm2TicketNum;
	}

	public void setDictAm2TicketNum(Integer dictAm2TicketNum) {
		this.dictAm2TicketNum = dictAm2TicketNum;
	}

	public Integer getDictPm2TicketNum() {
		return dictPm2TicketNum;
	}

	public void setDictPm2TicketNum(Integer dictPm2TicketNum) {
		this.dictPm2TicketNum = dictPm2TicketNum;
	}

	public void setDictPmTicketNum(Integer dictPmTicketNum) {
		this.dictPmTicketNum = dictPmTicketNum;
	}

	public String getStatus() {
		return status;
	}
	
	// Overrides the DataEntity setter and the constructors call it, so a change here also affects
	// construction.
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	
	// Order is am, am2, pm, pm2; elements are boxed and can be null when the plan came from the
	// status constructor.
	public Integer[] getDictNums() {
		return new Integer[]{getDictAmTicketNum(), getDictAm2TicketNum()
				, getDictPmTicketNum(), getDictPm2TicketNum()};
	}
	
	
	@Override
	public void setId(String id) {
		// ids longer than 15 characters are discarded
		if (!ObjectUtils.anyNotNull(id) || id.length() <= 15) {
			this.id = id;
		}else{
			this.id = null;
		}
	}
	
	
	
}
