package com.dralara.kjg.web.sys.utils;

import com.dralara.kjg.web.sys.constant.CommonConsts;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

/**
 * 系统监控工具类
 */

public class SystemUtils {

    /**
     * 获取磁盘使用率
     *
     * @return
     */
    public static Map<String, String> getDiskInfo() {
        // Sigar needs its native library. Only the "/" filesystem is measured, and on a
        // SigarException all values stay 0.
        Sigar sigar = new Sigar();
        FileSystemUsage fileSystemUsage = null;
        try {
            fileSystemUsage = sigar.getFileSystemUsage("/");
        } catch (SigarException e) {
            e.printStackTrace();
        }

        // Sizes are divided by 1024*1024 with integer truncation and labelled G, e.g. 1610612736 /
        // 1048576 = 1536.
        long g = 1024 * 1024;
        long total = 0;
        long avaliable = 0;
        long used = 0;
        double ratio = 0;
        if (null != fileSystemUsage) {
            total = fileSystemUsage.getTotal() / g;
            avaliable = fileSystemUsage.getAvail() / g;
            used = fileSystemUsage.getUsed() / g;
            // getUsePercent is a fraction, so 0.42 becomes 42.0%.
            ratio = fileSystemUsage.getUsePercent() * 100;
        }

        Map<String, String> map = new HashMap<>(16);
        map.put("total", total + "G");
        map.put("avaliable", avaliable + "G");
        map.put("used", used + "G");
        map.put("ratio", ratio + "%");

        return map;
    }

    /**
     * 获取ntp服务器的时间
     *
     * @param ntpServerUrl
     * @return
     */
    public static String getTimeFromNtp(String ntpServerUrl) {


        // An empty string is returned when lookup or the request fails, or no reply comes within
        // 10 seconds. The server's transmit timestamp is formatted in the default time zone.
        String dateTime = "";
        try {
            NTPUDPClient timeClient = new NTPUDPClient();
            timeClient.setDefaultTimeout(10000);
            InetAddress timeServerAddress = InetAddress.getByName(ntpServerUrl);
            TimeInfo timeInfo = timeClient.getTime(timeServerAddress);
            TimeStamp timeStamp = timeInfo.getMessage().getTransmitTimeStamp();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTime = sdf.format(timeStamp.getDate());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    /**
     * 设置系统时间
     *
     * @param dateTime
     * @return 设置命令都以 0 退出时为 true
     */
    public static boolean setTime(String dateTime) {
//        获取系统类型
        String osName = System.getProperty("os.name");

        // The input must contain a space between date and time, as produced by getTimeFromNtp.
        // Each command is waited for; a command that cannot run or exits non-zero gives false.
        try {
            if (osName.toLowerCase().startsWith(CommonConsts.SYSTEM_TYPE_WIN.getCode())) {
                String[] dateTimeArray = dateTime.split(" ");

                //设置系统日期
                String cmd = " cmd /c date " + dateTimeArray[0];
                boolean dateSet = Runtime.getRuntime().exec(cmd).waitFor() == 0;
                //设置系统时间
                cmd = " cmd /c time " + dateTimeArray[1];
                return Runtime.getRuntime().exec(cmd).waitFor() == 0 && dateSet;
            } else {
                //设置系统时间（Linux）
                String[] cmd = {"date", "-s", String.valueOf(dateTime)};
                // date reads the time in the JVM's zone (Application sets Asia/Shanghai), not the host's
                return Runtime.getRuntime().exec(cmd, new String[]{"TZ=" + TimeZone.getDefault().getID()}).waitFor() == 0;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
}
