/*
 * Manages attendance shifts per office. saveShiftInfo either builds a new shift from request map
 * values via getDefaultRHosShiftInfo, or overwrites an existing shift when an id is given.
 * getShiftAndOfficeInfo returns a JSON list of the offices the current user may see, each with its
 * shifts. getEmpShiftInfo returns an office's earliest-created shift, inserting a configured
 * default from getDefaultShift when there is none; getDesignationShiftinfo wraps one shift in the
 * same office-and-shift-list shape, with blanks for missing fields.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSON;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;
import com.jeesite.common.service.CrudService;
import com.jeesite.modules.sys.entity.Office;
import com.jeesite.modules.sys.utils.UserUtils;
import com.dralara.kjg.web.sys.dao.ShiftDao;
import com.dralara.kjg.web.sys.entity.Shift;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.service.ShiftService;
import com.dralara.kjg.web.sys.utils.BusinessUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class ShiftServiceSupport extends CrudService<ShiftDao, Shift> implements ShiftService{



    @Autowired
    private ShiftDao shiftDao;
    @Autowired
    private MyOfficeService myOfficeService;
    /**
     * Saves and updates go through this injected bean rather than through this, so they pass
     * through the bean's proxy and its transaction settings.
     */
    @Autowired
    ShiftService shiftService;


    /**
     * The office code read from office.topOffice; that office is left out of
     * getShiftAndOfficeInfo.
     */
    @Value("${office.topOffice}")
    private String OFFICE_TOPOFFICE;

    /**
     * Settings for the default shift that getDefaultShift builds.
     */
    @Value("${attendance.shift.default-shift}")
    private String DEFAULT_SHIFT;
    @Value("${attendance.shift.default-start-work-time}")
    private String DEFAULT_START_WORK_TIME;
    @Value("${attendance.shift.default-end-work-time}")
    private String DEFAULT_END_WORK_TIME;
    /**
     * Parsed with Integer.valueOf in getDefaultShift, so a non-numeric value fails there with
     * NumberFormatException.
     */
    @Value("${attendance.shift.default-work-late-minute}")
    private String DEFAULT_WORK_LATE_MINUTE;
    @Value("${attendance.shift.default-work-early-minute}")
    private String DEFAULT_WORK_LEAVE_EARLY_MINUTE;


    @Value("${attendance.shift.default-attendance-date}")
    private String DEFAULT_ATTENDANCE_DATE;





    /**
     * @Description:添加排班信息：输入
     * 1、根据输入的数据获取排班信息，然后
     * 看数据是否带有id，
     * 有则更新对应的排班信息，
     * 没有则新增
     *
     * @param :[map]
     * @return :com.dralara.kjg.web.sys.entity.Shift
     *
     **/
    @Override
    @Transactional(readOnly=false)
    public Shift saveShiftInfo(Map<String, Object> map) {

        // Spring's StringUtils.isEmpty treats a missing id, null and an empty string alike. Any of
        // them creates a new shift, which is saved and returned whole.
        if (StringUtils.isEmpty(map.get("id"))){
             Shift shift=getDefaultRHosShiftInfo(map);
             shiftService.save(shift);
             return shift;
        }
        // Loads the stored shift and overwrites its name, times, days and minute limits; the
        // office and create date keep their stored values.
        Shift hosShift=shiftService.findByIda((String)map.get("id"));
        //班次名称
        String shiftName=(String)map.get("shiftName");
        //考勤日
        List<String> list=(List<String>) map.get("attendanceAate");
        StringBuilder buf=new StringBuilder();
        // Joins the attendanceAate list with commas and no trailing comma. [1, 3, 5] gives 1,3,5,
        // one element gives itself, and an empty list gives an empty string.
        for (int i=0;i<list.size();i++){
            if (i<list.size()-1){
                buf.append(list.get(i)).append(",");
            }else{
                buf.append(list.get(i));
            }
        }
        //上班时间
        String startWorkTime=(String)map.get("startWorkTime");
        //上班迟到分钟数
        String workLateMinute=(String)map.get("workLateMinute");
        //下班时间
        String endWorkTime=(String)map.get("endWorkTime");
        //下班早退分钟数
        String workLeaveEarlyMinute=(String)map.get("workLeaveEarlyMinute");

        hosShift.setShiftName(shiftName);
        // An update keeps the create date, by which getEmpShiftInfo takes the earliest shift as the
        // office's default; the update date it stamps has no column and is not stored.
        hosShift.setUpdateDate(new Date());
		hosShift.setStartWorkTime(startWorkTime);
		hosShift.setEndWorkTime(endWorkTime);
		hosShift.setAttendanceDate(buf.toString());
		// Both minute strings must be numeric: 10 becomes 10, while null or text throws
		// NumberFormatException before the update runs.
		hosShift.setWorkLateMinute(Integer.valueOf(workLateMinute));
		hosShift.setWorkLeaveEarlyMinute(Integer.valueOf(workLeaveEarlyMinute));
		
        shiftService.update(hosShift);
        
        // The update path returns a new Shift carrying only the id, not the updated record.
        Shift shiftData=new Shift();
        shiftData.setId((String) map.get("id"));

        return shiftData ;
    }

    /**
     * Copies the name, joined attendance days, times and minute limits from the request map onto
     * the given shift, using the same keys and parsing as the two public builders.
     */
    private void setShiftInfo(Map<String, Object> map, Shift shift) {
//班次名称
        String shiftName=(String)map.get("shiftName");
        //考勤日
        List<String> list=(List<String>) map.get("attendanceAate");
        StringBuilder buf=new StringBuilder();
        for (int i=0;i<list.size();i++){
            if (i<list.size()-1){
                buf.append(list.get(i)).append(",");
            }else{
                buf.append(list.get(i));
            }
        }
        //上班时间
        String startWorkTime=(String)map.get("startWorkTime");
        //上班迟到分钟数
        String workLateMinute=(String)map.get("workLateMinute");
        //下班时间
        String endWorkTime=(String)map.get("endWorkTime");
        //下班早退分钟数
        String workLeaveEarlyMinute=(String)map.get("workLeaveEarlyMinute");

        shift.setShiftName(shiftName);
        shift.setStartWorkTime(startWorkTime);
        shift.setEndWorkTime(endWorkTime);
        shift.setAttendanceDate(buf.toString());
        shift.setWorkLateMinute(Integer.valueOf(workLateMinute));
        shift.setWorkLeaveEarlyMinute(Integer.valueOf(workLeaveEarlyMinute));

    }

    /**
     * @Description:获取排班信息
     * 1、获取权限用户的机构的信息
     * 2、从排版信息Map中一一遍历
     *
     * @param :[]
     * @return :java.lang.String
     *
     **/
    @Override
    public String getShiftAndOfficeInfo(){
        // The current user decides the office set. A second-level administrator sees only the
        // offices returned for their user code; other users see every office from findList.
        String userCode= UserUtils.getUser().getUserCode();
        // 获取权限范围内机构，二级管理员只能查看到自己权限内的机构；
        List<Office> officesLists = Lists.newArrayList();
        if (BusinessUtils.isSecAdmin(userCode)) {
            officesLists = myOfficeService.getOfficesByUserCode(userCode);
        } else {
            officesLists = myOfficeService.findList(new Office());
        }

        List<Map<String,Object>> AllResultDate= Lists.newArrayList();
        // With no offices the result is the JSON text of an empty list, [].
        if (null==officesLists || officesLists.size() <=0){
            return JSON.toJSONString(AllResultDate);
        }

        // Each office other than the top one becomes a map with department name, officeCode and
        // shiftList, so an office without shifts still appears with an empty list.
        for (Office of:officesLists) {
            //根据机构信息获取排班信息
            if( OFFICE_TOPOFFICE.equals(of.getOfficeCode())){
                //根节点
                continue;
            }
            Map<String,Object> officeAndShiftMap= Maps.newHashMap();
            List<Map<String,Object>> shiftLists=Lists.newArrayList();
            String officeCodde=of.getOfficeCode();
            Shift shift=new Shift();
            shift.setOfficeCode(officeCodde);
            // Every shift becomes one map entry, so an office with two shifts gets a two-element
            // shiftList. The keys match those saveShiftInfo reads, except attendanceDate here
            // versus the request key attendanceAate.
            List<Shift> shiftList=shiftDao.findList(shift);
            if (null == shiftList ||  shiftList.size() < 0){
                //本机构下没有排班信息
            }else{
                for (Shift sf:shiftList) {
                    Map<String,Object> map=Maps.newHashMap();
                    map.put("id",sf.getId());
                    map.put("shiftName",sf.getShiftName());
                    map.put("startWorkTime",sf.getStartWorkTime());
                    map.put("workLateMinute",sf.getWorkLateMinute());
                    map.put("endWorkTime",sf.getEndWorkTime());
                    map.put("workLeaveEarlyMinute",sf.getWorkLeaveEarlyMinute());
                    map.put("attendanceDate",sf.getAttendanceDate());
                    shiftLists.add(map);
                }
            }
            officeAndShiftMap.put("department",of.getOfficeName());
            officeAndShiftMap.put("officeCode",officeCodde);
            officeAndShiftMap.put("shiftList",shiftLists);
            AllResultDate.add(officeAndShiftMap);
        }
        // Serialised with fastjson, so the caller gets a string such as [{department:...,
        // officeCode:..., shiftList:[...]}].
        return JSON.toJSONString(AllResultDate);
    }


    /**
     * @Description:根据Id获取班次信息
     *
     * @param :[shiftType]
     * @return :com.dralara.kjg.web.sys.entity.Shift
     *
     **/
    @Override
    public Shift findByIda(String shiftType) {
        return  shiftDao.findByIda(shiftType);
    }

    /**
     * @Description:根据输入的数据生成指定机构的排班信息
     *
     * @param :[map]
     * @return :com.dralara.kjg.web.sys.entity.Shift
     *
     **/
    @Override
    public Shift getDefaultRHosShiftInfo(Map<String, Object> map) {
        // Builds an unsaved shift from the request map with the same keys and parsing as
        // saveShiftInfo, plus officeCode. The create date is stamped with the current time.
        Shift shift=new Shift();
        //班次名称
        String shiftName=(String)map.get("shiftName");
        //考勤日
        List<String> list=(List<String>) map.get("attendanceAate");
        StringBuilder buf=new StringBuilder();
        for (int i=0;i<list.size();i++){
            if (i<list.size()-1){
                buf.append(list.get(i)).append(",");
            }else{
                buf.append(list.get(i));
            }
        }
        //上班时间
        String startWorkTime=(String)map.get("startWorkTime");
        //上班迟到分钟数
        String workLateMinute=(String)map.get("workLateMinute");
        //下班时间
        String endWorkTime=(String)map.get("endWorkTime");
        //下班早退分钟数
        String workLeaveEarlyMinute=(String)map.get("workLeaveEarlyMinute");
        //机构编码
        String officeCode=(String)map.get("officeCode");

        shift.setShiftName(shiftName);
        shift.setStartWorkTime(startWorkTime);
        shift.setEndWorkTime(endWorkTime);
        shift.setAttendanceDate(buf.toString());
        shift.setWorkLateMinute(Integer.valueOf(workLateMinute));
        shift.setWorkLeaveEarlyMinute(Integer.valueOf(workLeaveEarlyMinute));
        shift.setCreateDate(new Date());

        // A null officeCode in the map still yields an Office object, just with no code.
        Office office=new Office();
        office.setOfficeCode(officeCode);
        shift.setOffice(office);

        return shift;
    }

    /**
     * @Description:获取机构最早创建的排班信息，没有则新增默认排班信息
     * @param :[officeCode]
     * @return :com.dralara.kjg.web.sys.entity.Shift
     *
     **/
    @Override
    public Shift getEmpShiftInfo(String officeCode) {
        // The earliest-created shift serves as the office's default. When the office has none, a
        // configured default is inserted and read back with get, so the caller receives the stored
        // row rather than the built object.
        Shift shift=shiftDao.findMinCreateDateShiftInfo(officeCode);
        if (null != shift ){
            return shift;
        }
        //获取默认的排班信息
        Shift defaultShift=getDefaultShift(officeCode);
        shiftDao.insert(defaultShift);
        return shiftDao.get(defaultShift);
    }

    /**
     * @Description:获取默认的排班信息
     * @param :[officeCode]
     * @return :com.dralara.kjg.web.sys.entity.Shift
     *
     **/
    @Override
    public Shift getDefaultShift(String officeCode) {
        // Built from the configuration fields, with the current time as create date and a bare
        // Office holding officeCode; nothing is saved here.
        Shift shift=new Shift();
        // 默认班次
        shift.setShiftName(DEFAULT_SHIFT);
        // 默认上班时间
        shift.setStartWorkTime(DEFAULT_START_WORK_TIME);
        // 默认下班时间
        shift.setEndWorkTime(DEFAULT_END_WORK_TIME);
        // 默认上班允许迟到分钟数
        shift.setWorkLateMinute(Integer.valueOf(DEFAULT_WORK_LATE_MINUTE));
        // 默认下班允许早退分钟数
        shift.setWorkLeaveEarlyMinute(Integer.valueOf(DEFAULT_WORK_LEAVE_EARLY_MINUTE));
        //默认考勤日
        shift.setAttendanceDate(DEFAULT_ATTENDANCE_DATE);
        shift.setCreateDate(new Date());

        Office office=new Office();
        office.setOfficeCode(officeCode);
        shift.setOffice(office);
        return shift;
    }

    /**
     * @Description:根据指定班次生成排班信息
     *
     * @param :[shift]
     * @return :java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     *
     **/
    @Override
    public List<Map<String,Object>> getDesignationShiftinfo(Shift shift) {
        // Always returns a one-element list in the same outer shape as getShiftAndOfficeInfo. The
        // shift id is under shiftId rather than id, and there is no department key.
        List<Map<String,Object>> listData= Lists.newArrayList();

        Map<String,Object> officeCodeAndShiftMap= Maps.newHashMap();
        List<Map<String,Object>> shiftList= Lists.newArrayList();
        Map<String,Object> shiftData= Maps.newHashMap();
        // A shift without an office gets an empty officeCode rather than null.
        if (null != shift.getOffice()){
            officeCodeAndShiftMap.put("officeCode",shift.getOffice().getOfficeCode());
        }else{
            officeCodeAndShiftMap.put("officeCode","");
        }

        shiftData.put("shiftId",shift.getId());
        shiftData.put("shiftName",shift.getShiftName());
        if (com.jeesite.common.lang.StringUtils.isNotBlank(shift.getStartWorkTime())){
            shiftData.put("startWorkTime",shift.getStartWorkTime());
        }else{
            //没有上班时间
            shiftData.put("startWorkTime","");
        }

        // Missing values become empty strings, so workLateMinute and workLeaveEarlyMinute are an
        // Integer when set and an empty string otherwise. Blank text fields, such as ones holding
        // only spaces, also become empty.
        if (null != shift.getWorkLateMinute()){
            shiftData.put("workLateMinute",shift.getWorkLateMinute());
        }else{
            //没有迟到时间
            shiftData.put("workLateMinute","");
        }

        if (com.jeesite.common.lang.StringUtils.isNotBlank(shift.getEndWorkTime())){
            shiftData.put("endWorkTime",shift.getEndWorkTime());
        }else{
            //没有下班时间
            shiftData.put("endWorkTime","");
        }

        if (null != shift.getWorkLeaveEarlyMinute()){
            shiftData.put("workLeaveEarlyMinute",shift.getWorkLeaveEarlyMinute());
        }else{
            //没有早退分钟数
            shiftData.put("workLeaveEarlyMinute","");
        }

        if (com.jeesite.common.lang.StringUtils.isNotBlank(shift.getAttendanceDate())){
            shiftData.put("attendanceDate",shift.getAttendanceDate());
        }else{
            //没有考勤日
            shiftData.put("attendanceDate","");
        }

        shiftList.add(shiftData);
        officeCodeAndShiftMap.put("shiftList",shiftList);
        listData.add(officeCodeAndShiftMap);
        return listData;
    }

}
