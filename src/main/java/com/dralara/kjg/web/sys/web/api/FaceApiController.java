/*
 * Exposes /api/v1/face endpoints that call the face-feature service through FaceServiceSupport and
 * push data to devices over MQTT. getToken and getFaceFeature are thin wrappers over the support
 * class, and push publishes any topic and message given. publish builds a sync record for one
 * employee from a stored face feature, or else from a feature extracted from the stored face
 * image, plus the card number. It sends the record to a fixed MQTT topic. The reply text reports
 * separately whether face and card data were sent.
 */
package com.dralara.kjg.web.sys.web.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.config.Global;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;
import com.dralara.kjg.web.sys.entity.Emp;
import com.dralara.kjg.web.sys.entity.EmpFaceFeature;
import com.dralara.kjg.web.sys.service.EmpService;
import com.dralara.kjg.web.sys.service.support.FaceServiceSupport;
import com.dralara.kjg.web.sys.utils.ImageUtil;
import com.dralara.kjg.web.sys.utils.MqttClientUtils;
import com.dralara.kjg.web.sys.web.BaseController;
import com.lenovo.nowgo.common.http.response.MyResponse;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1/face", produces = "application/json;charset=UTF-8")
public class FaceApiController extends BaseController {

    @Autowired
    private FaceServiceSupport faceServiceSupport;

    @Autowired
    private EmpService empService;

    /**
     * Directory holding registered face images; publish joins it with the employee's image name to
     * read the file.
     */
    @Value("${faceFile.register.path}")
    private String imgPath;

    @Value("${biz.work.dir}")
    private String workPath;


    @PostMapping("/getToken")
    public MyResponse getToken(String username , String password){
        Map map = new HashMap<>();
        String token = null;
        token = faceServiceSupport.getToken();
        map.put("token",token);
        return outputSuccess(map);
    }
    @PostMapping("/getFaceFeature")
    public MyResponse getFaceFeature(String token , String imgId ,String base64Img){
        // If extraction throws, the stack trace is printed and json stays null, so the caller
        // still gets a success response with null data.
        JSONObject json = null;
        try {
            json = faceServiceSupport.getFaceExtraction(token,imgId,base64Img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputSuccess(json);
    }

    /**
     * 触发命令
     */

    @ResponseBody
    @GetMapping("/push")
    public Object push(@Param("topic")String topic ,@Param("msg")String msg) {

        try {
            MqttClientUtils.publish(topic, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same fixed text is returned whether or not publishing threw.
        return "测试成功";
    }

    @ResponseBody
    @PostMapping("/publish")
    public Object publish(String id, HttpServletRequest request) {

        Emp emp = empService.get(id);
        // faceFlag means a usable feature is available and cardFlag means a non-blank card number
        // exists; at least one must be true to publish.
        boolean faceFlag = false; boolean cardFlag = false;

        String  base64Image = "";
        JSONArray obj = new JSONArray();
        JSONObject faceRectangle = new JSONObject();

        EmpFaceFeature empFaceFeature = emp.getEmpFaceFeature();
        // A stored feature takes precedence. It is parsed as a JSON array and sent without calling
        // the face service.
        if(ObjectUtils.anyNotNull(empFaceFeature) && StringUtils.isNotEmpty(empFaceFeature.getFaceFeature())){
            faceFlag = true;
            obj = JSONObject.parseArray(empFaceFeature.getFaceFeature());

        }else {
            try {
                if (null != emp.getFaceImageName() && !"".equals(emp.getFaceImageName().trim())) {
                    // Removes the first "?s=1" from the stored name to get the file on disk, e.g.
                    // "a.jpg?s=1" reads imgPath + "/a.jpg". With a blank name, base64Image stays
                    // "" and extraction is still attempted.
                    String filePath = imgPath + "/" + emp.getFaceImageName().replaceFirst("\\?s=1", "");
                    base64Image = ImageUtil.convertFileToBase64(filePath);
                }

                logger.info(Global.getConfig("faceServerI.hasAuthorize"));
                String token = null;
                // A token is fetched only when the config value parses as true (case-insensitive);
                // otherwise extraction is called with a null token.
                if (Boolean.valueOf(Global.getConfig("faceServerI.hasAuthorize"))) {
                    token = faceServiceSupport.getToken();
                    logger.info(Global.getConfig("faceServerI.hasAuthorize"));

                }
                JSONObject json = faceServiceSupport.getFaceExtraction(token, id, base64Image);
                // Only the first detected face is used. A missing or empty "faces" array throws
                // and is handled by the catch below.
                obj = json.getJSONArray("faces").getJSONObject(0).getJSONArray("feature");
                faceRectangle = json.getJSONArray("faces").getJSONObject(0).getJSONObject("faceRectangle");
                // faceFlag follows the face rectangle being non-empty, not the size of the feature
                // array.
                if(!faceRectangle.isEmpty()){
                    faceFlag = true;
                }
            } catch (Exception e) {
                // A failed extraction aborts only when there is no card number. With a card, the
                // flow continues with an empty feature array and faceFlag false.
                e.printStackTrace();
                //有卡号时仍下发卡号
                if (null == emp.getCardNo() || "".equals(emp.getCardNo().trim())) {
                    return "人脸特征值提取失败！";
                }
            }
        }
        if(null != emp.getCardNo() && !"".equals(emp.getCardNo().trim())){
            cardFlag = true;
        }
        if(!faceFlag && !cardFlag){
            return "卡号和人脸数据不能全为空";
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The job number, not the employee id, is sent as the device-side user id.
            jsonObject.put("user_id", emp.getJobNumber());
            jsonObject.put("user_name", emp.getRealName());
            jsonObject.put("card_num", emp.getCardNo());
            jsonObject.put("face_feature",obj);
            // Published to this fixed topic string regardless of which device the employee is
            // bound to.
            MqttClientUtils.publish("leface/syncuser/dev_id",jsonObject.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            return "人脸下发失败("+e.getMessage()+")，请稍后重试！";
        }
        String msg = "";
        // The message is the face part followed by the card part, joined by a comma. E.g. face
        // sent without a card gives the face-success text and then the card-failure text.
        if(faceFlag){
            msg += "人脸下发成功";
        }else{
            msg += "人脸下发失败（无底库或底库质量较差）";
        }
        if(cardFlag){
            msg += "，IC卡下发成功";
        }else{
            msg += "，IC卡下发失败（IC卡不存在）";
        }
        return outputSuccess(msg);
    }}
