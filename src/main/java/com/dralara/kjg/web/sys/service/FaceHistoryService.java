/*
 * Service contract for face-recognition history. It covers CRUD over FaceHistory, paged and
 * distinct-employee queries, and employee counts overall and per day. It also offers lookups by
 * display device and date range, a per-device employee count from a date, and uploading one record
 * or a batch of offline records.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.entity.Page;
import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.dto.HistoryRecord;
import com.dralara.kjg.web.sys.entity.FaceHistory;
import com.dralara.kjg.web.sys.entity.ResponseInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 设备识别记录service
 */
public interface FaceHistoryService extends CrudServiceApi<FaceHistory> {

	/**
	 * Takes the Page to fill as well as the filter entity, unlike the single-argument findPage.
	 */
	Page<FaceHistory> findEmployeePage(Page<FaceHistory> page, FaceHistory faceHistory);

    List<FaceHistory> findDistinctEmpHistory(FaceHistory faceHistory);

    Long findDistinctEmployeeCount(FaceHistory faceHistory);

    List<Map<String, Long>> findDistinctEmployeeCountByDay(FaceHistory faceHistory);

    Long findEmployeeCount(FaceHistory faceHistory);

    /**
     * 上传面部识别记录到API内部接口
     * @param faceHistory
     * @return
     */
    ResponseInfo uploadFace(FaceHistory faceHistory);

    /**
     * 根据设备Id，开始时间，结束时间获取faceHistory的记录
     * @param showDeviceId
     * @param startDate
     * @param endDate
     */
    List<FaceHistory> findByShowDeviceId(String showDeviceId, String startDate, String endDate);

    /**
     * 通过设备id列表，统计指定时间范围内的员工数量
     * @param showDeviceIds
     * @param date
     * @return
     */
    Long getEmpCount(List<String> showDeviceIds, Date date);

    /**
     * Returns each row as a map whose keys come from the underlying query.
     */
    List<Map<String, Object>> findPushForwardGuestCount(FaceHistory faceHistory);

    /**
     * 批量上传面部识别记录
     * @return
     */
    ResponseInfo uploadFaceOffline(List<HistoryRecord> historyRecordList) throws Exception;
}
