/*
 * Talks to a face analysis server over JSON: it obtains a bearer token, requests face detection
 * with feature extraction or a quality check for a base64 image, and wraps the results into status
 * objects. getFeatureByLocal drives the main path. It reads a stored avatar file into base64 and
 * passes it to hasface, which calls getFaceExtraction; the first detected face then becomes a
 * feature string. regCheckFace wraps getFaceCheck in the same way for quality screening. hasface
 * and regCheckFace catch every exception and report it as status 500 with the message in errMsg,
 * while success is status 0.
 */
package com.dralara.kjg.web.sys.service.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jeesite.common.config.Global;
import com.dralara.kjg.web.sys.utils.ImageUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class FaceServiceSupport {
	private static final Logger log = LoggerFactory.getLogger(FaceServiceSupport.class);
	
	/**
	 * Default server base URL. It is joined directly with the path settings, so any separator
	 * between them must be part of one or the other.
	 */
	@Value("${face.server}")
	private String faceServer;
	
	/**
	 * Alternate base URL, used by getFaceExtraction for employees listed in face.modeUpdEmps.
	 */
	@Value("${face.updServer}")
	private String updFaceServer;
	
	@Value("${face.authorizePath}")
	private String authorizePath;
	
	@Value("${face.extractionPath}")
	private String extractionPath;
	
	@Value("${face.qualityPath}")
	private String qualityPath;

	@Value("${faceServerI.user}")
	private String user;

	@Value("${faceServerI.password}")
	private String password;
	
	@Value("${faceFile.register.path}")
	private String imgPath;
	
	@Autowired
	private RestTemplate restTemplate;
	
	/**
	 * Runs the given command array as a process and returns its standard output, with each line
	 * followed by the platform line separator. Returns null if starting the process or reading its
	 * output fails.
	 */
	public static String execCurl(String[] cmds) {
        ProcessBuilder process = new ProcessBuilder(cmds);
        Process p;
        try {
            p = process.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ( (line = reader.readLine()) != null) {
                builder.append(line);
                builder.append(System.getProperty("line.separator"));
            }
            return builder.toString();
        } catch (IOException e) {
            System.out.print("error");
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Posts {"name": user, "password": password} as JSON to faceServer + authorizePath and returns
	 * result.token from the reply. A reply without a "result" object causes a
	 * NullPointerException.
	 */
	public String getToken(){
				JSONObject paramJson = new JSONObject();
				paramJson.put("name",user);
				paramJson.put("password",password);
		        String content = paramJson.toJSONString();
		        
		        HttpResponse<String> response = Unirest.post(faceServer+authorizePath)
			          .header("Content-Type", "application/json")
			          .body(content)
			          .asString();
		        String result = response.getBody();
		        JSONObject resultJson = JSON.parseObject(result);
		        return resultJson.getJSONObject("result").getString("token");
	}
	
	 /**
	  * Sends imageId, base64Data and the detect and quality flags as a flat JSON object, then
	  * returns the first element of the reply's "result" array. hasface expects that element to
	  * hold a "faces" array.
	  */
	 public JSONObject getFaceExtraction(String token, String imageId, String imgBase64) {
		 	HttpHeaders headers = new HttpHeaders();
	        headers.setContentType(MediaType.APPLICATION_JSON );
	        headers.set("Authorization","Bearer "+token);
	        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
	        map.add("imageId", imageId);
	        map.add("base64Data", imgBase64);
	        map.add("detect", true);
	        map.add("quality", true);
	        // toSingleValueMap keeps only the first value per key, giving a plain map that is
	        // serialized as a single JSON object.
	        HttpEntity<Map<String, Object>> entity = new HttpEntity<Map<String, Object>>(map.toSingleValueMap(), headers);
	        //配置中列出的员工走升级服务器，其余走原来的服务器
	        String emps = Global.getConfig("face.modeUpdEmps");
	        String path = faceServer;
	        System.err.println("emps==========1111");
	        System.err.println(emps);
	        System.err.println(imageId);
	        // This is a substring test on the raw setting. With face.modeUpdEmps set to
	        // "E1001,E1002", imageId "E1001" matches, and so does "E100".
	        if(emps.contains(imageId)){
	        	System.err.println("---------------uuuuuuuuu");
	        	path = updFaceServer;
	        }
	        System.err.println(faceServer);
	        System.err.println(updFaceServer);
	        System.err.println(path);
	        System.err.println(path + extractionPath);
	        System.err.println("emps==========2222");
			// "face-detection" fills any URI template variable in the configured path.
			String result = restTemplate.postForObject(path + extractionPath, entity, String.class, "face-detection");
	        JSONObject resultJson = JSON.parseObject(result);
	        return resultJson.getJSONArray("result").getJSONObject(0);
	 }
	 
	 /**
	  * Strips the JPEG data-URI prefix, then posts {"detect": true, "images": [{imageId,
	  * base64Data}]} to faceServer + qualityPath and returns result[0]. It never uses the
	  * alternate server. Failures are printed and rethrown.
	  */
	 public JSONObject getFaceCheck(String token, String imageId, String imgBase64)throws Exception {
		 try{
        	// replaceAll treats the prefix as a regex, but it holds no special characters, so it
        	// matches literally.
        	imgBase64 = imgBase64.replaceAll("data:image/jpeg;base64,", "");
     		HttpHeaders headers = new HttpHeaders();
	        headers.setContentType(MediaType.APPLICATION_JSON );
	        headers.set("Authorization","Bearer "+token);
	        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
	        JSONArray jsonArray = new JSONArray();
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put("imageId", imageId);
	        jsonObject.put("base64Data", imgBase64);
	        jsonArray.add(jsonObject);
	        map.add("detect", true);
	        map.add("images",jsonArray);
	        HttpEntity<Map<String, Object>> entity = new HttpEntity<Map<String, Object>>(map.toSingleValueMap(), headers);
	        System.err.println(faceServer+qualityPath);
	        String result = restTemplate.postForObject(faceServer + qualityPath, entity, String.class,"face-detection");
	        JSONObject resultJson = JSON.parseObject(result);
	        return resultJson.getJSONArray("result").getJSONObject(0);
		 }catch(Exception e){
			 System.err.println("8888err");
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
     /**
      * Strips the data-URI prefix before extraction. Returns status 0 with the first face object
      * when that object is non-empty, and status 500 with "获取人脸失败" when it is empty. When the call
      * fails or the reply lacks faces, it returns status 500 with the exception message.
      */
     public JSONObject hasface(String token, String imageId, String imgBase64){
    	 JSONObject json = new JSONObject();
    	 try{
	    	 imgBase64 = imgBase64.replaceAll("data:image/jpeg;base64,", "");
	    	 JSONObject res = this.getFaceExtraction( token,  imageId, imgBase64);
	    	 // An empty "faces" array throws here, and the catch block reports it.
	    	 JSONObject obj = res.getJSONArray("faces").getJSONObject(0);
	    	 if(!obj.isEmpty()) {
	    		 json.put("status", 0);
	    		 json.put("data", obj);
	    		 return json;
	    	 }
	    	 json.put("status", 500);
    		 json.put("data", null);
    		 json.put("errMsg", "获取人脸失败");
    		 return json;
    	 }catch(Exception e){	
    		 json.put("status", 500);
    		 json.put("data", null);
    		 json.put("errMsg", e.getMessage());
    		 return json;
    	 } 
     }

     /**
      * Maps the quality result's Boolean "passed" into a status object. Null means no face was
      * found (500), true means success (0), and false means failure (500) with a reason picked
      * from the blur, pose, occ and illum scores.
      */
     public JSONObject regCheckFace(String token, String imageId, String imgBase64){
    	 JSONObject json = new JSONObject();
    	 try{
    		 imgBase64 = imgBase64.replaceAll("data:image/jpeg;base64,", "");
    		 JSONObject res = getFaceCheck(token,imageId,imgBase64);
    		 Boolean passed = res.getBoolean("passed");
    		 if(ObjectUtils.anyNotNull(passed)) {
    			if(!passed) {
    				json.put("status", 500);
    	    		json.put("data", res);
    	    		// If any of these four scores is missing, unboxing throws, and the catch turns
    	    		// that into status 500 with the exception message.
    	    		double blur = res.getDouble("blur");
    	    		double pose = res.getDouble("pose");
    	    		double occ = res.getDouble("occ");
    	    		double illum =  res.getDouble("illum");
    	    		String errMsg  =  "人脸检测失败，拍摄的照片无人脸或过于模糊，请重试";
    	    		// The three tests run in order and each match overwrites errMsg, so the last
    	    		// true test wins. For example, blur 0.2, pose 0.5, occ 0.3 and illum 0.4 give
    	    		// the occlusion message, since only pose>occ holds.
    	    		if(blur>pose) {
    	    			errMsg  =  "人脸检测失败，拍摄的照片姿势存在问题";
    	    		}
    	    		if(pose>occ) {
    	    			errMsg  =  "人脸检测失败，面部被遮挡，请不要戴口罩或墨镜等进行拍摄";
    	    		}
    	    		if(occ>illum) {
    	    			errMsg  =  "人脸检测失败，光线太暗，请到明亮点的地方重新拍摄";
    	    		}
    	    		json.put("errMsg", errMsg);
    	    		json.put("data", res);
    			}else {
    				json.put("status", 0);
        		    json.put("data", res);
        		    json.put("errMsg", "");
    			}
    			return json;
    		 }
    		 json.put("status", 500);
    		 json.put("data", null);
    		 json.put("errMsg", "所拍摄的照片重人脸不存在");
    		 return json;
    	 }catch(Exception e){
    		 e.printStackTrace();
    		 json.put("status", 500);
    		 json.put("data", null);
    		 json.put("errMsg", e.getMessage());
    		 return json;
    	 }
     }
     /**
 	 * 功能描述：根据本地头像图片提取人脸特征值
 	 * @param faceImageName 头像文件名
 	 * @param empId 员工ID
 	 */
     public JSONObject getFeatureByLocal(String faceImageName, String empId) {
    	JSONObject json = new JSONObject();
 		//根据path获取图片base64
 		String base64Image = "";
 		if (null != faceImageName && !"".equals(faceImageName.trim())) {
 			// Only a "?s=1" suffix is removed, so "a.jpg?s=1" becomes imgPath/a.jpg, while any
 			// other suffix stays in the path.
 			String filePath = imgPath + "/" + faceImageName.replaceFirst("\\?s=1", "");
 			base64Image = ImageUtil.convertFileToBase64(filePath);
 		}else {
 			json.put("status", 500);
    		json.put("errMsg", "imagePath不能为空");
    		return json;
 		}
 		//根据base64获取人脸特征值
 		JSONObject faceRectangle = this.hasface("", empId, base64Image);
 		int status = faceRectangle.getInteger("status");
 		String errMsg = faceRectangle.getString("errMsg");
 		faceRectangle = faceRectangle.getJSONObject("data");
 		// hasface only ever returns 0 or 500, so a failure here comes back as 500 with hasface's
 		// message after the prefix.
 		if(status!=0) {	
 			json.put("status", status);
     		json.put("errMsg", " 特征值提取失败，" + errMsg);
     		return json;
 		}
 		// Returns 504 when hasface gave no data object or the face has an empty faceRectangle.
 		if(!ObjectUtils.anyNotNull(faceRectangle)||(faceRectangle.getJSONObject("faceRectangle").isEmpty())){
 			json.put("status", 504);
     		json.put("errMsg", " 特征值提取失败，上传的头像未找到人脸！");
     		return json;
 		}else {
 			JSONArray array = faceRectangle.getJSONArray("feature");
 			json.put("status", 0);
 			json.put("errMsg", "");
 			// The feature array is returned as its JSON text, not as an array.
 			json.put("feature", array.toJSONString());
 			return json;
 		}	
     }
}
