/*
 * Records face-recognition events sent by devices and answers queries over the stored history.
 * uploadFace checks the device and resolves the face id to an active employee. It then inserts the
 * history row, may push the employee to display screens through the WebSocket provider within a
 * configured time window, and returns the employee's details to the terminal. uploadFaceOffline
 * sends a batch of captured records through that same path. Most query methods pass a filter
 * entity straight to FaceHistoryDao, and some add conditions to its sqlMap first.
 */
package com.dralara.kjg.web.sys.service.support;

import com.jeesite.common.entity.Page;
import com.jeesite.common.idgen.IdGen;
import com.jeesite.common.lang.DateUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.mybatis.mapper.query.QueryType;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.constant.BusinessConsts;
import com.dralara.kjg.web.sys.dao.FaceHistoryDao;
import com.dralara.kjg.web.sys.dto.HistoryRecord;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.entity.ResponseInfo;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.websocket.WebSocketMessageProvider;
import com.lenovo.nowgo.common.constant.ResponseCode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class FaceHistoryServiceSupport extends CrudService<FaceHistoryDao,FaceHistory> implements FaceHistoryService {

	/**
	 * Base for the avatar URLs built in sendUserInfo.
	 */
	@Value("${faceFile.register.url}")
	private String faceImageUrl;
	/**
	 * Pushing to display screens happens only when this is true and a WebSocketMessageProvider
	 * bean exists.
	 */
	@Value("${biz.display.enable}")
	private Boolean pushMessaheEnable;
	/**
	 * Together with the finish time this forms the push window, compared as HH:mm:ss text: begin
	 * is inclusive, finish is exclusive.
	 */
	@Value("${biz.display.pushTime.begin}")
	private String beginPushTime;
	@Value("${biz.display.pushTime.finish}")
	private String finishPushTime;
	
	@Autowired
	private FaceHistoryDao faceHistoryDao;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private EmpService empService;
	
	/**
	 * Optional bean; it stays null when none is configured, which uploadFace checks before
	 * pushing.
	 */
	@Autowired(required=false)
	private WebSocketMessageProvider webSocketMessageProvider;
	
    @Override
    public List<Map<String, Long>> findDistinctEmployeeCountByDay(FaceHistory faceHistory){
    	return faceHistoryDao.findDistinctEmployeeCountByDay(faceHistory);
    	
    	
    }
	
	@Override
	public Long findDistinctEmployeeCount(FaceHistory faceHistory){
    	return faceHistoryDao.findDistinctEmployeeCount(faceHistory);
	}
	
	@Override
	@Transactional(readOnly = false)
	public ResponseInfo uploadFace(FaceHistory faceHistory) {
		// An unknown device, or one marked DEVICE_DISABLE, is answered before anything is stored.
		Device device = deviceService.get(faceHistory.getLocationId());
		if (null == device) {
			logger.info("locationId not found");
			return new ResponseInfo(ResponseCode.FACE_DEVICE_NOT_FOUND, "locationId");
		}
		
		if (BusinessConsts.DEVICE_DISABLE.getCode().equals(device.getDeviceEnable())) {
			logger.info("forbidden");
			return new ResponseInfo(ResponseCode.DEVICE_DISABLED);
		}
		
		Date curDate = new Date();
		Emp faceEmp = null;
		// A face id maps to an employee only if it is not the guest code and an employee with
		// status "0" holds it; the first match is used. A null id, the guest code and an unmatched
		// id all become -2.
		Integer faceId = faceHistory.getFaceId();
		if (null != faceId) {
			if (!Integer.valueOf(BusinessConsts.GUEST_FACE_ID.getCode()).equals(faceId)) {
			    Emp emp = new Emp();
			    emp.setFaceId(faceId);
			    emp.setStatus("0");
	            List<Emp> findList = empService.findList(emp );
	            if (null != findList && findList.size() > 0) {
	            	faceEmp = findList.get(0);
	            }
				
				if (null == faceEmp) {
					logger.warn("findBy method: Hos emp null with faceId {} ", faceId);
					faceId = -2;
				} else {
					faceHistory.setEmp(faceEmp);
				}
				
			} else {
				faceId = -2; // 访客
			}
		} else {
			faceId = -2;
		}
		faceHistory.setFaceId(faceId);
		
		// Every call assigns a new id. The create time is now, unless the record carries the time
		// it was captured (uploadFaceOffline).
		faceHistory.setId(IdGen.uuid());
		faceHistory.setCreateDate(null == faceHistory.getCreateDate() ? curDate : faceHistory.getCreateDate());
		faceHistory.setDevice(device);
		
		// A failed insert is printed and answered with SAVE_FAILED, so the device keeps the record.
		try {
            faceHistoryDao.insert(faceHistory);
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseInfo(ResponseCode.SAVE_FAILED, "faceHistory");
        }
		
		// A guest face id is answered with NOT_ALLOW_STRANGER_ENTER after its row is saved, with
		// no push and no employee data.
		if (Integer.valueOf(BusinessConsts.GUEST_FACE_ID.getCode()).equals(faceId)) {
			logger.warn("NOT_ALLOW_STRANGER_ENTER");
			return new ResponseInfo(ResponseCode.NOT_ALLOW_STRANGER_ENTER);
		}
		
		// resultCode is set to SUCCESS here, so the push step and the employee map below both
		// follow.
		Integer resultCode = ResponseCode.SUCCESS;
		
		logger.info("resultCode {}",resultCode);
		
		if (resultCode.equals(ResponseCode.SUCCESS)) {
			
			if (pushMessaheEnable && null != webSocketMessageProvider) {
				// 判断showdeviceid是否配置了，如果配置了就推送。
				String curTime = DateUtils.formatDate(curDate, "HH:mm:ss");
				// Text comparison of HH:mm:ss: with a window from 08:00:00 to 18:00:00, 17:59:59
				// pushes and 18:00:00 does not.
				if (curTime.compareTo(beginPushTime) >= 0 && curTime.compareTo(finishPushTime) < 0) {
					sendUserInfo(device.getShowDeviceId(), faceEmp.getId(), faceEmp.getFaceImageName(), faceEmp.getRealName());
				}
			}
		}
		
		if (ResponseCode.SUCCESS.equals(resultCode) || 
				ResponseCode.NOT_ALLOW_EMP_ENTER.equals(resultCode) || 
				ResponseCode.NOT_IN_VALIDATE_DATE.equals(resultCode)) {
			
			// 返回给终端部分员工信息，方便错误时输出
			Map<String, Object> empMap = new HashMap<>(8);
			empMap.put("empId",faceEmp.getId());
			empMap.put("realname",faceEmp.getRealName());
			// Office name, job number and job fall back to an empty string, so the terminal always
			// gets all five keys.
			String offoceName = "";
			if (null!=faceEmp.getOffice()) {
				offoceName = faceEmp.getOffice().getOfficeName();
			}
			empMap.put("officeName", offoceName);
			empMap.put("jobNumber", StringUtils.isEmpty(faceEmp.getJobNumber()) ? "" : faceEmp.getJobNumber());
			empMap.put("job", StringUtils.isEmpty(faceEmp.getJob()) ? "" : faceEmp.getJob());
			
			return new ResponseInfo(resultCode, empMap);
		} else {
			return new ResponseInfo(resultCode);
		}
	}
	
	/**
	 * Returns history of employees seen by devices with this display id, with create_date from
	 * beginTime inclusive to endTime exclusive.
	 */
	@Override
	public List<FaceHistory> findByShowDeviceId(String showDeviceId, String beginTime, String endTime) {
		Device device = new Device();
		device.setShowDeviceId(showDeviceId);
		FaceHistory faceHistory = new FaceHistory();

		faceHistory.setDevice(device);
		faceHistory.setFaceId_ne();
		faceHistory.setEmpId_not_null();
		faceHistory.getSqlMap().getWhere().and("create_date", QueryType.GTE, beginTime);
		faceHistory.getSqlMap().getWhere().and("create_date", QueryType.LT, endTime);
		return findList(faceHistory);
	}
	
	/**
	 * keys is a comma-separated list of display ids, and each id gets one message, so "a,b" sends
	 * two. An empty value is logged and nothing is sent.
	 */
	private void sendUserInfo(String keys, String empId, String avatar, String realname) {
		if (StringUtils.isEmpty(keys)) {
			logger.warn("Show device id is null");
			return;
		}
		String avatarUrl = faceImageUrl + "/compress/" + avatar;
		logger.info("avatarUrl = {}",avatarUrl);
		String[] keyList = keys.split(",");
		for (String key : keyList) {
			webSocketMessageProvider.sendUserInfo(key, empId, realname, avatarUrl);
		}
		
	}
	
	/**
	 * A null filter returns the page unchanged. Otherwise only rows that have an employee id,
	 * whose employee has status "0", are paged, so faceHistory.getEmp() must not be null.
	 */
	@Override
	public Page<FaceHistory> findEmployeePage(Page<FaceHistory> page, FaceHistory faceHistory) {
		if (faceHistory == null) {
			return page;
		}
		faceHistory.getEmp().getSqlMap().getWhere().and("status", QueryType.EQ, "0"); // 员工
		faceHistory.getSqlMap().getWhere().and("emp_id", QueryType.IS_NOT_NULL, null);
		return super.findPage(page, faceHistory);
	}
	
	@Override
	public List<FaceHistory> findDistinctEmpHistory(FaceHistory entity) {
		return faceHistoryDao.findDistinctEmpHistory(entity);
	}
	
	/**
	 * Counts distinct employees on the given devices, with both create-date bounds set to
	 * selectDate. A null count from the DAO becomes 0.
	 */
	@Override
	public Long getEmpCount(List<String> deviceList, Date selectDate) {
		String[] deviceIds = new String[deviceList.size()];
		deviceList.toArray(deviceIds);
		FaceHistory faceHistory = new FaceHistory();
		faceHistory.setLocationId_in(deviceIds);
		faceHistory.setCreateDate_gte(selectDate);
		faceHistory.setCreateDate_lte(selectDate);
		faceHistory.setFaceId_ne();
		
		Long empCount = faceHistoryDao.findDistinctEmployeeCount(faceHistory);
		if(null != empCount) {
			return empCount;
		}else {
			return 0L;
		}
	}
	@Override
    public Long  findEmployeeCount(FaceHistory faceHistory){
	    return faceHistoryDao.findEmployeeCount(faceHistory);
    }
    @Override
	public List<Map<String,Object>> findPushForwardGuestCount(FaceHistory entity) {
		return faceHistoryDao.findPushForwardGuestCount(entity);
	}

	/**
	 * 上传离线识别记录
	 */
	@Override
	@Transactional(readOnly = false)
	public ResponseInfo uploadFaceOffline(List<HistoryRecord> historyRecordList) throws Exception {
		// With an empty list, the no-argument ResponseInfo is returned. Otherwise records pass
		// through uploadFace in order, and the first one not answered with SUCCESS stops the loop
		// with an Exception carrying its message. After a full run, the last record's response is
		// returned.
		ResponseInfo responseInfo = new ResponseInfo();
		for (HistoryRecord historyRecord : historyRecordList) {
			// Each record gets its own entity, so that no employee carries over to the next one.
			FaceHistory faceHistory = new FaceHistory();
			logger.info("upload face: faceId = " + (historyRecord.getFaceId() == null ? "null" : historyRecord.getFaceId()) + ", locationId = " + historyRecord.getPadId());
			faceHistory.setFaceId(historyRecord.getFaceId());
			faceHistory.setLocationId(historyRecord.getPadId());
			faceHistory.setFilePath(historyRecord.getUrl());
			// The capture time becomes the create date, since uploadFace fills in the current time
			// only when this is null.
			faceHistory.setCreateDate(historyRecord.getCreateTime());
			responseInfo = uploadFace(faceHistory);
			if (!ResponseCode.SUCCESS.equals(responseInfo.getCode())) {
				throw new Exception(responseInfo.getMsg());
			}
		}
		return responseInfo;
	}
}
