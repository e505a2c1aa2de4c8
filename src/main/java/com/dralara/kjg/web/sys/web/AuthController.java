/*
 * Renders the authorization page for a pad device. It loads all pad devices, takes the first one
 * or the one named by deviceId, and gives the view that device, the full device list and the ids
 * of the offices bound to the chosen device.
 */
package com.dralara.kjg.web.sys.web;

import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.dralara.kjg.web.sys.dao.DeviceDao;
import com.dralara.kjg.web.sys.entity.Device;
import com.dralara.kjg.web.sys.entity.OfficeDevice;
import com.dralara.kjg.web.sys.service.DeviceService;
import com.dralara.kjg.web.sys.service.OfficeDeviceService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "${adminPath}/sys/auth")
public class AuthController extends BaseController {
	@Autowired
	private DeviceDao deviceDao;
	
	@Autowired
	private DeviceService deviceService;
	
	@Autowired
	private OfficeDeviceService officeDeviceService;
	
	@GetMapping(value = "/index")
	public String index(Model model,String deviceId) {
		List<Device> list = deviceDao.findAllPadDevice();
		System.err.println(list);
		System.err.println(deviceId);
		// With no pad devices none of the model attributes are set, and the bare page is returned.
		if (list.size()>0) {
			Device device = list.get(0);
			if (StringUtils.isNotEmpty(deviceId)) {
				// A given deviceId replaces the default first device; if the lookup returns null,
				// the check below leaves the office list empty.
				device = deviceService.findByDevId(deviceId);
			}
			List<String> officeIdIn = new ArrayList<>();
			if (ObjectUtils.anyNotNull(device)&&!StringUtils.isEmpty(device.getDeviceId())) {
				OfficeDevice officeDevice = new OfficeDevice();
				officeDevice.setDeviceId(device.getDeviceId());
				List<OfficeDevice> officeDeviceList = officeDeviceService.findList(officeDevice);
				// Each office id is wrapped in single quotes, e.g. 12 becomes '12', before the
				// list reaches the view.
				officeDeviceList.forEach(od -> officeIdIn.add("'"+od.getOfficeId()+"'"));
			}
			model.addAttribute("device", device);
			model.addAttribute("deviceList", list);
			model.addAttribute("officeIdIn", officeIdIn);
		}
		return "modules/sys/auth/index";
	}

}
