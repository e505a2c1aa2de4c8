/*
 * Holds the integer codes for a visit record's status and for an audit result, with getters, a map
 * from constant name to code, and maps from code to Chinese label. Status and result codes
 * overlap, so 1 means admin pass as a status and agree as a result, and a code's meaning depends
 * on the field it comes from. Each map method builds a new HashMap on every call, so callers can
 * change the result without affecting other callers.
 */
package com.dralara.kjg.web.config;

import java.util.HashMap;
import java.util.Map;

public class RecordStatus {

    // 开始流程
    final static int RECORD_STATUS_START = 0;
    //待物业审核   物业待审
    final static int RECORD_STATUS_ADMIN_PASS = 1;
    //审核通过
    final static int RECORD_STATUS_ESTATE_PASS = 2;
    //审核通过(修)
    final static int RECORD_STATUS_ADMIN_FIXED_PASS = 3;
    //公司审核未通过
    final static int RECORD_STATUS_ADMIN_NOT_PASS = 4;
    //物业审核未通过
    final static int RECORD_STATUS_ESTATE_NOT_PASS = 5;
    //已到访
    final static int RECORD_STATUS_VISITOR_VISITED = 8;
    //已过期
    final static int RECORD_STATUS_EXPIRE = 9;

    // 审核结果 已同意
    final static int RESULT_AGREE = 1;
    // 审核结果 未同意
    final static int RESULT_NOT_AGREE = 0;

    /**
     * The constants have package access, so code in other packages reads them through these
     * getters.
     */
    public static int getRecordStatusStart() {
        return RECORD_STATUS_START;
    }

    public static int getRecordStatusAdminPass() {
        return RECORD_STATUS_ADMIN_PASS;
    }

    public static int getRecordStatusAdminFixedPass() {
        return RECORD_STATUS_ADMIN_FIXED_PASS;
    }

    public static int getRecordStatusEstatePass() {
        return RECORD_STATUS_ESTATE_PASS;
    }

    public static int getRecordStatusAdminNotPass() {
        return RECORD_STATUS_ADMIN_NOT_PASS;
    }

    public static int getRecordStatusEstateNotPass() {
        return RECORD_STATUS_ESTATE_NOT_PASS;
    }

    public static int getResultAgree() {
        return RESULT_AGREE;
    }

    public static int getResultNotAgree() {
        return RESULT_NOT_AGREE;
    }

    public static int getRecordStatusVisitorVisited() {
        return RECORD_STATUS_VISITOR_VISITED;
    }

    public static int getRecordStatusExpire() {
        return RECORD_STATUS_EXPIRE;
    }

    /**
     * Ten entries keyed by constant name; values repeat across the two groups, for example 1
     * appears under both RESULT_AGREE and RECORD_STATUS_ADMIN_PASS.
     */
    public static Map<String, Integer> all() {
        Map<String, Integer> all = new HashMap<>();
        all.put("RESULT_NOT_AGREE", RESULT_NOT_AGREE);
        all.put("RESULT_AGREE", RESULT_AGREE);
        all.put("RECORD_STATUS_ESTATE_NOT_PASS", RECORD_STATUS_ESTATE_NOT_PASS);
        all.put("RECORD_STATUS_ADMIN_NOT_PASS", RECORD_STATUS_ADMIN_NOT_PASS);
        all.put("RECORD_STATUS_ESTATE_PASS", RECORD_STATUS_ESTATE_PASS);
        all.put("RECORD_STATUS_ADMIN_FIXED_PASS", RECORD_STATUS_ADMIN_FIXED_PASS);
        all.put("RECORD_STATUS_ADMIN_PASS", RECORD_STATUS_ADMIN_PASS);
        all.put("RECORD_STATUS_START", RECORD_STATUS_START);
        all.put("RECORD_STATUS_VISITOR_VISITED", RECORD_STATUS_VISITOR_VISITED);
        all.put("RECORD_STATUS_EXPIRE", RECORD_STATUS_EXPIRE);
        return all;
    }


    /**
     * Covers the eight status codes only; a lookup for any other code, such as 6, returns null.
     */
    public static Map<Integer, String> getCnStatusTxt() {
        Map<Integer, String> cnStatusTxt = new HashMap<>();
        cnStatusTxt.put(RECORD_STATUS_ESTATE_NOT_PASS, "物业审核未通过");
        cnStatusTxt.put(RECORD_STATUS_ADMIN_NOT_PASS, "公司审核未通过");
        cnStatusTxt.put(RECORD_STATUS_ESTATE_PASS, "审核通过");
        cnStatusTxt.put(RECORD_STATUS_ADMIN_PASS, "待物业审核");
        cnStatusTxt.put(RECORD_STATUS_ADMIN_FIXED_PASS, "审核通过(修)");
        cnStatusTxt.put(RECORD_STATUS_START, "待审核");
        cnStatusTxt.put(RECORD_STATUS_VISITOR_VISITED, "已到访");
        cnStatusTxt.put(RECORD_STATUS_EXPIRE, "已过期");
        return cnStatusTxt;
    }

    /**
     * Only 0 and 1 have labels; any other result code returns null.
     */
    public static Map<Integer, String> getHandleResultTxt() {
        Map<Integer, String> handleResult = new HashMap<>();
        handleResult.put(RESULT_NOT_AGREE, "未通过");
        handleResult.put(RESULT_AGREE, "通过");
        return handleResult;
    }

}
