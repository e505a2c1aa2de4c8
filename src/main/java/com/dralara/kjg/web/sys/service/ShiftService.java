/*
 * Declares shift operations on top of the generic CRUD API: saving from a parameter map, lookups
 * by id or orgid, default-shift retrieval, and per-day calendar shift data returned as a list of
 * maps.
 */
package com.dralara.kjg.web.sys.service;

import com.jeesite.common.service.api.CrudServiceApi;
import com.dralara.kjg.web.sys.entity.Shift;

import java.util.List;
import java.util.Map;

/**
 * work_shift Service接口
 */
public interface ShiftService extends CrudServiceApi<Shift> {

    //区分新增和编辑
    public Shift saveShiftInfo(Map<String, Object> params);

    //获取工号/部门，名称，值的
    public String getShiftAndOfficeInfo();

    public Shift findByIda(String id);

    public Shift getEmpShiftInfo(String orgid);

    //获取默认班次
    public Shift getDefaultShift(String orgid);
    //获取R端默认班次信息，用户在R端选择默认编辑班次时调用
    public Shift getDefaultRHosShiftInfo(Map<String, Object> params);

    /**
     * 获取日历加班次指定天的班次信息
     * @return
     */
    public List<Map<String,Object>>  getDesignationShiftinfo(Shift shift);
}
