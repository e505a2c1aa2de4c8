/*
 * Registers a default implementation for each of fifteen sys service interfaces as a Spring bean.
 * Every factory method carries @ConditionalOnMissingBean, so a bean of the same type that is
 * already defined in the context takes precedence and the default here is skipped. The methods
 * take no arguments and share no state. Each one only constructs a new Support instance, so these
 * methods pass no dependencies to it.
 */
package com.dralara.kjg.web.config;

import com.dralara.kjg.web.sys.service.AdminLogService;
import com.dralara.kjg.web.sys.service.AdminService;
import com.dralara.kjg.web.sys.service.AttendanceService;
import com.dralara.kjg.web.sys.service.DailyAttendaceService;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.EmpAccessControlService;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.FaceHistoryService;
import com.dralara.kjg.web.sys.service.FaceRecognizationService;
import com.dralara.kjg.web.sys.service.MonthlyAttendaceService;
import com.dralara.kjg.web.sys.service.MyOfficeService;
import com.dralara.kjg.web.sys.service.OfficeAccessControlService;
import com.dralara.kjg.web.sys.service.OfficeDeviceService;
import com.dralara.kjg.web.sys.service.PasswordLogService;
import com.dralara.kjg.web.sys.service.ShiftService;
import com.dralara.kjg.web.sys.service.support.AdminLogServiceSupport;
import com.dralara.kjg.web.sys.service.support.AdminServiceSupport;
import com.dralara.kjg.web.sys.service.support.AttendanceServiceSupport;
import com.dralara.kjg.web.sys.service.support.DailyAttendaceServiceSupport;
import com.dralara.kjg.web.sys.service.support.DeviceServiceSupport;
import com.dralara.kjg.web.sys.service.support.EmpAccessControlServiceSupport;
import com.dralara.kjg.web.sys.service.support.EmpServiceSupport;
import com.dralara.kjg.web.sys.service.support.FaceHistoryServiceSupport;
import com.dralara.kjg.web.sys.service.support.FaceRecognizationServiceSuppport;
import com.dralara.kjg.web.sys.service.support.MonthlyAttendaceServiceSupport;
import com.dralara.kjg.web.sys.service.support.MyOfficeServiceSupport;
import com.dralara.kjg.web.sys.service.support.OfficeAccessControlServiceSupport;
import com.dralara.kjg.web.sys.service.support.OfficeDeviceServiceSupport;
import com.dralara.kjg.web.sys.service.support.PasswordLogServiceSupport;
import com.dralara.kjg.web.sys.service.support.ShiftServiceSupport;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SysAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public AdminLogService adminLogService() {
		
		return new AdminLogServiceSupport();
	}
	
	/**
	 * The bean name defaults to the method name, adminService, which is the name other definitions
	 * must use to refer to this bean.
	 */
	@Bean
	@ConditionalOnMissingBean
	public AdminService adminService() {
		
		return new AdminServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public AttendanceService attendanceService() {
		
		return new AttendanceServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public DailyAttendaceService dailyAttendaceService() {
		
		return new DailyAttendaceServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public DeviceService deviceService() {
		
		return new DeviceServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public EmpAccessControlService empAccessControlService() {
		
		return new EmpAccessControlServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public EmpService empService() {
		
		return new EmpServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public FaceHistoryService faceHistoryService() {
		
		return new FaceHistoryServiceSupport();
	}
	
	/**
	 * The created class is FaceRecognizationServiceSuppport, exactly as it is imported; the bean
	 * is exposed under the FaceRecognizationService type.
	 */
	@Bean
	@ConditionalOnMissingBean
	public FaceRecognizationService faceRecognizationService() {
		
		return new FaceRecognizationServiceSuppport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public MonthlyAttendaceService monthlyAttendaceService() {
		
		return new MonthlyAttendaceServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public MyOfficeService myOfficeService() {
		
		return new MyOfficeServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public OfficeDeviceService officeDeviceService() {
		
		return new OfficeDeviceServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public OfficeAccessControlService officeAccessControlService() {
		
		return new OfficeAccessControlServiceSupport();
	}
	
	@Bean
	@ConditionalOnMissingBean
	public PasswordLogService passwordLogService() {
		
		return new PasswordLogServiceSupport();
	}
	
	/**
	 * Like every other method here, this one returns a fresh instance and is created only when no
	 * ShiftService bean already exists.
	 */
	@Bean
	@ConditionalOnMissingBean
	public ShiftService shiftService() {
		
		return new ShiftServiceSupport();
	}
}
