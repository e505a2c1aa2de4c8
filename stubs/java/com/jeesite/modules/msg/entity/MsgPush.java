// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.msg.entity;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jeesite.common.entity.DataEntity;
import com.jeesite.common.mybatis.annotation.Column;
import com.jeesite.common.mybatis.annotation.Table;
import com.jeesite.modules.msg.entity.content.BaseMsgContent;

/**
 * A message pushed to a user (table js_sys_msg_push): who sent it to whom, its content (title and
 * text, stored as JSON in msg_content), push status and read status.
 */
@Table(name = "js_sys_msg_push", alias = "a", columns = {
		@Column(name = "id", attrName = "id", label = "编号", isPK = true),
		@Column(name = "msg_type", attrName = "msgType", label = "消息类型"),
		@Column(name = "msg_title", attrName = "msgTitle", label = "消息标题"),
		@Column(name = "msg_content", attrName = "msgContent", label = "消息内容"),
		@Column(name = "biz_key", attrName = "bizKey", label = "业务主键"),
		@Column(name = "biz_type", attrName = "bizType", label = "业务类型"),
		@Column(name = "receive_user_code", attrName = "receiveUserCode", label = "接受者用户编码"),
		@Column(name = "receive_code", attrName = "receiveCode", label = "接受者账号"),
		@Column(name = "receive_user_name", attrName = "receiveUserName", label = "接受者用户姓名"),
		@Column(name = "send_user_code", attrName = "sendUserCode", label = "发送者用户编码"),
		@Column(name = "send_user_name", attrName = "sendUserName", label = "发送者用户姓名"),
		@Column(name = "send_date", attrName = "sendDate", label = "发送时间"),
		@Column(name = "push_status", attrName = "pushStatus", label = "推送状态"),
		@Column(name = "read_status", attrName = "readStatus", label = "读取状态"),
		@Column(name = "read_date", attrName = "readDate", label = "读取时间"),
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间"),
		@Column(name = "update_date", attrName = "updateDate", label = "更新时间"),
}, orderBy = "a.send_date DESC")
public class MsgPush extends DataEntity<MsgPush> {

	private static final long serialVersionUID = 1L;

	private static final ObjectMapper JSON = new ObjectMapper();

	private String msgType;
	private String msgTitle;
	private String msgContent;
	private String bizKey;
	private String bizType;
	private String receiveUserCode;
	private String receiveCode;
	private String receiveUserName;
	private String sendUserCode;
	private String sendUserName;
	private Date sendDate;
	private String pushStatus;
	private String readStatus;
	private Date readDate;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/** Stores the content as JSON; its title also becomes the message title. */
	public void setMsgContentEntity(BaseMsgContent msgContentEntity) {
		try {
			this.msgContent = msgContentEntity != null ? JSON.writeValueAsString(msgContentEntity) : null;
			this.msgTitle = msgContentEntity != null ? msgContentEntity.getTitle() : null;
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getReceiveUserCode() {
		return receiveUserCode;
	}

	public void setReceiveUserCode(String receiveUserCode) {
		this.receiveUserCode = receiveUserCode;
	}

	public String getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}

	public String getReceiveUserName() {
		return receiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public String getSendUserCode() {
		return sendUserCode;
	}

	public void setSendUserCode(String sendUserCode) {
		this.sendUserCode = sendUserCode;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}
}
