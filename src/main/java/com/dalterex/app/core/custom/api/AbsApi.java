/*
 * Describes each device command as an enum constant with a category code and up to four request
 * forms: an API name, a custom query URL, a property query string and a CGI path. The field labels
 * CUSTOM, QUERY and CGI mark the last three. Shorter constructors chain into the full one and fill
 * any form that is left out with null. The full constructor stores the fields, cuts the API name
 * at '@', and pulls the cmd value out of the custom URL, so callers can read cmd directly. All
 * data lives in each constant's public fields, set once while the enum initializes.
 */
package com.dalterex.app.core.custom.api;

import app.util.StringUtils;

/**
 * Constants pass their arguments by position: category, apiName, customUrl, propertyQuery,
 * cgiPath, and in two cases a sixth. The number of arguments picks the constructor, and every form
 * not given ends up null.
 */
public enum AbsApi {

	// 标签类型：
	// 1、dvr
	// 2、相册
	// 3、媒体
	// 4、deprecated
	// 5、设置
	// 6、管理
	// 7、基本
	// 8、参考用
	// 9、报警信息数据

	// =======================================基础公共======================================================================================
	Basic_GetModel(7,"getproductinfo","/?custom=1&cmd=9090"),
	/**
	 * With three arguments, propertyQuery and cgiPath stay null. cmd comes out as 9091 from the
	 * second '&' piece.
	 */
	Basic_Device_GetMac(7,null,"/?custom=1&cmd=9091"),
	/**
	 * cmd keeps everything after 'cmd=', so here it is the single string 3023#3035. The
	 * constructor splits only on '&' and '=', never on '#'.
	 */
	Basic_Auth_Logon(7,"enterrecorder","/?custom=1&cmd=3023#3035",null,"/client.cgi?&-operation=register&-ip="),
	/**
	 * The trailing 'par=' piece would be skipped anyway because it splits into one element, but
	 * the loop has already stopped at cmd=9100, so cmd is 9100.
	 */
	Basic_Auth_Shakehand(7,null,"/?custom=1&cmd=9100&par=",null,null),
	/**
	 * cmd becomes the three-part string 9104#3036#3035.
	 */
	Basic_Auth_Logout(7,"exitrecorder","/?custom=1&cmd=9104#3036#3035",null,"/client.cgi?&-operation=unregister&-ip="),
	Basic_Msg_MailBox(7,"getparamvalue?param=rec","/?custom=1&cmd=3016","get&property=Camera.Preview.MJPEG.status.record","getdeviceattr.cgi?"),
	/**
	 * All four request forms are null, so this constant also has a null cmd.
	 */
	Basic_Msg_MailBox_2(7,null,null,null,null),
	Basic_Msg_MailBox_3(7,null,null,null,null),
	Basic_Device_GetSupportCmd(7,null,"/?custom=1&cmd=3002"),
	/**
	 * Six arguments, so this goes straight to the full constructor. cmd is parsed as 3017.
	 */
	Basic_Device_GetBaseinfo(7,"getdeviceattr","/?custom=1&cmd=3017","get&property=Net.WIFI_AP.SSID","getdeviceattr.cgi?","UUID"),
	Basic_Device_SetLanguage(7,"setparamvalue?param=language&value=","/?custom=1&cmd=3008&par="),
	/**
	 * The customUrl is null, so cmd parsing is skipped and cmd stays null.
	 */
	Basic_Device_SetTimeFormat(7,null,null),
	/**
	 * All four forms are present. cmd is 3005, and the loop breaks before it reaches the trailing
	 * 'str=' piece.
	 */
	Basic_Device_SetDate(7,"setsystime?date=","/?custom=1&cmd=3005&str=","set&property=TimeSettings&value=","setsystime.cgi?&-time="),
	Basic_Device_SetTime(7,null,"/?custom=1&cmd=3006&str="),
	Basic_Device_SetTheme(7,null,"/?custom=1&cmd=8022&par=",null,null),

	// =======================================目前基础不知道分类的=========================================================================== 
	DEV_GET_BATTERY_STATUS(1,"getbatteryinfo","/?custom=1&cmd=3019","get&property=Camera.Battery.Level","getbatterycapacity.cgi?"),
	DEV_GET_BATTERY_VALUE(1,null,null,null,null),
	DEV_SDCARD_STATUS_QUERY(1,"getsdinfo","/?custom=1&cmd=3024","get&property=Camera.Menu.SDInfo","getsdstatus.cgi?"),
	/**
	 * Four arguments with a null customUrl: only propertyQuery is set, and cmd is null.
	 */
	DEV_EMMC_STATUS_QUERY(1,null,null,"get&property=Camera.Menu.EmmcInfo.*"),
	//通过wifi获取设备固件版本号
	DEV_GET_VERSION(1,null,"/?custom=1&cmd=3012"),
	/**
	 * Two-argument form: every URL field and cmd end up null.
	 */
	DEV_GET_REALTIME_GPS_POS(1,null),
	DEV_QUERY_GPS_PLUGIN_STATUS(1,null,"/?custom=1&cmd=8006"),
	Media_Video_GetStreamUrl(1,"getmediainfo","/?custom=1&cmd=2019"),

	// =======================================设置===========================================================================
	Config_All_Capability(5,"getparamitems?param=all","/?custom=1&cmd=3031&str=all"),
	/**
	 * cmd is 3014. cgiPath is null because only four arguments are passed.
	 */
	Config_All_Items_Value(5,"getparamvalue?param=all","/?custom=1&cmd=3014","get&property=Camera.Menu.*"),
	// config setting items
	Config_All_Save_Value(5,"","/?custom=1&cmd=3021",""),

	// =====================================设置工作模式======================================
	Config_Dev_WorkMode(5,null,"/?custom=1&cmd=2028&par=",null,null),

	// ============查询车机视频属性===============================================

	Config_QUERY_Video_ENC_Capability(5,"API_GeneralSave@video_codec",null,null,"getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE"),
	// 视频编码格式
	Config_QUERY_Video_ENC(5,"API_GeneralSave@video_codec","/?custom=1&cmd=2032&par=",null,"getcommparam.cgi?&-type=ENC_PAYLOAD_TYPE"),
	/**
	 * cmd is 2032, the same value as the encoding query constant just above, because both custom
	 * URLs start with cmd=2032.
	 */
	Config_Video_ENC(5,"setparamvalue?param=encodec&value=","/?custom=1&cmd=2032&par=",null,"setcamparam.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE&-value="),
	// 文件封装格式
	Config_Video_FILE_FORMAT(5,null,"/?custom=1&cmd=9130&par=",null,null),

	// 正常录制模式分辨率
	Config_Video_RecordResolution_Capability(5,null,"/?custom=1&cmd=3030",null,"getcamparamcapability.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),
	/**
	 * cmd is 2002, taken from the URL's second piece.
	 */
	Config_QUERY_Video_RecordResolution(5,"getparamvalue?param=rec_resolution","/?custom=1&cmd=2002",null,"getcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),
	/**
	 * This also yields cmd 2002. It differs from the query constant's URL only by the trailing
	 * 'par=', which the parser never uses, so cmd alone does not separate query from set here.
	 */
	Config_Video_RecordResolution(5,"setparamvalue?param=rec_resolution&value=","/?custom=1&cmd=2002&par=","set&property=Videores&value=","setcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE&-value="),
	// 录像文件时长
	Config_Video_FileDuration_Capability(5,null,null,null,"getcamparamcapability.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),
	/**
	 * apiName and cgiPath are set but customUrl is null, so cmd is null.
	 */
	Config_Query_Video_FileDuration(5,"getparamvalue?param=rec_split_duration",null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),
	Config_Video_FileDuration(5,"setparamvalue?param=rec_split_duration&value=","/?custom=1&cmd=2003&par=","set&property=LoopingVideo&value=","setcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time&-value="),

	/**
	 * apiName is stored as API_GeneralSave, because the constructor keeps only the text before '@'
	 * and drops the wdr_enable suffix.
	 */
	Config_Query_Video_WideDynamic_Capability(5,"API_GeneralSave@wdr_enable",null,null,"getcamparamcapability.cgi?&-workmode=NORM_REC&-type=WDR"),
	// 宽动态模式
	Config_Query_Video_WideDynamic(5,"API_GeneralSave@wdr_enable",null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=WDR"),
	Config_Video_WideDynamic(5,"setparamvalue?param=wdr&value=","/?custom=1&cmd=2004&par=","set&property=Hdr&value=","setcamparam.cgi?&-workmode=NORM_REC&-type=WDR&-value="),

	Config_Query_Video_Exposure_Capability(5,null,null,null,null),
	/**
	 * cmd is 2005, the same as the set constant below, since both use the same custom URL.
	 */
	Config_Query_Video_Exposure(5,null,"/?custom=1&cmd=2005&par=",null,null),
	Config_Video_Exposure(5,null,"/?custom=1&cmd=2005&par=","set&property=Exposure&value=",null),

	// 录制疲劳驾驶提醒
	Config_Driving_Fatigue(5,null,null,"Config.cgg?action=set&property=Camera.Menu.DriverAlert&value=",null),
	// 移动侦测
	Config_Video_MotionCheck(5,null,"/?custom=1&cmd=9139&par="),
	/**
	 * Four arguments with propertyQuery null. cmd is 2012.
	 */
	Config_Video_AutoRecord(5,null,"/?custom=1&cmd=2012&par=",null),
	Config_Tilt_Snapshoot(5,null,"/?custom=1&cmd=2026&par=",null,null),
	 // 画面显示模式
	Config_Video_DisplayMode(5,null,"/?custom=1&cmd=3009&par="),
	/**
	 * Two-argument form with an '@' name: apiName becomes API_GeneralSave and cmd stays null.
	 */
	Config_Video_DistortedCorrection(5,"API_GeneralSave@ldc_switch"),
	Config_Video_Play_SlowMotion(5,null,"/?custom=1&cmd=9134&par="),

	// 水印信息
	Config_Query_Video_Watermark(5,"getparamvalue?param=osd",null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=OSD"),
	Config_Video_Watermark(5,"setparamvalue?param=osd&value=","/?custom=1&cmd=2008&par=",null,"setcamparam.cgi?&-workmode=NORM_REC&-type=OSD&-value="),

	Config_Query_Video_Watermark_Items_Capability(5,null,null,null,"getcommparamcapability.cgi?&-type=OSD_TIME_LOG"),
	Config_Query_Video_Watermark_Items(5,null,null,null,"getcommparam.cgi?&-type=OSD_TIME_LOG"),
	/**
	 * apiName is trimmed to API_GeneralSave. cmd is 2008, the same value Config_Video_Watermark
	 * gets, so these two constants share a cmd.
	 */
	Config_Video_Watermark_Items(5,"API_GeneralSave@osd_switch","/?custom=1&cmd=2008&par=",null,"setcommparam.cgi?&-type=OSD_TIME_LOG&-value="),

	/**
	 * cmd is parsed as the string 9984#2023, with the '#' kept.
	 */
	Config_Video_ALL_MIRROR(5,null,"/?custom=1&cmd=9984#2023&par=",null,null),
	Config_Video_OSD_Speed(5,null,"/?custom=1&cmd=2031&par=",null,null),

	Config_Query_Video_Horizontal_MIRROR(5,null,null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),
	Config_Video_Horizontal_MIRROR(5,null,"/?custom=1&cmd=2030&par=",null,"setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),

	Config_Query_Video_Vertical_FLIP(5,null,null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=FLIP"),
	/**
	 * Only a CGI path is set. apiName, customUrl, propertyQuery and cmd are null.
	 */
	Config_Video_Vertical_FLIP(5,null,null,null,"setcamparam.cgi?&-workmode=NORM_REC&-type=FLIP&-value="),

	// ---------------声音设置------------------------------------------------------

	// 喇叭音量
	Config_Voice_SpeakerLevelCapability(5,null,null,null,"getcommparamcapability.cgi?&-type=VOLUME"),
	Config_QUERY_Voice_SpeakerLevel(5,"getparamvalue?param=speaker",null,"Config.cgg?action=get&property=Camera.Menu.DDP_Speaker","getcommparam.cgi?&-type=VOLUME"),
	/**
	 * This propertyQuery carries a %s placeholder, unlike most property strings here, which end in
	 * 'value='. cmd is 8052.
	 */
	Config_Voice_SpeakerLevel(5,"setparamvalue?param=speaker&value=","/?custom=1&cmd=8052&par=","Config.cgg?action=set&property=Camera.Menu.DDP_Speaker&value=%s","setcommparam.cgi?&-type=VOLUME&-value="),
	/**
	 * Four arguments, so cgiPath is null. cmd is 8009.
	 */
	Config_Voice_Speaker_Switch(5,null,"/?custom=1&cmd=8009&par=",null),
	// 配置语音控制
	Config_Voice_Ctrl_Switch(5,"setparamvalue?param=voice_control&value=","/?custom=1&cmd=8023&par=",null),
	// mic音量录制灵敏度
	Config_QUERY_Voice_Microphone(5,"getparamvalue?param=mic",null,null,"getcommparam.cgi?&-type=AUDIO"),
	Config_Voice_Microphone(5,"setparamvalue?param=mic&value=","/?custom=1&cmd=2007&par=","set&property=SoundRecord&value=","setcommparam.cgi?&-type=AUDIO&-value="),

	// 超级夜视
	Config_QUERY_Video_Super_night(5,null,"/?custom=1&cmd=9093&par=",null,null),
	/**
	 * Uses the same customUrl as the query constant above, so both carry cmd 9093.
	 */
	Config_Video_Super_night(5,null,"/?custom=1&cmd=9093&par=",null,null),
	// 后瞳夜视模式
	Config_QUERY_Video_LER(5,null,"/?custom=1&cmd=9092&par=",null,null),
	/**
	 * Same URL as the query constant above, so both carry cmd 9092.
	 */
	Config_Video_LER(5,null,"/?custom=1&cmd=9092&par=",null,null),
	// mic灵敏度
	Config_Microphone_Record_Sentivity(5,null,"/?custom=1&cmd=2029&par=",null,null),
	// 语音感应提示
	Config_QUERY_VIOCE_EMOTION_TIP(5,null,"/?custom=1&cmd=9973&par=",null,null),
	/**
	 * Shares cmd 9973 with the query constant above. The two differ only in name.
	 */
	Config_VOICE_EMOTION_TIP(5,null,"/?custom=1&cmd=9973&par=",null,null),
	// 按键声音
	Config_QUERY_Voice_Tone(5,null,"/?custom=1&cmd=9135&par=",null,"getcommparam.cgi?&-type=KEYTONE"),
	/**
	 * cmd is 9135, matching Config_QUERY_Voice_Tone.
	 */
	Config_Voice_Tone(5,null,"/?custom=1&cmd=9135&par=","set&property=Tone&value=","setcommparam.cgi?&-type=KEYTONE&-value="),
	// 开机时声音
	Config_QUERY_Voice_StartUp(5,null,"/?custom=1&cmd=8038#9955&par=",null,"getcommparam.cgi?&-type=BOOTSOUND"),
	/**
	 * cmd becomes 8038#9955, the same string as the start-up sound query.
	 */
	Config_Voice_StartUp(5,null,"/?custom=1&cmd=8038#9955&par=","set&property=SoundIndicator&value=","setcommparam.cgi?&-type=BOOTSOUND&-value="),

	// ---------------DVR报警设置------------------------------------------------------
	Config_Preview_Rear_first(5,"setparamvalue?param=rear_first&value=",null,"",null),
	/**
	 * Six arguments reach the full constructor. customUrl is null, so cmd is null.
	 */
	Config_Time_Zone(5,null,null,null,"",null),
	Config_GPS_SYNC_TIME(5,null,null,"",null),
	Config_PHONE_SYNC_DATE(5,null,null,"",null),
	/**
	 * Of the constants from Config_Preview_Rear_first through Config_VOICE_MONITOR, only this one
	 * has a customUrl, so it is the only one of them with a cmd, 9129.
	 */
	Config_UNIT_SPEED(5,null,"/?custom=1&cmd=9129&par=","",null),
	Config_ALARM_LDWS(5,null,null,"",null),
	Config_ALARM_FCWS(5,null,null,"",null),
	Config_ALARM_ADAS(5,null,null,"",null),
	Config_ALARM_ADAS_ITEMS(5,null,null,"",null),
	Config_ALARM_DMS(5,null,null,"",null),
	Config_ALARM_SpeedCam(5,null,null,"",null),
	Config_VOICE_GPS(5,null,null,"",null),
	Config_VOICE_GESTURE_SNAPSHOT(5,null,null,"",null),
	Config_VOICE_GSENSOR_SNAPSHOT(5,null,null,"",null),
	Config_VOICE_PHONE_SNAPSHOT(5,null,null,"",null),
	Config_VOICE_MONITOR(5,null,null,"",null),
	// config snapshot
	// 照片尺寸
	Config_Snapshot_ImageSize_Capability(5,null,null),
	/**
	 * cmd is 1002. The capability constant above has two null forms and no cmd.
	 */
	Config_Snapshot_ImageSize(5,null,"/?custom=1&cmd=1002&par="),
	// 重力感应
	Config_Snapshot_SensorLevel_Capability(5,null,null,null,"getcommparamcapability.cgi?&-type=GSR_SENSITIVITY"),
	/**
	 * cmd is 2011, the same as Config_Snapshot_SensorLevel, whose URL is identical.
	 */
	Config_Query_Snapshot_SensorLevel(5,null,"/?custom=1&cmd=2011&par=","get&property=Camera.Menu.GSensor","getcommparam.cgi?&-type=GSR_SENSITIVITY"),
	Config_Snapshot_SensorLevel(5,"setparamvalue?param=gsr_sensitivity&value=","/?custom=1&cmd=2011&par=","set&property=Gsensor&value=","setcommparam.cgi?&-type=GSR_SENSITIVITY&-value="),

	/**
	 * Only apiName is set, so customUrl, propertyQuery, cgiPath and cmd are null.
	 */
	Config_PowerOff_Delay(5,"setparamvalue?param=auto_poweroff&value=",null,null,null),
	// 运动检测
	 Config_Motion_Detect(5,null,"/?custom=1&cmd=9138&par=",null,null),
	Config_Snapshot_Gesture_level(5,null,null,"",null),
	// 抗闪烁
	Config_ANTI_FLICKER_Capability(5,null,null,null,"getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"),
	Config_Query_ANTI_FLICKER(5,null,null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"),
	/**
	 * apiName, propertyQuery and cgiPath are set, but customUrl is null, so cmd is null.
	 */
	Config_ANTI_FLICKER(5,"setparamvalue?param=light_fre&value=",null,"set&property=Flicker&value=","setcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER&-value="),

	
	// ---------------停车模式设置----------------------------------------------------------------------
	Config_Query_Power_Supply(5,null,null,null,"getcommparam.cgi?&-type=POWER_SUPPLY"),
	/**
	 * Only cgiPath is set. cmd is null.
	 */
	Config_Device_PowerSupplySet(5,null,null,null,"setcommparam.cgi?&-type=POWER_SUPPLY&-value="),
	// the camera's whole configuration (ConfigCmdSender.sendConfig); no request of its own is known
	STATUS_QUERY(5,null),
	/**
	 * apiName is trimmed to API_GeneralSave. With no customUrl, cmd is null.
	 */
	Config_Query_Parking_TimeLapseSwitch(5,"API_GeneralSave@timelapse_rec_switch",null,null,"getcommparam.cgi?&-type=LOW_FPS_REC"),
	Config_Parking_TimeLapseSwitch(5,"API_GeneralSave@timelapse_rec_switch",null,null,"setcommparam.cgi?&-type=LOW_FPS_REC&-value="),
	// parking guard
	Config_Parking_Guard(5,null,"/?custom=1&cmd=3101&par=",null,null),
	// 停车模式
	Config_Query_Parking_Mode_Capability(5,null,null,null,null),
	/**
	 * Every request form is null.
	 */
	Config_Query_Parking_Mode(5,null,null,null,null),
	/**
	 * cmd is 9137.
	 */
	Config_Parking_Mode(5,"setparamvalue?param=parking_mode&value=","/?custom=1&cmd=9137&par=",null,null),

	// 停车监控记录时间
	Config_Parking_DurationLimit_Capability(5,null,null,null,"getcommparamcapability.cgi?&-type=LOW_FPS_REC_TIME"),
	// 查询
	Config_Query_Parking_DurationLimit(5,null,"/?custom=1&cmd=6015#9968#3041&par=",null,"getcommparam.cgi?&-type=LOW_FPS_REC_TIME"),
	/**
	 * cmd is 6015#9968#3041#8050, one '#' part longer than the query constant's 6015#9968#3041.
	 */
	Config_Parking_DurationLimit(5,"setparamvalue?param=park_record_time&value=","/?custom=1&cmd=6015#9968#3041#8050&par=",null,"setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="),

	Config_Parking_DurationLimit_Capability_1(5,null,null,null,"getcommparamcapability.cgi?&-type=FH_LAPESE"),
	Config_Query_Parking_DurationLimit_1(5,null,null,null,"getcommparam.cgi?&-type=FH_LAPESE"),
	/**
	 * Only a CGI path is set.
	 */
	Config_Parking_DurationLimit_1(5,null,null,null,"setcommparam.cgi?&-type=FH_LAPESE&-value="),

	// 录制帧率设置
	Config_Parking_RecFrame(5,"setparamvalue?param=timelapse_rate&value=","/?custom=1&cmd=6013#9967#3040&par=",null,null),
	// 灵敏度
	Config_Parking_Sensor_Capability(5,null,null,null,"getcommparamcapability.cgi?&-type=GSR_PARKING"),
	Config_Query_Parking_Sensor(5,null,null,null,"getcommparam.cgi?&-type=GSR_PARKING"),
	/**
	 * cmd is the two-part string 3038#8005.
	 */
	Config_Parking_Sensor(5,"setparamvalue?param=park_gsr_sensitivity&value=","/?custom=1&cmd=3038#8005&par=",null,"setcommparam.cgi?&-type=GSR_PARKING&-value="),

	/**
	 * cmd is 6017.
	 */
	Config_Volgate_level(5,null,"/?custom=1&cmd=6017&par=",null,null),
	/**
	 * cmd is 9001.
	 */
	Config_Volgate_level_items(5,null,"/?custom=1&cmd=9001&par=",null,null),
	/**
	 * cmd is 6019.
	 */
	Config_format_type(5,null,"/?custom=1&cmd=6019&par=",null,null),
	/**
	 * cmd is 6020.
	 */
	Config_format_time_duration(5,null,"/?custom=1&cmd=6020&par=",null,null),
	// 自动休眠
	Config_Power_save(5,null,"/?custom=1&cmd=2027&par=",null,null),

	Config_Query_Device_ScreenLight_Capability(5,null,null,null,"getcommparamcapability.cgi?&-type=SCREEN_DORMANT"),
	Config_Query_Device_ScreenLight(5,null,null,null,"getcommparam.cgi?&-type=SCREEN_DORMANT"),
	/**
	 * customUrl, propertyQuery and cgiPath are set. cmd is 8021.
	 */
	Config_Device_ScreenLight(5,null,"/?custom=1&cmd=8021&par=","Config.cgg?action=set&property=Camera.Menu.LCDPower&value=","setcommparam.cgi?&-type=SCREEN_DORMANT&-value="),
	// 屏保时间
	Config_Device_ScreenSaverDuration(5,"setparamvalue?param=screen_standby&value=","/?custom=1&cmd=8060&par="),
	// 后视镜镜像
	Config_Query_Rear_Mirror(5,null,null,null,"getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),
	/**
	 * customUrl is null, so cmd is null despite the other three forms.
	 */
	Config_Rear_Mirror(5,"setparamvalue?param=rear_mirror&value=",null,"Config.cgg?action=set&property=Camera.Menu.MirrorFlip&value=","setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),
	// 车灯开启报警
	Config_HeadLight_Alert(5,null,null,"Config.cgg?action=set&property=Camera.Menu.HeadlightAlert&value=",null), 
	// 格式化SD卡提醒
	Config_Format_Alert(5,null,null,"Config.cgg?action=set&property=Camera.Menu.FormatCardOnTime&value=",null), 
	// 设置是否使用外部SD卡录像
	Config_Enable_external_storage(5,null,null,"Config.cgg?action=set&property=Camera.Menu.RecordWithSD&value=",null),

	// ------------设备相关----------------------------------------------------
	// wifi go
	 // 名字和密码合成在同一个命令里面
	Manage_Wifi_Name_And_Password(6,null,null,null,"setwifi.cgi?&-wifissid=%s&-wifikey=%s"), 
	/**
	 * cmd is 3003. The trailing 'str=' piece is never reached because the loop breaks on cmd.
	 */
	Manage_Wifi_Name(6,"setwifi?wifissid=","/?custom=1&cmd=3003&str=","set&property=Net.WIFI_AP.SSID&value=","setwifi.cgi?&-wifissid="),
	Manage_Wifi_Password(6,"setwifi?wifipwd=","/?custom=1&cmd=3004&str=","set&property=Net.WIFI_AP.CryptoKey&value=","setwifi.cgi?&-wifipassword="),
	// sdcard go
	Manage_Sdcard_Format(6,"sdformat","/?custom=1&cmd=3010&par=","set&property=SD0&value=format","sdcommand.cgi?&-format"),
	/**
	 * Four arguments with a null customUrl: only propertyQuery and cmd... only propertyQuery is
	 * set, and cmd is null.
	 */
	Manage_EMMC_Format(6,null,null,"set&property=EMMC&value=format"),
	/**
	 * cmd is 8018.
	 */
	Manage_Sdcard_List(6,null,"/?custom=1&cmd=8018"),
	Manage_Sdcard_Select(6,null,"/?custom=1&cmd=8019&par="), // param:
														// index
	Manage_Sdcard_SetDefault(6,null,"/?custom=1&cmd=8020&par="), // param:
														// index
	// device go
	Manage_Reset_Config(6,"reset","/?custom=1&cmd=3011","set&property=AppSetDefault&value=true"),
	/**
	 * cmd is 3018.
	 */
	Manage_Reboot_Wifi(6,null,"/?custom=1&cmd=3018","set&property=Net&value=reset"),

	// ==========================fileList========================================================================
  //推送文件到外接sdcard
	Album_Emmc_copyto_sdcard(2,null,null),
	
	// =========相册=========相关=========接口===============================================
	//是否拔掉外接sdcard了
	Album_Emmc_copyto_sdcard_check_plugin(2,null,null),
	//已经拷贝的文件数
	Album_Emmc_copyto_sdcard_progress(2,null,null),
	// =========相册=========sdcard基本信息===============================================
	// 每一个文件大小
	Album_Each_FileSizeAllocation(2,"API_GetEachFileSize"),
	// Sdcard Storage Info
	Album_Sdcard_StorageInfo(2,"API_GetStorageInfo"),
	// ========================delete
	// file=====================================================================================
	// 删除文件
	Album_Event_DeleteFile(2,"deletefile?file=","/?custom=1&cmd=4003&str=","del&property=","deletefile.cgi?&-name="),
	// 获取事件列表
	Album_Event_FileList(2,"getfilelist","/?custom=1&cmd=3015","dir&property=DCIM&format=all&count=64&from="),
	/**
	 * This and the rear-camera list constants below use the same propertyQuery string as
	 * Album_Event_FileList. Their customUrl is null, so their cmd is null.
	 */
	Album_Photo_FileList(2,null,null,"dir&property=DCIM&format=all&count=64&from="),
	Album_Video_FileList(2,null,null,"dir&property=DCIM&format=all&count=64&from="),
	Album_Park_FileList(2,null,null,""),
	Album_Event_Rear_FileList(2,null,null,"dir&property=DCIM&format=all&count=64&from="),
	Album_Photo_Rear_FileList(2,null,null,"dir&property=DCIM&format=all&count=64&from="),
	Album_Video_Rear_FileList(2,null,null,"dir&property=DCIM&format=all&count=64&from="),
	Album_Park_Rear_FileList(2,null,null,""),
	// 获取事件数目
	Album_Event_FileCount(2,"APP_EventListReq"),
	// 总的文件数
	Album_Playback_FileTotalCount(2,null,null,null,"getdirfilecount.cgi?&-dir="),
	// 清除全部文件
	Album_Playback_FileDeleteAll(2,null,null,null,"deleteallfiles.cgi?"),
	// 文件夹列表
	Album_Playback_FileFolderListQuery(2,null,null,null,"getdircapability.cgi?"),
	// 分页状态
	Album_Playback_FilePagingStatus(2,"API_Get_PageFileListStatus",null,null),
	// 分页获取文件
	Album_Playback_FileList(2,"APP_PlaybackListReq",null,null,"getdirfilelist.cgi?"),
	/**
	 * Two-argument form: only apiName is set.
	 */
	Album_Playback_FileListReardev(2,"APP_PlaybackListReq_RearCam"),
	// 单个文件信息
	Album_Playback_FileInfoQuery(2,"APP_PlaybackPageListReq",null,null,"getfileinfo.cgi?&-name="),

	// ============================ 媒体快照预览===========================================
	Media_Start_Live(3,null,"/?custom=1&cmd=2015&par=",null,null),
	/**
	 * cmd is 2001.
	 */
	Media_Video_SetRecordStatus(3,"setparamvalue?param=rec&value=","/?custom=1&cmd=2001&par=","set&property=Video&value=","workmodecmd.cgi?&-cmd="),
	/**
	 * cmd is 2016.
	 */
	Media_Video_GetRecordStatus(3,"getparamvalue?param=rec","/?custom=1&cmd=2016","get&property=Camera.Preview.MJPEG.status.record","workmodecmd.cgi?&-cmd="),
	/**
	 * Also cmd 2016, the same as the record-status query above.
	 */
	Media_Video_GetRecordDuration(3,"getrecduration","/?custom=1&cmd=2016",null,null),
	/**
	 * cmd is 1001.
	 */
	Media_Snapshot_TakePhotoByLive(3,"snapshot","/?custom=1&cmd=1001","set&property=Video&value=capture","workmodecmd.cgi?-cmd=trigger"),
	Media_Snapshot_TakePhotoByLiveSimple(3,null,"/?custom=1&cmd=2017",null,null),
	/**
	 * Three arguments, all null past the category.
	 */
	Media_Video_SetPreviewAction(3,null,null),

	/**
	 * cmd is 3001.
	 */
	Media_Work_SetWorkMode(3,null,"/?custom=1&cmd=3001&par=",null,"setworkmode.cgi?&-workmode="),
	/**
	 * Only a CGI path.
	 */
	Media_Work_GetWorkMode(3,null,null,null,"getworkmode.cgi?"),
	/**
	 * Only a CGI path.
	 */
	Media_Work_GetWorkModeState(3,null,null,null,"getworkstate.cgi?"),
	// 视频码流压缩率
	Media_Video_SetRecordBitrate(3,null,"/?custom=1&cmd=2013&par="),
	// 主/副 切换
	Media_Play_SwitchCamera(3,"setparamvalue?param=switchcam&value=","/?custom=1&cmd=3028&par=",null,"getcamchnl.cgi?&-camid="),
	/**
	 * cmd is 9095.
	 */
	Media_Play_GetCameraNum(3,null,"/?custom=1&cmd=9095",null,"getcamnum.cgi?"),
	/**
	 * cmd is 3028, shared with Media_Play_SwitchCamera and the channel query below, because all
	 * three use the same custom URL.
	 */
	Media_Play_GetCurCameraId(3,null,"/?custom=1&cmd=3028&par=",null,"getpreviewcamid.cgi?"),
	/**
	 * cmd is 3028 again.
	 */
	Media_Play_GetCameraChannel(3,null,"/?custom=1&cmd=3028&par=",null,"getcamchnl.cgi?&-camid="),
	// 锁定紧急视频
	Media_Video_Lock(3,null,"/?custom=1&cmd=9133","set&property=Video&value=lock","workmodecmd.cgi?-cmd=emrbegin"),

	// =================================UserInterface=======================================

	UI_Into_Setting(6,null,null,"action=set&property=Setting&value="),
	/**
	 * Four arguments: only propertyQuery is set.
	 */
	UI_Into_Playback(6,null,null,"action=set&property=Playback&value="),
	
	// =================================Update=======================================
	DEV_SEND_UPDATE_CMD(1,null,"/?custom=1&cmd=3013"),
	/**
	 * cmd is 3025.
	 */
	DEV_QUERY_UPDATE_SOURCE(1,null,"/?custom=1&cmd=3025"),
	/**
	 * cmd is 3026.
	 */
	DEV_QUERY_UPDATE_UPLOAD_URL(1,null,"/?custom=1&cmd=3026"),

	// =================================警告数据=======================================
	Alarm_All_Items_Value(9,null,null,"get&property=Alarm.*&value="), // querying
																// values
	// 报警信息
	Alarm_Info(9,null,null,"set&property=Alarm.Info&value="),
	// 测速摄像头
	Alarm_SpeedCam(9,null,null,"set&property=Alarm.SpeedCam&value="),
	// 雷达的模式
	Alarm_RadarMode(9,null,null,"set&property=Alarm.RadarMode&value="),
	//高速公路限速
	Alarm_HighwaySpeedLimit(9,null,null,"set&property=Alarm.HighwaySpeedLimit&value="),
	//城市道路1限速
	Alarm_City1SpeedLimit(9,null,null,"set&property=Alarm.City1SpeedLimit&value="),
	//城市道路2限速
	Alarm_City2SpeedLimit(9,null,null,"set&property=Alarm.City2SpeedLimit&value="),
	// 自动静音
	Alarm_AutoMute(9,null,null,"set&property=Alarm.AutoMute&value="),
	// XBAND开关
	Alarm_XBand(9,null,null,"set&property=Alarm.XBand&value="),
	// Kband开关
	Alarm_Kband(9,null,null,"set&property=Alarm.Kband&value="),
	// Laser开关
	Alarm_Laser(9,null,null,"set&property=Alarm.Laser&value="),
	// KRIS 开关
	Alarm_KRIS(9,null,null,"set&property=Alarm.KRIS&value="),
	// ISKRA 开关
	Alarm_ISKRA(9,null,null,"set&property=Alarm.ISKRA&value="),
	// BINAR 开关
	Alarm_BINAR(9,null,null,"set&property=Alarm.BINAR&value="),
	// cordon 开关
	Alarm_CORDON(9,null,null,"set&property=Alarm.CORDON&value="),
	// krechet 开关
	Alarm_KRECHET(9,null,null,"set&property=Alarm.KRECHET&value="),
	// robot 开关
	Alarm_ROBOT(9,null,null,"set&property=Alarm.ROBOT&value="),
	// RADIS开关
	Alarm_RADIS(9,null,null,"set&property=Alarm.RADIS&value="),
	// VIZIR开关
	Alarm_VIZIR(9,null,null,"set&property=Alarm.VIZIR&value="),
	// ARENA开关
	Alarm_ARENA(9,null,null,"set&property=Alarm.ARENA&value="),
	// SKAT开关
	Alarm_SKAT(9,null,null,"set&property=Alarm.SKAT&value="),
	// OSKON开关
	Alarm_OSKON(9,null,null,"set&property=Alarm.OSKON&value="),
	// CYCLOPE开关
	Alarm_CYCLOPE(9,null,null,"set&property=Alarm.CYCLOPE&value="),
	// VOCORD开关
	Alarm_VOCORD(9,null,null,"set&property=Alarm.VOCORD&value="),
	// CW开关
	Alarm_CW(9,null,null,"set&property=Alarm.CW&value="),
	// SOKOL开关
	Alarm_SOKOL(9,null,null,"set&property=Alarm.SOKOL&value="),
	// POLISCAN开关
	Alarm_POLISCAN(9,null,null,"set&property=Alarm.POLISCAN&value="),
	// LISD开关
	Alarm_LISD(9,null,null,"set&property=Alarm.LISD&value="),
	// AMATA开关
	Alarm_AMATA(9,null,null,"set&property=Alarm.AMATA&value="),
	// Strelka
	Alarm_Strelka(9,null,null,"set&property=Alarm.Strelka&value="),
	// 自动静音车速
	Alarm_RadarMuteSpeed(9,null,null,"set&property=Alarm.RadarMuteSpeed&value="),
	// 自动关闭车速
	Alarm_RadarOffSpeed(9,null,null,"set&property=Alarm.RadarOffSpeed&value="),
	// GPS
	Alarm_GPS(9,null,null,"set&property=Alarm.GPS&value="),
	/**
	 * Every Alarm_ constant passes null apiName and customUrl, so each has a null cmd and carries
	 * its request only in propertyQuery.
	 */
	Alarm_RadarSpeedLimit(9,null,null,"set&property=Alarm.RadarSpeedLimit&value="),
	// 区域测速状态
	Alarm_AREA(9,null,null,"set&property=Alarm.AREA&value="),
	// 超速偏差值
	Alarm_OverspeedOffset(9,null,null,"set&property=Alarm.OverspeedOffset&value="),
	// 语音播报
	Alarm_HumanVoice(9,null,null,"set&property=Alarm.HumanVoice&value="),
	// 额外静音模式
	Alarm_ExtraMute(9,null,null,"set&property=Alarm.ExtraMute&value="),
	// 演示模式
	Alarm_DemoMode(9,null,null,"set&property=Alarm.DemoMode&value=");

	/**
	 * Category code from the table at the top of the enum. The constants here use 1, 2, 3, 5, 6, 7
	 * and 9, and none uses 4 or 8.
	 */
	public int category;// 类型
	/**
	 * After construction this holds only the text before the first '@' whenever the name splits
	 * into two or more parts.
	 */
	public String apiName;
	/* CUSTOM */public String customUrl;
	/* QUERY */public String propertyQuery;
	/* CGI */public String cgiPath;
	/**
	 * Set only by the constructor. It stays null when customUrl is null, contains no '&', or has
	 * no piece keyed exactly 'cmd'.
	 */
	public String cmd;

	/**
	 * Two-argument form: customUrl, propertyQuery and cgiPath all become null through the chain
	 * below.
	 */
	AbsApi(int category, String apiName) {
		this(category, apiName, null, null);
	}

	/**
	 * Adds a null propertyQuery and passes on down the chain.
	 */
	AbsApi(int category, String apiName, String customUrl) {
		this(category, apiName, customUrl, null);
	}

	/**
	 * Adds a null cgiPath and passes on down the chain.
	 */
	AbsApi(int category, String apiName, String customUrl,
		   String propertyQuery) {
		this(category, apiName, customUrl, propertyQuery, null);
	}

	/**
	 * Adds a null sixth argument and reaches the full constructor.
	 */
	AbsApi(int category, String apiName, String customUrl,
		   String propertyQuery, String cgiPath) {
		this(category, apiName, customUrl, propertyQuery, cgiPath, null);
	}

	/**
	 * Every constant ends here. It stores the raw arguments first, then overwrites apiName and
	 * derives cmd.
	 */
	AbsApi(int category, String apiName, String customUrl,
		   String propertyQuery, String cgiPath, String restUrl) {
		this.category = category;
		this.apiName = apiName;
		this.customUrl = customUrl;
		this.propertyQuery = propertyQuery;
		this.cgiPath = cgiPath;

		// apiName 中 @ 之后的部分不计入名称
		if (!StringUtils.isEmpty(apiName) && apiName.contains("@")) {
			// For example, API_GeneralSave@ldc_switch splits into two parts. Only the first part
			// is kept, and the suffix is not stored in any field.
			String[] cut = apiName.split("@");
			// A name such as 'X@' splits into one element, because Java's split drops trailing
			// empty strings. That name fails this check and keeps its '@'.
			if (cut.length >= 2) {
				this.apiName = cut[0];
			}
		}

		// 如果有URL，解析出cmd
		if (customUrl != null && customUrl.contains("&")) {
			// For /?custom=1&cmd=3023#3035 the pieces are '/?custom=1' and 'cmd=3023#3035'. The
			// first piece's key is '/?custom', so only the second sets cmd.
			String[] pieces = customUrl.split("&");
			for (String piece : pieces) {
				// A piece like 'par=' splits into one element and 'a=b=c' into three. The check
				// below skips both.
				String[] keyValue = piece.split("=");
				// Only pieces with exactly one key and one non-empty value are examined.
				if (keyValue.length != 2) {
					continue;
				} else {
					// The key must equal 'cmd' exactly, so a key such as '/?custom' never matches.
					if ("cmd".equals(keyValue[0])) {
						this.cmd = keyValue[1];
						// Stopping here means the first 'cmd' piece wins, and later pieces such as
						// 'par=' or 'str=' are never looked at.
						break;
					}
				}
			}
		}
	}

}
