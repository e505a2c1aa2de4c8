/*
 * Contract for device-integration objects that can render themselves as a JSON string.
 */
package com.dralara.kjg.web.sys.entity.in;

public interface DeviceExtInter {

    /* 对接设备的转换json */
    String getJsonString();
}
