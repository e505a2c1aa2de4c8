// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.jeesite.modules.sys.dao.DictDataDao;
import com.jeesite.modules.sys.entity.DictData;

/** The entries of a dictionary type, read from js_sys_dict_data and kept for a minute. */
public class DictUtils {

	private static final long CACHE_MILLIS = 60 * 1000L;

	private static final Map<String, Map.Entry<Long, List<DictData>>> CACHE = new ConcurrentHashMap<>();

	/** The normal entries of the type in sort order (empty for an unknown type). */
	public static List<DictData> getDictList(String dictType) {
		Map.Entry<Long, List<DictData>> entry = CACHE.get(dictType);
		if (entry == null || System.currentTimeMillis() - entry.getKey() > CACHE_MILLIS) {
			DictData where = new DictData();
			where.setDictType(dictType);
			List<DictData> list = Collections.unmodifiableList(Beans.get(DictDataDao.class).findList(where));
			entry = Map.entry(System.currentTimeMillis(), list);
			CACHE.put(dictType, entry);
		}
		return entry.getValue();
	}
}
