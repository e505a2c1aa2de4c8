// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.lang;

/** Number helpers of commons-lang3 ({@code isParsable}, {@code isDigits}). */
public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
