/*
 * Builds a map from each annotated Integer response-code constant to its language-to-message map.
 * The constants are read by reflection from ResponseCode and its direct superclass. Only fields
 * carrying ResponseMessage whose type is Integer are used. Their static values become the keys,
 * and each annotation's lang and msg arrays are paired by index into the inner map.
 */
package com.dralara.kjg.web.utils;

import com.dralara.kjg.web.sys.constant.ResponseCode;
import com.lenovo.nowgo.common.annotation.ResponseMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ResponseCodeUtil {

    /**
     * response code with annotation
     */
    private static Class<ResponseMessage> ANNO_CLAZZ = ResponseMessage.class;
    /**
     * Compared with getGenericType().toString(), this string matches only java.lang.Integer
     * fields, so primitive int fields are skipped.
     */
    private static String INTEGER_CLAZZ_STR = Integer.class.toString();;

    /**
     * use get private static field value of the response code class
     */
    public static Map<Integer,Map<String,String>> getResponseCodeAndMsgMap(){
        Map<Integer,Map<String,String>> responseMap = new HashMap<>();
        Class<ResponseCode> responseCodeClazz = ResponseCode.class;
        // Only one level of superclass is included; fields further up the hierarchy are ignored.
        Class<ResponseCode> superResponseCodeClazz = (Class<ResponseCode>)responseCodeClazz.getSuperclass();
        Field[] fields = responseCodeClazz.getDeclaredFields();
        Field[] fields2 = superResponseCodeClazz.getDeclaredFields();
        // Subclass fields come first, so when two fields share a code value, the superclass
        // field's messages overwrite the subclass ones.
        fields = ArrayUtils.addAll(fields, fields2);
        Integer fieldValue = 0;

        try {
            for (Field f : fields)
            {
                if(f.isAnnotationPresent(ANNO_CLAZZ) && f.getGenericType().toString().equals(INTEGER_CLAZZ_STR)){
                    f.setAccessible(true);
                    // The class object is passed as the target, so this works only for static
                    // fields; an instance field would raise IllegalArgumentException.
                    fieldValue = (Integer)f.get(responseCodeClazz);
                    responseMap.put(fieldValue,getFieldAnnotationAttrs(f));
                }
            }
            return responseMap;
        } catch (IllegalArgumentException e){
            new Throwable("ResponseCode field type must be java.lang.Integer");
        } catch (IllegalAccessException e){
            new Throwable("Please use field.setAccessible(true) in " + com.lenovo.nowgo.common.utils.ResponseCodeUtil.class.getName());
        }
        // Reached only after one of the caught exceptions, so callers then get null instead of a
        // map.
        return null;
    }

    private static Map<String,String> getFieldAnnotationAttrs(Field f){
        ResponseMessage httpResponseMsg = f.getAnnotation(ANNO_CLAZZ);
        String[] lang = httpResponseMsg.lang();
        String[] msgInfo = httpResponseMsg.msg();
        Integer langSize = lang.length;
        Integer msgInfoSize = msgInfo.length;
        if(langSize != msgInfoSize){
            new Throwable("Please check HttpResponseMsg annotation field in "+ f.getName() +" field");
        }
		Map<String,String> attrsMap = new HashMap<>();
        // Pairs by the lang length: lang {"en","fr"} with msg {"OK","D'accord"} gives {en=OK,
        // fr=D'accord}. A shorter msg array throws ArrayIndexOutOfBoundsException, extra msg
        // entries are ignored, and a repeated language keeps its last message.
        for(int i=0;i<langSize;i++) {
            attrsMap.put(lang[i], msgInfo[i]);
        }
        return attrsMap;

	}
}
