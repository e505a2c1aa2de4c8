// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.lang;

/** Object helpers of commons-lang3 ({@code anyNotNull(x)} is true when x is not null). */
public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
