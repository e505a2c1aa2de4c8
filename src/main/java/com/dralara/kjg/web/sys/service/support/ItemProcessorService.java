/*
 * Spring Batch processing step for one employee. The item is cast to AuthMapping and its empId
 * loads an Emp through EmpDao. EmpServiceSupport.reGetFeature then builds a JSONObject, and empId
 * is added before it goes to the writer. A missing employee yields null, which Spring Batch treats
 * as a filtered item.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSONObject;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.entity.AuthMapping;
import com.dralara.kjg.web.sys.entity.Emp;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批处理处理：按 empId 取员工，重新提取并保存人脸特征，输出 {empId, status, errMsg}；员工不存在时过滤掉
 */
@Service
public class ItemProcessorService implements ItemProcessor<Object, Object> {

    @Autowired
    private EmpDao empDao;

    @Autowired
    private EmpServiceSupport empService;

    @Override
    public Object process(Object item) {
        Emp findEmp = new Emp();
        // The cast relies on ItemReaderService, which only hands out AuthMapping objects; any
        // other item type would throw ClassCastException.
        findEmp.setId(((AuthMapping) item).getEmpId());
        Emp emp = empDao.get(findEmp);
        if (null == emp) {
            return null;
        }
        JSONObject result = empService.reGetFeature(emp);
        result.put("empId", emp.getId());
        return result;
    }
}
