-- Schema and seed data of the kjg web application (MariaDB 10.11, utf8mb4).
-- Spring runs this file at every start (spring.sql.init), so every statement is safe to run twice:
-- CREATE TABLE IF NOT EXISTS, and INSERT IGNORE for the seed rows. Spring Batch creates its own tables.
--
-- Table names: ${_prefix} in the entities' @Table is tf_. Columns come from the entities' @Column.
-- The generic CRUD SQL inserts DEFAULT for every null attribute and its UPDATE writes every column,
-- so non-key columns stay nullable and carry the defaults the code relies on:
-- * a string id that a caller may leave empty gets a generated one (a UUID without dashes),
-- * the entities that drop ids longer than 15 characters (BlackRole, EmpAttendance, Museum, TicketCount,
--   TicketSession, TicketSpecialPlan, TicketsRecord, Tourist, TouristPassRecord) have numeric
--   AUTO_INCREMENT ids, and the generated key is set back on the entity,
-- * status columns default to '0' (normal), created and updated times to the current time.

-- ---------------------------------------------------------------------------------------------------
-- Framework tables (com.jeesite.modules.*): users, employees, offices, roles, data scopes,
-- dictionaries, messages and the operation log
-- ---------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS js_sys_user (
	user_code VARCHAR(100) NOT NULL,
	login_code VARCHAR(100) NOT NULL,
	user_name VARCHAR(100),
	password VARCHAR(200),
	email VARCHAR(300),
	mobile VARCHAR(100),
	phone VARCHAR(100),
	avatar VARCHAR(1000),
	wx_openid VARCHAR(100),
	user_type VARCHAR(16),
	ref_code VARCHAR(64),
	ref_name VARCHAR(255),
	mgr_type CHAR(1) DEFAULT '0',
	corp_code VARCHAR(64),
	corp_name VARCHAR(100),
	status CHAR(1) DEFAULT '0',
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	extend_s1 VARCHAR(500),
	PRIMARY KEY (user_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS js_sys_employee (
	emp_code VARCHAR(64) NOT NULL,
	emp_name VARCHAR(100),
	emp_name_en VARCHAR(100),
	office_code VARCHAR(64),
	status CHAR(1) DEFAULT '0',
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (emp_code)
) DEFAULT CHARSET=utf8mb4;

-- extend_s1 = '1' marks an office that visitors may choose (VisitApiController /offices)
CREATE TABLE IF NOT EXISTS js_sys_office (
	office_code VARCHAR(64) NOT NULL,
	parent_code VARCHAR(64) DEFAULT '0',
	parent_codes VARCHAR(1000),
	tree_sort INT NOT NULL DEFAULT 30,
	tree_names VARCHAR(1000),
	office_name VARCHAR(100),
	full_name VARCHAR(200),
	leader VARCHAR(100),
	status CHAR(1) DEFAULT '0',
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	extend_s1 VARCHAR(500),
	PRIMARY KEY (office_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS js_sys_role_permission (
	role_code VARCHAR(64) NOT NULL,
	permission VARCHAR(200) NOT NULL,
	PRIMARY KEY (role_code, permission)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS js_sys_user_role (
	user_code VARCHAR(100) NOT NULL,
	role_code VARCHAR(64) NOT NULL,
	PRIMARY KEY (user_code, role_code)
) DEFAULT CHARSET=utf8mb4;

-- no primary key: the same scope may be stored twice (AdminServiceSupport.updateOfficeAuth)
CREATE TABLE IF NOT EXISTS js_sys_user_data_scope (
	user_code VARCHAR(100) NOT NULL,
	ctrl_type VARCHAR(20) NOT NULL,
	ctrl_data VARCHAR(64) NOT NULL,
	ctrl_permi VARCHAR(8)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS js_sys_dict_data (
	dict_code VARCHAR(64) NOT NULL,
	dict_type VARCHAR(100) NOT NULL,
	dict_label VARCHAR(100) NOT NULL,
	dict_value VARCHAR(100) NOT NULL,
	tree_sort INT DEFAULT 30,
	status CHAR(1) DEFAULT '0',
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (dict_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS js_sys_msg_push (
	id VARCHAR(64) NOT NULL,
	msg_type VARCHAR(16),
	msg_title VARCHAR(200),
	msg_content TEXT,
	biz_key VARCHAR(64),
	biz_type VARCHAR(64),
	receive_user_code VARCHAR(100),
	receive_code VARCHAR(100),
	receive_user_name VARCHAR(100),
	send_user_code VARCHAR(100),
	send_user_name VARCHAR(100),
	send_date DATETIME,
	push_status CHAR(1),
	read_status CHAR(1),
	read_date DATETIME,
	status CHAR(1) DEFAULT '0',
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- the operation log (LogUtils) and the admin log list (AdminLog)
CREATE TABLE IF NOT EXISTS js_sys_log (
	id VARCHAR(64) NOT NULL,
	log_type VARCHAR(50) NOT NULL,
	log_title VARCHAR(500),
	create_by VARCHAR(100),
	create_by_name VARCHAR(100),
	create_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	request_uri VARCHAR(500),
	request_method VARCHAR(10),
	request_params TEXT,
	remote_addr VARCHAR(255),
	server_addr VARCHAR(255),
	user_agent VARCHAR(500),
	execute_time BIGINT,
	exception_info TEXT,
	status CHAR(1) DEFAULT '0',
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Employees and their extra properties
-- ---------------------------------------------------------------------------------------------------

-- status: 0 normal, 1 deleted, 4 registered but not yet checked, 10 new face to check, 11 rejected
CREATE TABLE IF NOT EXISTS tf_project_emp (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	avatar VARCHAR(500),
	birthday DATE,
	face_audit_status INT,
	face_id INT,
	face_image_name VARCHAR(500),
	gender BIGINT,
	in_black_list VARCHAR(4) DEFAULT '0',
	last_active_time DATETIME,
	nick_name VARCHAR(100),
	phone_number VARCHAR(32),
	real_name VARCHAR(100),
	register_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	status VARCHAR(4) DEFAULT '0',
	email VARCHAR(200),
	job_number VARCHAR(100),
	department VARCHAR(200),
	job VARCHAR(100),
	entry_time DATETIME,
	emp_type VARCHAR(4) DEFAULT '1',
	start_date VARCHAR(20),
	end_date VARCHAR(20),
	start_time VARCHAR(20),
	end_time VARCHAR(20),
	active VARCHAR(4) DEFAULT '1',
	face_expire_work VARCHAR(4) DEFAULT '0',
	office_code VARCHAR(64),
	shift_type VARCHAR(64),
	next_shift_type VARCHAR(64),
	shift_valid_time DATETIME,
	card_no VARCHAR(64),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_emp_face_feature (
	id VARCHAR(64) DEFAULT (REPLACE(UUID(), '-', '')),
	emp_id VARCHAR(64) NOT NULL,
	face_feature TEXT,
	PRIMARY KEY (emp_id)
) DEFAULT CHARSET=utf8mb4;

-- an extra property of the employees of one office (rela_id = office code)
CREATE TABLE IF NOT EXISTS tf_project_extend_rela (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	extended_table VARCHAR(100),
	rela_id VARCHAR(64),
	property_name VARCHAR(100),
	property_type VARCHAR(32),
	visible VARCHAR(4),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- the value of a property (property_id = extend_rela id) for one employee (extended_id = emp id)
CREATE TABLE IF NOT EXISTS tf_project_extend_val (
	property_id VARCHAR(64) NOT NULL,
	extended_id VARCHAR(64) NOT NULL,
	property_value VARCHAR(1000),
	create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (property_id, extended_id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Devices: gates, their controllers (gcu), face pads, code and card readers
-- ---------------------------------------------------------------------------------------------------

-- parent_codes lists the ancestors' device ids, each followed by a comma (e.g. 'G7,G7_GCU1,');
-- latest_auth_ts is seconds with milliseconds (e.g. 1700000000.123), compared as text with the pad's last_ts
CREATE TABLE IF NOT EXISTS tf_project_device (
	id VARCHAR(64) DEFAULT (REPLACE(UUID(), '-', '')),
	parent_id VARCHAR(64),
	parent_codes VARCHAR(500),
	device_model VARCHAR(100),
	device_id VARCHAR(64) NOT NULL,
	device_name VARCHAR(100),
	address VARCHAR(255),
	door_control_id VARCHAR(64),
	show_device_id VARCHAR(64),
	device_enable VARCHAR(4) DEFAULT '1',
	password VARCHAR(64),
	expire_time DATETIME,
	device_type VARCHAR(32),
	auth_code VARCHAR(100),
	bind_device_sn VARCHAR(100),
	status VARCHAR(4) DEFAULT '0',
	dev_status VARCHAR(4) DEFAULT '3',
	mac_address VARCHAR(64),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	latest_auth_ts DECIMAL(16,3),
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (device_id)
) DEFAULT CHARSET=utf8mb4;

-- pad state reported by the pad (updated_at is its last heartbeat: online when under 2 minutes old)
CREATE TABLE IF NOT EXISTS tf_project_device_ext (
	device_id VARCHAR(64) NOT NULL,
	face_cnt VARCHAR(16),
	ip_addr VARCHAR(64),
	last_ts VARCHAR(32),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (device_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_device_ext_gate (
	device_id VARCHAR(64) NOT NULL,
	factory VARCHAR(100),
	work_mode VARCHAR(32),
	dev_err VARCHAR(255),
	tickets VARCHAR(64),
	door_cmd VARCHAR(32),
	door_open_sts VARCHAR(32),
	pass_que_mode VARCHAR(32),
	reverse_close VARCHAR(32),
	tail_close VARCHAR(32),
	dir_close VARCHAR(32),
	trigger_mode VARCHAR(32),
	wait_pass_timeout INT,
	double_direction_auth INT,
	sensor_data TEXT,
	warn_data TEXT,
	auth_data TEXT,
	event_code VARCHAR(32),
	event_warn_level VARCHAR(32),
	event_p21 VARCHAR(255),
	event_p22 VARCHAR(255),
	event_p31 VARCHAR(255),
	event_p32 VARCHAR(255),
	event_memo VARCHAR(500),
	event_ts DOUBLE,
	stat_ts DOUBLE,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (device_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_device_ext_gcu (
	device_id VARCHAR(64) NOT NULL,
	master_slaver VARCHAR(32),
	mtc_version VARCHAR(64),
	conf_version VARCHAR(64),
	factory VARCHAR(100),
	dev_err VARCHAR(255),
	work_mode VARCHAR(32),
	tickets VARCHAR(64),
	door_open_sts VARCHAR(32),
	door_cmd VARCHAR(32),
	pass_que_mode VARCHAR(32),
	trigger_mode VARCHAR(32),
	reverse_close VARCHAR(32),
	tail_close VARCHAR(32),
	dir_close VARCHAR(32),
	wait_pass_timeout VARCHAR(32),
	double_direction_auth VARCHAR(32),
	jx_version VARCHAR(64),
	jx_buildno VARCHAR(64),
	jx_open_speed VARCHAR(32),
	jx_close_speed VARCHAR(32),
	jx_err_speed VARCHAR(32),
	jx_edge_angle VARCHAR(32),
	sensor_data TEXT,
	warn_data TEXT,
	auth_data TEXT,
	conf_data TEXT,
	stat_ts VARCHAR(32),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (device_id)
) DEFAULT CHARSET=utf8mb4;

-- one table for both code readers (DeviceExtCodeReader) and card readers (DeviceExtIcReader)
CREATE TABLE IF NOT EXISTS tf_project_device_ext_codereader (
	device_id VARCHAR(64) NOT NULL,
	internal_id VARCHAR(64),
	reader_status INT,
	comm_mode VARCHAR(32),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (device_id)
) DEFAULT CHARSET=utf8mb4;

-- event_code is the hex_code of tf_project_device_event_type; the event list filters on id > 0,
-- so ids are numbers
CREATE TABLE IF NOT EXISTS tf_project_device_ext_gate_event (
	id INT NOT NULL AUTO_INCREMENT,
	device_id VARCHAR(64),
	pad_id VARCHAR(64),
	event_code VARCHAR(32),
	warn_level VARCHAR(8),
	param21 VARCHAR(255),
	param22 VARCHAR(255),
	param31 VARCHAR(255),
	param32 VARCHAR(255),
	memo VARCHAR(500),
	timestamp DOUBLE,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_device_event_type (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	hex_code VARCHAR(32),
	code BIGINT,
	name VARCHAR(100),
	warn_level BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- upgrade packages; dev_type 1 = pad apk, 2 = gcu firmware; ids are numbers (DeviceController: last id + 1)
CREATE TABLE IF NOT EXISTS tf_project_device_package_version (
	id INT NOT NULL AUTO_INCREMENT,
	dev_type BIGINT,
	version VARCHAR(64),
	author VARCHAR(100),
	package_size VARCHAR(32),
	download_url VARCHAR(500),
	memo VARCHAR(500),
	sign VARCHAR(64),
	upload_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- commands sent to devices; auto_id numbers them for the reply log (CommandLogDao.add)
CREATE TABLE IF NOT EXISTS tf_project_command_log (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	auto_id BIGINT NOT NULL AUTO_INCREMENT,
	device_id VARCHAR(64),
	cmd VARCHAR(64),
	content TEXT,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id),
	UNIQUE KEY uk_command_log_auto (auto_id)
) DEFAULT CHARSET=utf8mb4;

-- command_id = auto_id of the command log row
CREATE TABLE IF NOT EXISTS tf_project_command_return_log (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	cmd VARCHAR(64),
	device_id VARCHAR(64),
	command_id INT,
	res_code VARCHAR(32),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- door passwords reported by devices (location_id = device id column)
CREATE TABLE IF NOT EXISTS tf_project_password_log (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	location_id VARCHAR(64),
	pass VARCHAR(64),
	log_time DATETIME,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Access control: access points (one per gate), groups of them, and who may pass where
-- ---------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS tf_project_access_control (
	access_control_id VARCHAR(64) NOT NULL,
	access_control_name VARCHAR(100),
	address VARCHAR(255),
	device_id VARCHAR(64),
	office_code VARCHAR(64),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (access_control_id)
) DEFAULT CHARSET=utf8mb4;

-- area is a value of the sys_citys dictionary
CREATE TABLE IF NOT EXISTS tf_project_access_control_group (
	group_code VARCHAR(64) NOT NULL,
	group_name VARCHAR(100),
	area VARCHAR(64),
	PRIMARY KEY (group_code)
) DEFAULT CHARSET=utf8mb4;

-- a group holds many access points (the entity marks only group_code as key)
CREATE TABLE IF NOT EXISTS tf_project_access_control_group_detail (
	group_code VARCHAR(64) NOT NULL,
	access_control_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (group_code, access_control_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_office_access_control (
	office_id VARCHAR(64) NOT NULL,
	access_control_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (office_id, access_control_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_office_access_control_group (
	office_id VARCHAR(64) NOT NULL,
	group_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (office_id, group_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_office_device (
	office_id VARCHAR(64) NOT NULL,
	device_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (office_id, device_id)
) DEFAULT CHARSET=utf8mb4;

-- an employee holds many access points (the entity marks only emp_id as key)
CREATE TABLE IF NOT EXISTS tf_project_emp_access_control (
	emp_id VARCHAR(64) NOT NULL,
	access_control_id VARCHAR(64) NOT NULL,
	start_date VARCHAR(20),
	end_date VARCHAR(20),
	start_time VARCHAR(20),
	end_time VARCHAR(20),
	state INT,
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	attendance_status VARCHAR(4),
	open_door_status VARCHAR(4),
	PRIMARY KEY (emp_id, access_control_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_emp_device (
	emp_id VARCHAR(64) NOT NULL,
	device_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (emp_id, device_id)
) DEFAULT CHARSET=utf8mb4;

-- which employee is authorised on which access point (dev_id = access control id);
-- updated_at is the authorisation time in seconds with milliseconds, 0 when withdrawn
CREATE TABLE IF NOT EXISTS tf_project_auth_mapping (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	emp_id VARCHAR(64),
	dev_id VARCHAR(64),
	is_upd_face INT DEFAULT 0,
	has_auth INT DEFAULT 0,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DECIMAL(16,3) DEFAULT 0,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_auth_handle (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	model_type INT,
	model_id VARCHAR(64),
	auth_dev_type INT,
	auth_dev_id VARCHAR(64),
	action INT,
	user_code VARCHAR(100),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- passes reported by devices and the car park; auto_id numbers them for third parties (findPassList)
CREATE TABLE IF NOT EXISTS tf_project_check_records (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	auto_id BIGINT NOT NULL AUTO_INCREMENT,
	device_id VARCHAR(64),
	gate_code VARCHAR(64),
	user_id VARCHAR(64),
	user_name VARCHAR(100),
	card_no VARCHAR(64),
	access_code VARCHAR(64),
	direction INT,
	auth_mode INT,
	auth_ok INT,
	face_score DOUBLE,
	user_img_path VARCHAR(500),
	check_time DATETIME,
	PRIMARY KEY (id),
	UNIQUE KEY uk_check_records_auto (auto_id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Faces and attendance
-- ---------------------------------------------------------------------------------------------------

-- face_id -2 marks a guest; location_id = device id column
CREATE TABLE IF NOT EXISTS tf_project_face_history (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	emp_id VARCHAR(64),
	face_id INT,
	location_id VARCHAR(64),
	file_path VARCHAR(500),
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- times are HH:mm; attendance_date lists weekdays (1 = Sunday .. 7 = Saturday) separated by commas
CREATE TABLE IF NOT EXISTS tf_project_shift (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	shift_name VARCHAR(100),
	start_work_time VARCHAR(10),
	end_work_time VARCHAR(10),
	work_late_minute INT,
	work_leave_early_minute INT,
	attendance_date VARCHAR(32),
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	office_code VARCHAR(64),
	old_shift_id VARCHAR(64),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- the day of the month on which an office's attendance month starts
CREATE TABLE IF NOT EXISTS tf_project_attendance_setting (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	office_code VARCHAR(64),
	start_attendance_day_of_month INT DEFAULT 1,
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- first and last punch of an employee (record_id = emp id) on a day (date_str yyyy-MM-dd)
CREATE TABLE IF NOT EXISTS tf_project_emp_attendance (
	id INT NOT NULL AUTO_INCREMENT,
	record_id VARCHAR(64),
	date_str VARCHAR(20),
	check_in_time DATETIME,
	check_out_time DATETIME,
	work_duration INT,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_by VARCHAR(100),
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_daily_attendance (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	start_work_time DATETIME,
	end_work_time DATETIME,
	work_hours INT,
	attendance_date VARCHAR(20),
	attendance_result VARCHAR(32),
	day_of_week VARCHAR(16),
	create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	additional_time INT,
	notes VARCHAR(500),
	shift_id VARCHAR(64),
	emp_id VARCHAR(64),
	start_device_id VARCHAR(64),
	end_device_id VARCHAR(64),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tf_project_monthly_attendance (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	punch_clock_days INT,
	work_late_days INT,
	work_leave_early_days INT,
	missing_punch_clock_days INT,
	unpunch_clock_days INT,
	month VARCHAR(20),
	update_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	emp_id VARCHAR(64),
	work_time BIGINT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Museum tickets
-- ---------------------------------------------------------------------------------------------------

-- close_week_day: 0 = Sunday .. 6 = Saturday
CREATE TABLE IF NOT EXISTS tf_project_museum (
	id INT NOT NULL AUTO_INCREMENT,
	museum_name VARCHAR(100),
	museum_addr VARCHAR(255),
	close_week_day VARCHAR(4),
	museum_capacity INT,
	check_ahead_min INT,
	presell_ahead_day INT,
	xuzhi TEXT,
	pass_code VARCHAR(64),
	kefu VARCHAR(64),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- half days (pid 0, am_pm 1 morning / 2 afternoon) and the sessions inside them (pid = half day);
-- times are HH:mm:ss
CREATE TABLE IF NOT EXISTS tf_project_ticket_session (
	id INT NOT NULL AUTO_INCREMENT,
	pid INT DEFAULT 0,
	session_name VARCHAR(32),
	start_time VARCHAR(10),
	end_time VARCHAR(10),
	am_pm INT DEFAULT 0,
	duration INT,
	check_ahead_min INT,
	ticket_num INT,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- a day that differs from the weekly plan; status 1 open, 0 closed
CREATE TABLE IF NOT EXISTS tf_project_ticket_special_plan (
	id INT NOT NULL AUTO_INCREMENT,
	dict_date DATE,
	dict_week INT,
	dict_am_ticket_num INT,
	dict_pm_ticket_num INT,
	dict_am2_ticket_num INT,
	dict_pm2_ticket_num INT,
	dict_check_ahead_min INT,
	status VARCHAR(4) DEFAULT '1',
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- tickets per day and session
CREATE TABLE IF NOT EXISTS tf_project_ticket_count (
	id INT NOT NULL AUTO_INCREMENT,
	date_str DATE,
	session_id BIGINT,
	origin_count INT,
	sell_count INT DEFAULT 0,
	standby_count INT,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- tourist_status: 0 normal, 1 blacklisted
CREATE TABLE IF NOT EXISTS tf_project_tourist (
	id INT NOT NULL AUTO_INCREMENT,
	tourist_name VARCHAR(100),
	tourist_phone VARCHAR(32),
	tourist_id_type INT,
	tourist_person_id VARCHAR(64),
	tourist_gender INT,
	tourist_type INT,
	tourist_openid VARCHAR(100),
	tourist_status BIGINT DEFAULT 0,
	company VARCHAR(200),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- a booking; record_status 0 refunded, 1 booked, 2 entered, 3 to confirm, 4 expired, 5 partly entered;
-- tourist_id is INT because findRecentBlackRoleList hands it on as an Integer
CREATE TABLE IF NOT EXISTS tf_project_tickets_record (
	id INT NOT NULL AUTO_INCREMENT,
	tourist_id INT,
	session_id INT,
	tourist_phone VARCHAR(32),
	tourist_id_type INT,
	tourist_person_id VARCHAR(64),
	tourist_type INT,
	tourist_count INT,
	checked_count INT DEFAULT 0,
	source INT,
	visit_date DATE,
	emp_id VARCHAR(64),
	record_status INT,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- a pass of a booking (record_id) through a gate (device_id); check_type 1 in, 2 out
CREATE TABLE IF NOT EXISTS tf_project_tourist_pass_record (
	id INT NOT NULL AUTO_INCREMENT,
	record_id VARCHAR(64),
	visit_time DATETIME,
	visit_num INT,
	check_type INT,
	device_id VARCHAR(64),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- work_status 1 in force, 0 lifted
CREATE TABLE IF NOT EXISTS tf_project_black_role (
	id INT NOT NULL AUTO_INCREMENT,
	tourist_id INT,
	work_start_time DATETIME,
	work_end_time DATETIME,
	reason VARCHAR(255),
	emp_id VARCHAR(64),
	work_status INT,
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	updated_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------------
-- Visitors invited by employees (WeChat pages)
-- ---------------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS an_visitors (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	name VARCHAR(100),
	phone VARCHAR(32),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- record_status: values of the sys_visit_record_status dictionary; company_code = the office visited
CREATE TABLE IF NOT EXISTS an_visit_records (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	visitor_id VARCHAR(64),
	company_code VARCHAR(64),
	company_name VARCHAR(200),
	emp_code VARCHAR(100),
	num INT,
	visit_company_code VARCHAR(64),
	visit_date DATE,
	visit_time DATETIME,
	visit_time_common DATETIME,
	duration INT,
	has_car INT DEFAULT 0,
	fee_type INT DEFAULT 0,
	car_plate VARCHAR(32),
	reason VARCHAR(500),
	record_status INT DEFAULT 0,
	access_code VARCHAR(64),
	created_at DATETIME DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- audit_type 0 visit invitation, 1 registration; result 1 agreed, 0 refused
CREATE TABLE IF NOT EXISTS an_audit_records (
	id VARCHAR(64) NOT NULL DEFAULT (REPLACE(UUID(), '-', '')),
	audit_type INT,
	result INT,
	visit_id VARCHAR(64),
	emp_id VARCHAR(64),
	emp_code VARCHAR(100),
	audit_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	face_image VARCHAR(500),
	remarks VARCHAR(500),
	PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

-- ===================================================================================================
-- Seed data
-- ===================================================================================================

-- offices: the top office (office.topOffice) and the office of unassigned employees (office.defaultOffice),
-- both shown to visitors (extend_s1 = '1', as EmpServiceSupport sets on new offices)
INSERT IGNORE INTO js_sys_office (office_code, parent_code, parent_codes, tree_sort, tree_names, office_name, full_name, status, extend_s1) VALUES
	('KJG', '0', '0', 30, '科技馆', '科技馆', '科技馆', '0', '1'),
	('KJG01', 'KJG', '0,KJG', 60, '科技馆/默认部门', '默认部门', '默认部门', '0', '1');

-- accounts system and admin, password 123456 (PwdUtils hash); user_type none puts them in the top office
INSERT IGNORE INTO js_sys_user (user_code, login_code, user_name, password, user_type, mgr_type, status) VALUES
	('system', 'system', '系统管理员', 'e21a26458148394a5b3427ea3915e081859b5efd7a027731c733bb0cf1abe7ae4ce9737bfee71d3b', 'none', '0', '0'),
	('admin', 'admin', '平台管理员', 'e21a26458148394a5b3427ea3915e081859b5efd7a027731c733bb0cf1abe7ae4ce9737bfee71d3b', 'none', '0', '0');

INSERT IGNORE INTO js_sys_user_role (user_code, role_code) VALUES
	('admin', 'corpAdmin');

-- every permission named in @RequiresPermissions, for both administrator roles
INSERT IGNORE INTO js_sys_role_permission (role_code, permission) VALUES
	('corpAdmin', 'user'),
	('corpAdmin', 'sys:admin-log:view'),
	('corpAdmin', 'sys:admin:edit'),
	('corpAdmin', 'sys:attendance:view'),
	('corpAdmin', 'sys:backup'),
	('corpAdmin', 'sys:backup:updateTime'),
	('corpAdmin', 'sys:commandLog:edit'),
	('corpAdmin', 'sys:commandLog:view'),
	('corpAdmin', 'sys:daily-attendance:edit'),
	('corpAdmin', 'sys:daily-attendance:export'),
	('corpAdmin', 'sys:daily-attendance:view'),
	('corpAdmin', 'sys:device-log:view'),
	('corpAdmin', 'sys:device:delete'),
	('corpAdmin', 'sys:device:disable'),
	('corpAdmin', 'sys:device:edit'),
	('corpAdmin', 'sys:device:enable'),
	('corpAdmin', 'sys:device:view'),
	('corpAdmin', 'sys:emp:delete'),
	('corpAdmin', 'sys:emp:edit'),
	('corpAdmin', 'sys:emp:view'),
	('corpAdmin', 'sys:face:view'),
	('corpAdmin', 'sys:jasypt:decrypt'),
	('corpAdmin', 'sys:monthly-attendance:export'),
	('corpAdmin', 'sys:monthly-attendance:view'),
	('corpAdmin', 'sys:museum:edit'),
	('corpAdmin', 'sys:property:edit'),
	('corpAdmin', 'sys:property:view'),
	('corpAdmin', 'sys:shift:save'),
	('corpAdmin', 'sys:shift:view'),
	('secAdmin', 'user'),
	('secAdmin', 'sys:admin-log:view'),
	('secAdmin', 'sys:admin:edit'),
	('secAdmin', 'sys:attendance:view'),
	('secAdmin', 'sys:backup'),
	('secAdmin', 'sys:backup:updateTime'),
	('secAdmin', 'sys:commandLog:edit'),
	('secAdmin', 'sys:commandLog:view'),
	('secAdmin', 'sys:daily-attendance:edit'),
	('secAdmin', 'sys:daily-attendance:export'),
	('secAdmin', 'sys:daily-attendance:view'),
	('secAdmin', 'sys:device-log:view'),
	('secAdmin', 'sys:device:delete'),
	('secAdmin', 'sys:device:disable'),
	('secAdmin', 'sys:device:edit'),
	('secAdmin', 'sys:device:enable'),
	('secAdmin', 'sys:device:view'),
	('secAdmin', 'sys:emp:delete'),
	('secAdmin', 'sys:emp:edit'),
	('secAdmin', 'sys:emp:view'),
	('secAdmin', 'sys:face:view'),
	('secAdmin', 'sys:jasypt:decrypt'),
	('secAdmin', 'sys:monthly-attendance:export'),
	('secAdmin', 'sys:monthly-attendance:view'),
	('secAdmin', 'sys:museum:edit'),
	('secAdmin', 'sys:property:edit'),
	('secAdmin', 'sys:property:view'),
	('secAdmin', 'sys:shift:save'),
	('secAdmin', 'sys:shift:view');

-- dictionaries read through DictUtils.getDictList and @ExcelField(dictType)
-- sys_camera_type: Device.getTypeName, values = device_type
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_camera_type_gate', 'sys_camera_type', '闸机', 'gate', 10),
	('sys_camera_type_gcu', 'sys_camera_type', '闸机控制器', 'gcu', 20),
	('sys_camera_type_pad', 'sys_camera_type', '人脸识别终端', 'pad', 30),
	('sys_camera_type_codereader', 'sys_camera_type', '二维码读头', 'codereader', 40),
	('sys_camera_type_icreader', 'sys_camera_type', 'IC卡读卡器', 'icreader', 50);

-- sys_emp_type: Emp.empType (1 employee, 0 visitor)
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_emp_type_1', 'sys_emp_type', '员工', '1', 10),
	('sys_emp_type_0', 'sys_emp_type', '访客', '0', 20);

-- sys_status: Emp.status (EmpServiceSupport, CommonApiController registration audit)
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_status_0', 'sys_status', '正常', '0', 10),
	('sys_status_1', 'sys_status', '删除', '1', 20),
	('sys_status_2', 'sys_status', '停用', '2', 30),
	('sys_status_4', 'sys_status', '注册待审核', '4', 40),
	('sys_status_10', 'sys_status', '人脸待审核', '10', 50),
	('sys_status_11', 'sys_status', '审核未通过', '11', 60);

-- sys_fee_type: VisitRecords.feeType, integer values (0 = no charge, set for visits without a car)
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_fee_type_0', 'sys_fee_type', '免费', '0', 10),
	('sys_fee_type_1', 'sys_fee_type', '访客自付', '1', 20),
	('sys_fee_type_2', 'sys_fee_type', '公司支付', '2', 30);

-- sys_visit_record_status: VisitRecords.recordStatus, the codes of config.RecordStatus
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_visit_record_status_0', 'sys_visit_record_status', '待公司审核', '0', 10),
	('sys_visit_record_status_1', 'sys_visit_record_status', '待物业审核', '1', 20),
	('sys_visit_record_status_2', 'sys_visit_record_status', '审核通过', '2', 30),
	('sys_visit_record_status_3', 'sys_visit_record_status', '审核通过(修)', '3', 40),
	('sys_visit_record_status_4', 'sys_visit_record_status', '公司审核未通过', '4', 50),
	('sys_visit_record_status_5', 'sys_visit_record_status', '物业审核未通过', '5', 60),
	('sys_visit_record_status_8', 'sys_visit_record_status', '已到访', '8', 70),
	('sys_visit_record_status_9', 'sys_visit_record_status', '已过期', '9', 80);

-- sys_citys: names of the areas of access control groups (AccessControlGroupController.treeData)
INSERT IGNORE INTO js_sys_dict_data (dict_code, dict_type, dict_label, dict_value, tree_sort) VALUES
	('sys_citys_beijing', 'sys_citys', '北京', 'beijing', 10),
	('sys_citys_shanghai', 'sys_citys', '上海', 'shanghai', 20),
	('sys_citys_guangzhou', 'sys_citys', '广州', 'guangzhou', 30),
	('sys_citys_shenzhen', 'sys_citys', '深圳', 'shenzhen', 40);

-- the museum: MuseumController, TicketCommonApiController and MuseumService read row id 1
-- (new Museum() has id 1) and fail without it; closed on Mondays
INSERT IGNORE INTO tf_project_museum (id, museum_name, museum_addr, close_week_day, museum_capacity, check_ahead_min, presell_ahead_day, xuzhi, pass_code, kefu) VALUES
	(1, '科技馆', '', '1', 400, 30, 7, '请携带预约时登记的证件，按预约场次入馆。', '', '');

-- ticket sessions: the code takes the four sessions with pid <> 0 in id order as morning 1, morning 2,
-- afternoon 1, afternoon 2 (TicketSessionService.getSessions, MuseumController, TicketCountService)
-- and fails with fewer; ids 3 to 6 are the ids Museum.toSessionArray writes; the half days 1 and 2
-- are the parents (TicketSession.TYPE_AM / TYPE_PM)
INSERT IGNORE INTO tf_project_ticket_session (id, pid, session_name, start_time, end_time, am_pm, duration, check_ahead_min, ticket_num) VALUES
	(1, 0, '上午场', '09:00:00', '12:00:00', 1, 180, 30, 400),
	(2, 0, '下午场', '13:00:00', '17:00:00', 2, 240, 30, 400),
	(3, 1, '上午场一', '09:00:00', '10:30:00', 1, 90, 30, 200),
	(4, 1, '上午场二', '10:30:00', '12:00:00', 1, 90, 30, 200),
	(5, 2, '下午场一', '13:00:00', '15:00:00', 2, 120, 30, 200),
	(6, 2, '下午场二', '15:00:00', '17:00:00', 2, 120, 30, 200);

-- attendance settings of the seeded offices: AttendanceSettingController only updates an existing row
-- (it reports 保存失败 without one); the month starts on day 1
INSERT IGNORE INTO tf_project_attendance_setting (id, office_code, start_attendance_day_of_month) VALUES
	('1', 'KJG', 1),
	('2', 'KJG01', 1);
