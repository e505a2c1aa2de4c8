/*
 * Maps a museum's settings to the project_museum table, with Lombok's @Data generating the
 * accessors for every field. Name, address and closing-day text carry length limits checked by
 * bean validation. Name filters use LIKE matching. Four pairs of start and end time strings are
 * not table columns and are only packed into a JSON array by toSessionArray. setId replaces the
 * inherited setter so that overlong ids are dropped.
 */
package com.dralara.kjg.web.sys.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.common.mybatis.mapper.query.QueryType;

import java.util.Date;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

/**
 * 博物馆管理Entity
 */
@Data
@Table(name="${_prefix}project_museum", alias="a", columns={
        @Column(name="id", attrName="id", label="id", isPK=true),
     	@Column(name="museum_name", attrName="museumName", label="museum_name", queryType= QueryType.LIKE),
		@Column(name="museum_addr", attrName="museumAddr", label="museum_addr"),
		@Column(name="close_week_day", attrName="closeWeekDay", label="close_week_day"),
		@Column(name="museum_capacity", attrName="museumCapacity", label="默认放票数量"),
		@Column(name="check_ahead_min", attrName="checkAheadMin", label="默认提前检票时间"),
		@Column(name="presell_ahead_day", attrName="presellAheadDay", label="默认提前售票天数"),
		@Column(name="xuzhi", attrName="xuzhi", label="订票须知"),
		@Column(name="pass_code", attrName="passCode", label="通行口令"),
		@Column(name="kefu", attrName="kefu", label="客服电话"),
		@Column(name="created_at", attrName="createdAt", label="created_at"),
		@Column(name="updated_at", attrName="updatedAt", label="updated_at"),
    	}, orderBy="a.id DESC"
)
public class Museum extends DataEntity<Museum> {

	private static final long serialVersionUID = 1L;
    
     // 博物馆名称
     @Length(min=0, max=32, message="museum_name长度不能超过 32 个字符")
     private String museumName;

     // 博物馆地址
     @Length(min=0, max=50, message="museum_addr长度不能超过 50 个字符")
     private String museumAddr;

     // 闭馆日
     @Length(min=0, max=10, message="close_week_day长度不能超过 10 个字符")
     private String closeWeekDay;

     // 默认放票数量
     private Integer museumCapacity;

     // 默认提前检票时间
     private Integer checkAheadMin;

     // 默认提前售票天数
     private Integer presellAheadDay;

     //创建时间
     @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
     private Date createdAt;

     //更新时间
     @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
     private Date updatedAt;

     //客服电话
     private String kefu;

     //订票须知
     private String xuzhi;

     //通行口令
     private String passCode;

	 // Session slots 3 to 6 kept as plain strings; they are absent from the column list, so they
	 // are not stored by this table mapping.
	 private String startTime3;	 
	 private String startTime4;	 
	 private String startTime5;
	 private String startTime6;
	 private String endTime3;	 
	 private String endTime4;	 
	 private String endTime5;
	 private String endTime6;


	 // Builds four objects in fixed order with ids 3, 4, 5 and 6, each pairing startTimeN with
	 // endTimeN. Unset times go in as null values, so the array always has four entries whatever
	 // is filled.
	 public JSONArray toSessionArray(){
	 	JSONObject json1 = new JSONObject();
	 	json1.put("id",3);
	 	json1.put("startTime",startTime3);
	 	json1.put("endTime",endTime3);
		JSONObject json2 = new JSONObject();
	 	json2.put("id",4);
	 	json2.put("startTime",startTime4);
	 	json2.put("endTime",endTime4);
		JSONObject json3 = new JSONObject();
	 	json3.put("id",5);
	 	json3.put("startTime",startTime5);
	 	json3.put("endTime",endTime5);
		JSONObject json4 = new JSONObject();
	 	json4.put("id",6);
	 	json4.put("startTime",startTime6);
	 	json4.put("endTime",endTime6);
	 	JSONArray jsonArray = new JSONArray();
	 	jsonArray.add(json1);
		jsonArray.add(json2);
		jsonArray.add(json3);
		jsonArray.add(json4);
	 	return jsonArray;
	 }


	// A museum built with no arguments starts with id "1" rather than a null id.
	public Museum(){
		this("1");
	}

	public Museum(String id){
		super(id);
	}

	// ids longer than 15 characters are discarded
	@Override
	public void setId(String id){
		// The null check runs first so length() is never called on null; for example "1" is kept,
		// while a 20-character id becomes null.
		if (ObjectUtils.anyNotNull(id) && id.length() > 15) {
			this.id = null;
		} else {
			this.id = id;
		}
	}
    
}
