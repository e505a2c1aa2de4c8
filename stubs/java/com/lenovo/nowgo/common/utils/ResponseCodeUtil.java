// Stand-in for the missing library (com.lenovo.nowgo.common): written from this project's callers.
package com.lenovo.nowgo.common.utils;

/**
 * Named in an error message of the project's own com.dralara.kjg.web.utils.ResponseCodeUtil,
 * which does the reading of the response codes; the project calls nothing of this class.
 */
public class ResponseCodeUtil {
}
