CREATE TABLE interface_info (
	api_id int AUTO_INCREMENT PRIMARY KEY,
	api_method varchar(12) NOT NULL,
	api_path varchar(512) NOT NULL,
	api_status int NOT NULL,
	api_comment varchar(255),
	api_type varchar(24) NOT NULL,
	api_script mediumtext NOT NULL,
	api_schema mediumtext,
	api_sample mediumtext,
	api_option mediumtext,
	api_create_time datetime DEFAULT CURRENT_TIMESTAMP,
	api_gmt_time datetime DEFAULT CURRENT_TIMESTAMP,
	UNIQUE (api_method, api_path)
);
CREATE TABLE interface_release (
	pub_id int AUTO_INCREMENT PRIMARY KEY,
	pub_api_id int NOT NULL,
	pub_method varchar(12) NOT NULL,
	pub_path varchar(512) NOT NULL,
	pub_status int NOT NULL,
	pub_type varchar(24) NOT NULL,
	pub_script mediumtext NOT NULL,
	pub_script_ori mediumtext NOT NULL,
	pub_schema mediumtext,
	pub_sample mediumtext,
	pub_option mediumtext,
	pub_release_time datetime DEFAULT CURRENT_TIMESTAMP,
	INDEX (pub_api_id)
);
