/*
 * Spring Batch item processor that, for each mapping item, asks the employee service to re-extract
 * the employee's face feature. When that reports status 0, it stamps one shared timestamp on all
 * of the employee's mappings, on every device those mappings reference, and on each device's Redis
 * key. It always returns null, so Spring Batch filters the item out and no item passes on to the
 * writer.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.dralara.kjg.web.sys.dao.AuthMappingDao;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.List;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthMappingItemProcessorService implements ItemProcessor<AuthMapping,AuthMapping> {
    @Autowired
    private EmpServiceSupport empService;
    @Autowired
    private EmpDao empDao;
    @Autowired
    private AuthMappingDao authMappingDao;
    @Autowired
    private DeviceServiceSupport deviceService;
    @Autowired
    private RedisUtils redisUtils;
    @Override
    public AuthMapping process(AuthMapping authMapping) throws Exception {

        // The work below runs only for a non-null item; otherwise the method goes straight to
        // returning null.
        if(ObjectUtils.anyNotNull(authMapping)){
            Emp findEmp = new Emp();
            findEmp.setId(authMapping.getEmpId());
            Emp emp = empDao.get(findEmp);
            String flag = Global.getConfig("face.modeUpdate");
            boolean mode = false;
            if(flag.equals("true")){
                mode = true;
            }
            System.err.println(mode);
            // Re-extracts the feature for the loaded employee; the timestamp updates run only when
            // the returned status is 0.
            JSONObject jsonObject = empService.reGetFeature(emp);
            int status = jsonObject.getInteger("status");
            if(status == 0){
                // Taken once, so the mapping rows, the device records and the Redis keys all carry
                // the same value.
                String mis= DateUtils.getMillsSecondsDouble();
                //先更新该人员的时间戳:只要更新authMapping表的ts时间
                authMappingDao.updateTsByEmp(authMapping.getEmpId(),mis);
                //然后遍历所有该人员拥有的mapping的设备,去更新设备双精度时间戳,以及redis中的设备字段
                List<AuthMapping> authMappings = authMappingDao.getByEmp(authMapping.getEmpId());
                List<String> list = Lists.newArrayList();
                // Device ids are collected in mapping order with no de-duplication, so a device in
                // several mappings appears several times.
                authMappings.forEach(am->{
                    list.add(am.getDevId());

                });
                System.err.println("============authmapping process===1");
                System.err.println(list);
                System.err.println(mis);
                System.err.println("============authmapping process===2");
                deviceService.updateAuthTs(list, mis);
                for(String devId : list){
                    // The Redis key is set only for employees whose status is "0"; for example
                    // device "D1" gets key "D1:face-latest-ts" set to the timestamp. The device
                    // update above has no such limit.
                    if(StringUtils.isNotEmpty(devId) && "0".equals(emp.getStatus())){//只更新在册员工
                        redisUtils.setGroupString(devId+":face-latest-ts", mis);
                    }
                }
            }
        }
        // A null result tells Spring Batch to filter out this item.
        return null;
    }
}
