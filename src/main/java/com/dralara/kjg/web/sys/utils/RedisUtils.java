/*
 * Wraps a string-typed Redis template for plain and group-prefixed keys, and caches per-user
 * profile fields read from the database. Group methods prepend the configured group and a colon,
 * so key "k" with group "g" is stored as "g:k"; plain methods use the key as given.
 * setUserVariables writes each user field under "user:<loginCode>:<name>" with a 900-second
 * expiry. getUserObject reads those keys back into one JSON object, calling setUserVariables first
 * when the openid key is absent. Every setter stores a null value as an empty string.
 */
package com.dralara.kjg.web.sys.utils;

import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.codec.DesUtils;
import com.jeesite.common.config.Global;
import com.jeesite.common.entity.Extend;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.modules.sys.dao.UserRoleDao;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.entity.UserRole;
import com.dralara.kjg.web.sys.dao.EmpDao;
import com.dralara.kjg.web.sys.dao.UserExtraDao;
import com.dralara.kjg.web.sys.entity.Emp;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * RedisUtils
 *
 */
@Component
public class RedisUtils {

	@Resource
	private RedisTemplate<String, String> redisTemplate;

	/**
	 * Prefix used by the group methods; their keys become group + ":" + key.
	 */
	@Value("${spring.redis.group}")
	private String group;
	
	@Autowired
	private UserExtraDao userDao;
	
	@Autowired
	private EmpDao empDao;
	
	@Autowired
	private UserRoleDao userRoleDao;
	
	/**
	 * 方法描述：加入分组String
	 * 
	 * @param key
	 * @param value
	 */
	public void setGroupString(String key, String value) {

		// Group keys are written without an expiry, unlike the setDefaultString keys.
		redisTemplate.opsForValue().set(group + ":" + key, ObjectUtils.anyNotNull(value)?value:"");
	}
	
	/**
	 * 方法描述：加入String
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefaultString(String key,String value) {

		// 15分钟后过期
		redisTemplate.opsForValue().set(key, ObjectUtils.anyNotNull(value)?value:"",900, TimeUnit.SECONDS);
	}
	
	/**
	 * 方法描述：加入String，指定过期秒数
	 * 
	 * @param key
	 * @param value
	 * @param timeout
	 */
	public void setDefaultString(String key,String value ,int timeout) {

		// timeout is in seconds, e.g. 60 keeps the key for one minute.
		redisTemplate.opsForValue().set(key, ObjectUtils.anyNotNull(value)?value:"",timeout, TimeUnit.SECONDS);
	}

	/**
	 * 方法描述：根据key获取value
	 * 
	 * @param key
	 * @return String
	 */
	public String getString(String key) {

		// Returns null when the key does not exist.
		return redisTemplate.opsForValue().get(key);
	}
	/**
	 * 方法描述：根据key获取value
	 * 
	 * @param key
	 * @return String
	 */
	public String getGroupString(String key) {

		return redisTemplate.opsForValue().get(group + ":" + key);
	}
	/**
	 * 方法描述：根据key获取value
	 * 
	 * @param key
	 * @return String
	 */
	public String getDefaultString(String key) {

		// Same read as getString; the name pairs it with setDefaultString.
		return redisTemplate.opsForValue().get(key);
	}

	/**
	 * 方法描述：根据key判断是否存在
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean hasKey(String key) {
		return redisTemplate.hasKey(key);
	}
	
	/**
	 * 方法描述：根据key判断是否存在
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean hasGroupKey(String key) {
		return redisTemplate.hasKey(group + ":" + key);
	}

	/**
	 * 方法描述：根据key删除key，支持通配符*
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean delKey(String key) {

		/**
		 * 定义返回结果
		 */
		Boolean flag = false;
		// Only a trailing "*" switches to pattern mode. KEYS collects every match, the matches are
		// deleted in one call, and the result is true when at least one key was removed; e.g.
		// "user:abc:*" removes all cached fields for login code abc. A "*" elsewhere is passed to
		// a single-key delete as a literal character.
		if (StringUtils.endsWith(key, "*")) {
			/**
			 * 需要删除通配符的key
			 */
			Set<String> keys = redisTemplate.keys(key);
			/**
			 * 删除key值，返回Long
			 */
			Long deletedCount = redisTemplate.delete(keys);
			/**
			 * 删除成功则为true
			 */
			flag = deletedCount >= 1 ? true : false;
			System.err.println(deletedCount);
		} else {
			/**
			 * 删除单个
			 */
			flag = redisTemplate.delete(key);
		}
		return flag;
	}
	/**
	 * 方法描述：根据key删除分组key
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean delGroupKey(String key) {

		/**
		 * 删除单个
		 */
		return  redisTemplate.delete(group + ":" + key);
	}
	
	/**
     * 方法描述：设置用户参数
     * 
     * @param wxOpenid
     * @param type
     */
	public void setUserVariables(String wxOpenid,String type) throws Exception{
		
        // The cached openid is the DES encoding of type followed by openid, made with the
        // configured login secret key, so readers get the encoded form rather than the raw openid.
        String secretKey = Global.getConfig("shiro.loginSubmit.secretKey");
        String encodeOpenid = DesUtils.encode(type+ wxOpenid, secretKey);
		// type selects which openid the DAO matches; an unmatched openid throws before anything is
		// cached.
		User findUser = userDao.findByWxOpenid(wxOpenid,type);
		if(!ObjectUtils.anyNotNull(findUser)){
			throw new Exception("openid无关联的用户");
		}
		User user = userDao.get(findUser);
		String loginCode = user.getLoginCode();
		setDefaultString("user:"+loginCode+":openid", encodeOpenid);
		setDefaultString("user:"+loginCode+":userCode", user.getUserCode());
		setDefaultString("user:"+loginCode+":loginCode", user.getLoginCode());
		setDefaultString("user:"+loginCode+":userType", user.getUserType());
		setDefaultString("user:"+loginCode+":userName", user.getUserName());
		setDefaultString("user:"+loginCode+":mobile", user.getMobile());
		setDefaultString("user:"+loginCode+":avatar", user.getAvatar());
		// Type "1" stops after the basic user fields. Any other type also needs an Emp whose job
		// number equals the login code, and throws if none exists, after the basic fields are
		// already cached.
		if(!"1".equals(type)){
			Emp findEmp = empDao.findByJobNum(loginCode);
			if(!ObjectUtils.anyNotNull(findEmp)){
				throw new Exception("openid无关联的用户");
			}
			Emp emp = empDao.get(findEmp);
			// A null manager leaves mgrName and mgrPhone as empty strings.
			User mgr = OfficeEmpUtils.getOfficeMgrUser(emp);
			
			setDefaultString("user:"+loginCode+":officeCode", emp.getOffice().getOfficeCode());
			setDefaultString("user:"+loginCode+":officeName", emp.getOffice().getOfficeName());
			
			setDefaultString("user:"+loginCode+":mgrName", ObjectUtils.anyNotNull(mgr)?mgr.getUserName():"");
			setDefaultString("user:"+loginCode+":leader", emp.getOffice().getLeader());
			setDefaultString("user:"+loginCode+":mgrPhone", ObjectUtils.anyNotNull(mgr)?mgr.getMobile():"");
			Extend extend = user.getExtend();
			// status holds extendS1, or "" when the user has no extend data.
			String extendS1 = "";
			if(ObjectUtils.anyNotNull(extend)){
				extendS1 = extend.getExtendS1();
			}
			setDefaultString("user:"+loginCode+":status", extendS1);
			
			// canVisitCode is "001" when role "001" is found for this user, otherwise "0".
			UserRole userRole = new UserRole();
			userRole.setUserCode(user.getUserCode());
			userRole.setRoleCode("001");
			long count = userRoleDao.findCount(userRole);
			String canVisitCode="0";
			if(count>0){
				canVisitCode="001";
			}
			setDefaultString("user:"+loginCode+":canVisitCode", canVisitCode);
		}
		
	}
	
	/**
     * 方法描述：获取用户参数，缓存不存在时先写入
     * 
     * @param wxOpenid 首字符为类型，其余为openid
     */
	public JSONObject getUserObject(String wxOpenid) throws Exception{
		// The first character of wxOpenid is the type and the rest is the openid, e.g. "1abc"
		// looks up openid "abc" with type "1"; an empty string throws in substring.
		User findUser = userDao.findByWxOpenid(wxOpenid.substring(1),wxOpenid.substring(0,1));
		if(!ObjectUtils.anyNotNull(findUser)){
			throw new Exception("openid无关联的用户");
		}
		String loginCode = findUser.getLoginCode();
		JSONObject obj = new JSONObject();
		// Only the openid key decides whether the cache is refilled. Fields missing for another
		// reason come back null in the result, such as office fields, which type "1" users never
		// get.
		String openid = getDefaultString("user:"+loginCode+":openid");
		if(!ObjectUtils.anyNotNull(openid)){
			setUserVariables(wxOpenid.substring(1),wxOpenid.substring(0,1));
		}
		// Each field is read separately after the possible refill, so a field that expires between
		// the two steps is returned as null.
		obj.put("openid",  getDefaultString("user:"+loginCode+":openid"));
		obj.put("userCode",  getDefaultString("user:"+loginCode+":userCode"));
		obj.put("loginCode",  getDefaultString("user:"+loginCode+":loginCode"));
		obj.put("userType",  getDefaultString("user:"+loginCode+":userType"));
		obj.put("userName",  getDefaultString("user:"+loginCode+":userName"));
		obj.put("mobile",  getDefaultString("user:"+loginCode+":mobile"));
		obj.put("avatar",  getDefaultString("user:"+loginCode+":avatar"));
		obj.put("officeCode",  getDefaultString("user:"+loginCode+":officeCode"));
		obj.put("officeName",  getDefaultString("user:"+loginCode+":officeName"));
		obj.put("leader",  getDefaultString("user:"+loginCode+":leader"));
		obj.put("mgrName",  getDefaultString("user:"+loginCode+":mgrName"));
		obj.put("mgrPhone",  getDefaultString("user:"+loginCode+":mgrPhone"));
		obj.put("status",  getDefaultString("user:"+loginCode+":status"));
		obj.put("canVisitCode",  getDefaultString("user:"+loginCode+":canVisitCode"));
		
		return obj;
		
	}
	
	
}
