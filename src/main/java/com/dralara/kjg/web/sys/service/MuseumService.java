/*
 * Builds the museum's monthly booking calendar. getMuseum loads the museum settings and caches
 * them. genBackGroundJson splits the month into bookable date rows, applies added and deleted days
 * and per-date special plans through genListWithSpecialPlan and genListWithSingleSpecialPlan,
 * merges neighbouring rows with combineListElement, and turns each row into colored background and
 * per-session label JSON. Rows are String arrays: the first two cells are start and end day
 * strings in yyyy-MM-dd form, and the later cells are 'sessionName:count' strings in getSessions
 * order. isCloseWeekDay and isCloseDay answer whether a given date is closed.
 */
package com.dralara.kjg.web.sys.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.jeesite.common.entity.Page;
import com.jeesite.common.lang.StringUtils;
import com.jeesite.common.service.CrudService;
import com.dralara.kjg.web.sys.bean.BackgroundEventEle;
import com.dralara.kjg.web.sys.bean.BaseEventEle;
import com.dralara.kjg.web.sys.dao.MuseumDao;
import com.dralara.kjg.web.sys.dao.TicketSpecialPlanDao;
import com.dralara.kjg.web.sys.entity.Museum;
import com.dralara.kjg.web.sys.entity.TicketSession;
import com.dralara.kjg.web.sys.entity.TicketSpecialPlan;
import com.dralara.kjg.web.sys.utils.DateUtils;
import com.dralara.kjg.web.sys.utils.RedisUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 博物馆Service
 */
@Service
@Transactional(readOnly=true)
public class MuseumService extends CrudService<MuseumDao, Museum> {

	/**
	 * Supplies the session list whose order fixes the session columns of every row and the index
	 * into a special plan's counts.
	 */
	@Autowired
	private TicketSessionService ticketSessionService;

	@Autowired
	private MuseumDao museumDao;

	@Autowired
	private TicketSpecialPlanDao ticketSpecialPlanDao;

	@Autowired
	private RedisUtils redisUtils;

	@Autowired
	private TicketSpecialPlanService ticketSpecialPlanService;

	/**
	 * The CRUD overrides only delegate to CrudService; the write methods carry readOnly=false
	 * because the class-level transaction is read-only.
	 */
	@Override
	public Museum get(Museum museum) {
		return super.get(museum);
	}

	@Override
	public Page<Museum> findPage(Museum museum) {
		return super.findPage(museum);
	}
	
	@Override
	@Transactional(readOnly=false)
	public void save(Museum museum) {
		super.save(museum);
	}
	
	@Override
	@Transactional(readOnly=false)
	public void updateStatus(Museum museum) {
		super.updateStatus(museum);
	}
	
	@Override
	@Transactional(readOnly=false)
	public void delete(Museum museum) {
		super.delete(museum);
	}

	/**
	 * 获取博物馆基本信息
	 * @return
	 */
	public Museum getMuseum(){

		// On a cache hit the Museum is parsed back from JSON, so only the fields written into the
		// JSON below are set on it; a field missing from that JSON is null on every hit even
		// though the first load returned it.
		String museumStr = redisUtils.getDefaultString("museumInfo:base");

		Museum museum = null;

		if (StringUtils.isEmpty(museumStr)){
			List<Museum> lists = museumDao.findList(new Museum());
			// Only the first row the DAO returns is used as the museum's settings.
			museum = null!=lists?lists.get(0):null;

			JSONObject json = new JSONObject();

			if (null!=museum){
				json.put("museumAddr",museum.getMuseumAddr());
				json.put("museumName",museum.getMuseumName());
				json.put("museumCapacity",museum.getMuseumCapacity());
				json.put("closeWeekDay",museum.getCloseWeekDay());
				json.put("presellAheadDay",museum.getPresellAheadDay());
				json.put("checkAheadMin",museum.getCheckAheadMin());
				json.put("kefu",museum.getKefu());
				json.put("passCode",museum.getPassCode());
				json.put("xuzhi",museum.getXuzhi());
				json.put("id",museum.getId());
			}

			// The settings JSON is cached with expiry 3600, against 30 for the calendar JSON built
			// in genBackGroundJson.
			redisUtils.setDefaultString("museumInfo:base",json.toJSONString(),3600);
		}else {
			museum = JSONObject.parseObject(museumStr,Museum.class);
		}

		return museum;
	}

	/**
	 * 合并日历可预订时间段和特殊日期列表
	 * @param lists
	 * @param tspList
	 * @param delDays
	 * @return
	 */
	public List<String[]> genListWithSpecialPlan(List<String[]> lists, List<TicketSpecialPlan> tspList, String [] addDays, String [] delDays) {

		List<String[]> endList = new ArrayList<>();

		//初始化可预定场次数据
		List<TicketSession> sessions = ticketSessionService.getSessions();
		// One default 'sessionName:ticketNum' cell per session, appended to every plain row so all
		// rows share one column layout; sessions A with 100 and B with 50 give [A:100, B:50].
		String [] initNums = new String[sessions.size()];

		int _ind = 0;
		for (TicketSession ts : sessions) {initNums[_ind++] = ts.getSessionName()+":"+ts.getTicketNum();}

		for (String [] ss : lists) {
			endList.add(ArrayUtils.addAll(ss,initNums));
		}

		// A mutable copy, because dates matched by a special plan are filtered out of it below.
		List<String> addList = new ArrayList(Arrays.asList(addDays));

		// Special dates listed in delDays are skipped entirely. A special date that was also
		// explicitly added is removed from addList, because genListWithSingleSpecialPlan already
		// produces its row with the plan's own counts.
		for (TicketSpecialPlan tsp :tspList) {

			String dStr = DateUtils.formatDate(tsp.getDictDate(),"yyyy-MM-dd");
			// binarySearch needs delDays sorted ascending; genBackGroundJson sorts it before calling.
			int index = 	Arrays.binarySearch(delDays,dStr);
			if(index>-1){
				continue;
			}
			addList = addList.stream().filter(s -> !s.equals(dStr)).collect(Collectors.toList());

			// Each call receives the rows already split by earlier plans, so the plans are applied
			// one after another to the same list.
			endList = genListWithSingleSpecialPlan(endList,tsp,delDays);
		}

		// Added days with no special plan become single-day rows [day, day] with default counts,
		// appended after all the other rows without re-sorting.
		for (String s : addList) {
			endList.add(ArrayUtils.addAll(new String[]{s,s},initNums));
		}

		return endList;

	}


	/**
	 * 对比可预定时间段和特殊日期，
	 * @param lists
	 * @param tsp
	 * @param dels
	 * @return
	 */
	public List<String[]> genListWithSingleSpecialPlan(List<String[]> lists, TicketSpecialPlan tsp, String[] dels) {

		// Without a usable plan date the rows are returned unchanged.
		String dateStr = DateUtils.formatDate(tsp.getDictDate(),"yyyy-MM-dd");

		if(StringUtils.isEmpty(dateStr)){
			return lists;
		}

		// dictNums is read by position, so entry i holds the special count for the i-th session
		// from getSessions().
		Integer [] nums = tsp.getDictNums();

		//初始化可预定场次数据
		List<TicketSession> sessions = ticketSessionService.getSessions();

		String [] initNums=null;

		int _ind = 0;

		List<String[]> endList = Lists.newArrayList();

		int size = lists.size();

		boolean flag = false;

		for (int i = 0; i < size; i++) {

			String[] ds = lists.get(i);

			// The row's existing session cells (columns 2 to 5), kept for the parts of the row
			// outside the special date.
			String[] initAry = new String[]{ds[2],ds[3],ds[4],ds[5]};

			//若特殊日期位于可预定时间段中间，将时间段一分为二
			if(StringUtils.compare(dateStr,ds[0])>0&&StringUtils.compare(dateStr,ds[1])<0){
				_ind = 0;
				initNums = initAry.clone();
				for (TicketSession ts : sessions) {initNums[_ind] = ts.getSessionName()+":"+nums[_ind++];}
				flag = true;
				endList.add(ArrayUtils.addAll(new String[]{ds[0], dateStr}, initAry));
				endList.add(ArrayUtils.addAll(new String[]{dateStr, dateStr}, initNums));
				String dateStr2 = DateUtils.dateStrAdd(dateStr,1);
				if(!StringUtils.equals(dateStr2,ds[1])){
					endList.add(ArrayUtils.addAll(new String[]{dateStr2, ds[1]}, initAry));
				}
				if(i<=size-2){
					endList.addAll(lists.subList(i+1,size));
				}
				break;
			}else if(StringUtils.compare(dateStr,ds[0])==0){
				//若特殊日期位于可预定时间段左端
				_ind = 0;
				// When the date equals the row start, the row becomes [d, d] with the plan's
				// counts, followed for a longer row by [d+1, end] with the old counts, again
				// omitted when d+1 equals the end. A date equal only to a row's end falls to the
				// else branch, leaving that row unchanged, and is appended below as its own row.
				initNums = initAry.clone();
				for (TicketSession ts : sessions) {initNums[_ind] = ts.getSessionName()+":"+nums[_ind++];}
				flag = true;
				if(StringUtils.equals(ds[0],ds[1])){
					endList.add(ArrayUtils.addAll(new String[]{dateStr, dateStr}, initNums));
				}else{
					endList.add(ArrayUtils.addAll(new String[]{dateStr, dateStr}, initNums));
					String dateStr2 = DateUtils.dateStrAdd(dateStr,1);
					if(!StringUtils.equals(dateStr2,ds[1])){
						endList.add(ArrayUtils.addAll(new String[]{dateStr2, ds[1]}, initAry));
					}
				}
				if(i<=size-2){
					endList.addAll(lists.subList(i+1,size));
				}
				break;
			}else{
				//其余情况，时间段原样保留
				endList.add(lists.get(i));
			}

		}

		//若遍历完可预定时间段仍没有与特殊日期冲突，追加到整个可预定时间段末尾
		if(!flag){
			// No row started at or contained the date, so it is appended as a single-day row with
			// the plan's counts unless it is in dels, which must be sorted for binarySearch.
			initNums = new String[sessions.size()];
			_ind = 0;
			for (TicketSession ts : sessions) {initNums[_ind] = ts.getSessionName()+":"+nums[_ind++];}
			if(Arrays.binarySearch(dels,dateStr)<=-1){
				endList.add(ArrayUtils.addAll(new String[]{dateStr, dateStr}, initNums));
			}
		}

		return endList;
	}

	/**
	 * 合并数据
	 * @param lists
	 * @return
	 */
	public List<String[]> combineListElement(List<String[]> lists) {

		List<String[]> endList = Lists.newArrayList();

		int size = lists.size();

		// With fewer than two rows nothing can merge, and the input list itself is returned.
		if(size<2){
			return lists;
		}

		for (int i = 0; i < size; ) {

			boolean flag = false;

			for (int j = i+1; j < size; j++) {

				// diff counts days from row i's end to row j's start, and diff2 from row i's start
				// to row j's start; both equal j-i when rows i..j are consecutive single days, and
				// a diff of 0 means row j starts where row i ends.
				int diff = DateUtils.dateStrDiff(lists.get(i)[1],lists.get(j)[0]);
				int diff2 = DateUtils.dateStrDiff(lists.get(i)[0],lists.get(j)[0]);


				// Rows merge only when all four session cells match. Example: single-day rows d3,
				// d4, d5 with equal counts give diff=diff2=1 at j=1 and 2 at j=2; since j is the
				// last row they become [d3, d6], one day being added to the end when the last
				// merged row is a single day.
				if((diff==j-i&&diff2==j-i||diff==0)&& StringUtils.equals(lists.get(i)[2],lists.get(j)[2]) && StringUtils.equals(lists.get(i)[3],lists.get(j)[3]) && StringUtils.equals(lists.get(i)[4],lists.get(j)[4]) && StringUtils.equals(lists.get(i)[5],lists.get(j)[5])){
					flag = true;
					if(j==size-1){
								if(StringUtils.equals(lists.get(j)[0], lists.get(j)[1])){
									endList.add(new String[]{lists.get(i)[0], DateUtils.dateStrAdd(lists.get(j)[1],1), lists.get(i)[2], lists.get(i)[3],lists.get(i)[4],lists.get(i)[5]});
								}else{
									endList.add(new String[]{lists.get(i)[0], lists.get(j)[1], lists.get(i)[2], lists.get(i)[3],lists.get(i)[4],lists.get(i)[5]});
								}
								return endList;
					}
				}else{
					if(flag){
						if(StringUtils.equals(lists.get(j-1)[0], lists.get(j-1)[1])){
							endList.add(new String[]{lists.get(i)[0], DateUtils.dateStrAdd(lists.get(j-1)[1],1), lists.get(i)[2], lists.get(i)[3],lists.get(i)[4],lists.get(i)[5]});
						}else{
							endList.add(new String[]{lists.get(i)[0], lists.get(j-1)[1], lists.get(i)[2], lists.get(i)[3],lists.get(i)[4],lists.get(i)[5]});
						}
					}else {
						endList.add(lists.get(i));
					}
					// Resume at the first row that did not merge; each pass returns, moves i
					// forward or ends at the last row, so the outer loop terminates.
					i = j;
					break;//结束这里的循环就行
				}
			}
			// Reached only when i is the last row, which has no later row to merge with.
			if(!flag&&i==size-1){
				endList.add(lists.get(i));
				break;
			}
		}

		return endList;
	}


	/**
	 * 判断传入时间是否是休馆日
	 * @param d
	 * @return Boolean
	 */
	public boolean isCloseWeekDay(Date d){

		Museum museum = getMuseum();

		// The stored closing weekday is compared after adding one, so a stored 1 matches a
		// getDayOfWeek result of 2.
		int closeWeekDay = Integer.valueOf(museum.getCloseWeekDay())+1;

		return DateUtils.getDayOfWeek(d)==closeWeekDay;
	}


	/**
	 * 判断传入时间是否是休馆日
	 * @param d
	 * @return Boolean
	 */
	public boolean isCloseDay(Date d){

		Museum museum = getMuseum();

		// A special plan for the day takes precedence: a close status returns true and an open
		// status returns false, even on the weekly closing day; with no plan or another status the
		// weekly rule decides.
		TicketSpecialPlan tsp = ticketSpecialPlanDao.findByDate(DateUtils.formatDate(d,"yyyy-MM-dd"));

		if(null!=tsp&&tsp.getStatus().equals(TicketSpecialPlan.TYPE_STATUS_CLOSE)) {
			return true;
		}

		if(null!=tsp&&tsp.getStatus().equals(TicketSpecialPlan.TYPE_STATUS_OPEN)) {
			return false;
		}

		int closeWeekDay = Integer.valueOf(museum.getCloseWeekDay())+1;

		return DateUtils.getDayOfWeek(d)==closeWeekDay;
	}

	/**
	 * 获得传入日期所在月的可预定时间段，转换成JSON数据
	 * @param museum
	 * @param dateStr
	 * @param delDays
	 * @return
	 */
	public JSONArray genBackGroundJson(Museum museum, String dateStr, String addDays, String delDays){

		Date d = DateUtils.parseStrToDate(dateStr,"yyyy-MM-dd");

		String toMonth = DateUtils.formatDate(d,"yyyy-MM");

		// Cached for 30 seconds per month, closing weekday, presell days, addDays and delDays, so a
		// call with other dates or settings is not served an earlier call's calendar.
		String cacheKey = "museumInfo:backGroundJson:"+toMonth+":"+museum.getCloseWeekDay()+":"+museum.getPresellAheadDay()+":"+addDays+":"+delDays;
		String jsonStr = redisUtils.getDefaultString(cacheKey);

		JSONArray jArray = new JSONArray();

		if (StringUtils.isEmpty(jsonStr)){

			// genMonthParts supplies the begin and end of the range built for this month; added
			// and deleted days outside it are dropped.
			JSONObject json = DateUtils.genMonthParts(d);

			Date beginDay = json.getDate("begin");
			Date rangeEndDate = json.getDate("end");

			String bDateStr = DateUtils.formatDate(beginDay,"yyyy-MM-dd");
			String rangeEndDateStr = DateUtils.formatDate(rangeEndDate,"yyyy-MM-dd");

			String [] delDates = new String[]{};
			String [] addDates = new String[]{};

			List<String> datesDel = com.beust.jcommander.internal.Lists.newArrayList();
			List<String> datesAdd = com.beust.jcommander.internal.Lists.newArrayList();

			if (StringUtils.isNotEmpty(delDays)){
				delDates = delDays.split(",");
				for (String ss :delDates) {
					// Plain string comparison orders yyyy-MM-dd dates correctly, so this keeps the
					// days from begin to end inclusive.
					if(StringUtils.compare(bDateStr,ss)<=0 && StringUtils.compare(rangeEndDateStr,ss)>=0){
						datesDel.add(ss);
					}
				}
				delDates = datesDel.toArray(new String[datesDel.size()]);
				// The sort is required because later steps look dates up with Arrays.binarySearch.
				Arrays.sort(delDates);
			}
			if (StringUtils.isNotEmpty(addDays)){
				addDates = addDays.split(",");
				for (String ss :addDates) {
					if(StringUtils.compare(bDateStr,ss)<=0 && StringUtils.compare(rangeEndDateStr,ss)>=0){
						datesAdd.add(ss);
					}
				}
				addDates = datesAdd.toArray(new String[datesAdd.size()]);
				Arrays.sort(addDates);
			}

			//获取可预约时间段，排除休馆日和删除的日期
			List<String[]> datePartList = DateUtils.genWeekDayStrPartsWithoutCloseWeekDay(d,1+Integer.valueOf(museum.getCloseWeekDay()), delDates);

			//获取特殊自定义人数或者休息日数据
			List<TicketSpecialPlan> spcList = ticketSpecialPlanService.getListsByDate(d,1,addDates);

			//合并
			datePartList = genListWithSpecialPlan(datePartList,spcList, addDates, delDates);

			//合并相邻且票量相同的时间段
			datePartList = combineListElement(datePartList);

			Date toDayDate = new Date();

			// The first bookable day is today plus presellAheadDay plus one; with presellAheadDay
			// 2, rows ending before the day three days ahead are gray and the rest lawngreen.
			Date minDate = DateUtils.addDays(toDayDate,museum.getPresellAheadDay()+1);

			String minDateStr = DateUtils.formatDate(minDate,"yyyy-MM-dd");//低于这一天的时间段不可订，为灰色，可订为绿色

			datePartList.stream().forEach(strs ->{

				if(StringUtils.compare(minDateStr,strs[1])>0){
					JSONObject jObj = new BackgroundEventEle(strs[0],strs[1],"gray").getJson();
					jArray.add(jObj);
				}else{
					JSONObject jObj = new BackgroundEventEle(strs[0],strs[1],"lawngreen").getJson();
					jArray.add(jObj);
				}

				// Each row yields five elements: its background band, then one label for each
				// session cell in columns 2 to 5.
				JSONObject jObj2 = new BaseEventEle(strs[0],strs[1],strs[2]).getJson();
				JSONObject jObj3 = new BaseEventEle(strs[0],strs[1],strs[3]).getJson();
				JSONObject jObj4 = new BaseEventEle(strs[0],strs[1],strs[4]).getJson();
				JSONObject jObj5 = new BaseEventEle(strs[0],strs[1],strs[5]).getJson();

				jArray.add(jObj2);
				jArray.add(jObj3);
				jArray.add(jObj4);
				jArray.add(jObj5);

			});
			// Only a freshly built array is cached; a hit is parsed back into a new JSONArray.
			redisUtils.setDefaultString(cacheKey,jArray.toJSONString(),30);
			return jArray;
		}else {
			return JSONArray.parseArray(jsonStr);
		}

	}




}
