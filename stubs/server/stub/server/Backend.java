/*
 * Stand-in for the app's backend (see README): the funcs behind POST /api, the uploaded files and
 * the web pages (user agreement, a play's page as previewed and as shared, a user's home, the
 * experience page, the payment page and a travel note), all on in-memory state. Not the real
 * server, which can't be had. StubServer carries the HTTP side; notes/api.md lists the params and
 * the fields the app reads.
 */
package stub.server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {
	static final int OK = 0;
	/** Bad or missing params, or a rule of the func not met. */
	static final int FAILED = 1;
	/** No token, an unknown token, or one past its expiry. */
	static final int LOGIN_EXPIRED = 2;
	static final int NOT_FOUND = 3;
	static final int NOT_ALLOWED = 4;
	static final long DAY = 86400000L;
	private static final long SESSION_MS = 30L * 24 * 60 * 60 * 1000;
	/** A play's page, as shared and as linked from its owner's home page. */
	static final String SHARE_URL = "https://api.travel-app.example/wx/product-details?productGuid=";

	final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/** "register:" or "reset:" + mobile -> the code last sent for that purpose. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** mobile -> the code last sent to it, whatever the purpose. */
	private final Map<String, String> lastSms = new HashMap<String, String>();
	final Map<String, Product> products = new LinkedHashMap<String, Product>();
	/** easemob group id -> member guids. */
	final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Travel notes ("shines"), by guid. */
	final Map<String, Shine> shines = new LinkedHashMap<String, Shine>();
	/** user guid -> the guids of the users they follow. */
	final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** Favours, oldest first: a user liked another user, or one of their plays. */
	final List<Favor> favors = new ArrayList<Favor>();
	/** user guid -> the system messages sent to them, oldest first. */
	final Map<String, List<Notice>> notices = new HashMap<String, List<Notice>>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private long nextGroup = System.currentTimeMillis();
	private final ChatArea chatArea = new ChatArea(this);
	private final OrderArea orderArea = new OrderArea(this);
	private final PlayArea playArea = new PlayArea(this, chatArea);
	/** The funcs of the app's other areas, one file each, on the state above. */
	private final Area[] areas = {new PeopleArea(this), orderArea, new LaterOrderArea(this, orderArea), chatArea,
			new LaterMeArea(this), playArea, new DiscoveryArea(this, orderArea, playArea)};

	static final class User {
		String guid, mobile, password, nickName, headImage = "", introduction = "", tags = "[]";
		String realName = "", telephone = "", inviterMobile = "", easemobUser, easemobPassword;
		int grade = 1, experience = 0;
	}

	static final class Session {
		String userGuid;
		long expire;
	}

	static final class Product {
		String guid, owner, kind, group, title = "", reason = "", imageUrl = "", destination = "";
		String jsonDescription = "[]";
		/** The later version's plays (updateActivityV2): where and when to meet, and the host's words. */
		String startCity = "", startAddress = "", frequency = "", shopkeeperDesc = "";
		boolean published;
		/** Taken offline by its owner (updateActivityStatus): out of the public lists until put online. */
		boolean offline;
		int days = 1, maxSize = -1, buyMaxNumber = 1, payType = 1, isPublic = 1;
		/** How often the play's details were read (getActivity): its page views. */
		int views;
		long startDate = -1, stopDate = -1, endDate = -1;
		JSONArray packages = new JSONArray();
	}

	static final class Order {
		String guid, product, buyer, packageId, contactName = "", contactMobile = "", note = "", travelDate = "";
		int packageIndex = -1, number = 1;
		/** 0 unpaid, 1 cancelled, 2 paid, 3 waiting for the review, 5 finished. */
		int status;
		double unitPrice, totalPrice;
		long created, paidAt = -1;
		/** The buyer's evaluation (orderComment). */
		String comment = "";
		int stars;
	}

	static final class Shine {
		String guid, user, product, url;
		long created;
	}

	/** from liked to (a user), or to's play product when product is set. */
	static final class Favor {
		String from, to, product;
		long time;
	}

	static final class Notice {
		String content;
		long time;
	}

	static final class StoredFile {
		final byte[] data;
		final String contentType;

		StoredFile(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Runs one func; always answers a JSON object with code (and codeDesc on failure). */
	synchronized String call(String func, String token, String paramsText) {
		JSONObject out = new JSONObject();
		try {
			JSONObject p = params(paramsText);
			out.put("code", OK);
			switch (func == null ? "" : func) {
			case "userRegisterConfirm":
				sendCode("register", p, false);
				break;
			case "resetPasswordSentConfirmCode":
				sendCode("reset", p, true);
				break;
			case "userRegister":
				userRegister(p, out);
				break;
			case "login":
				login(p, out);
				break;
			case "resetPasswordCheckConfirm":
				checkCode("reset", mobile(p), text(p, "confirm_code"));
				break;
			case "resetPassword":
				resetPassword(p);
				break;
			case "updateUser":
				updateUser(me(token), p);
				break;
			case "myself":
				myself(me(token), out);
				break;
			case "userDetail":
				userDetail(token, p, out);
				break;
			case "getUserList":
				getUserList(me(token), p, out);
				break;
			case "myOngoingActivity":
				myOngoingActivity(me(token), out);
				break;
			case "createNonJoinableActivity":
				saveWatch(me(token), null, p, out);
				break;
			case "updateNonJoinableActivity":
				User owner = me(token);
				saveWatch(owner, own(owner, text(p, "activity_guid"), "watch"), p, out);
				break;
			case "updateActivity":
				saveTrip(me(token), p, out);
				break;
			case "getActivity":
			case "getActivityV3":
				getActivity(p, out);
				break;
			default:
				if (!area(func, token, p, out)) {
					throw new Fail(FAILED, "未知的接口：" + func);
				}
			}
			return out.toString();
		} catch (Fail f) {
			return error(f.code, f.getMessage());
		} catch (JSONException e) {
			return error(FAILED, "参数格式错误");
		}
	}

	private boolean area(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		for (Area area : areas) {
			if (area.call(func, token, p, out)) {
				return true;
			}
		}
		return false;
	}

	static String error(int code, String desc) {
		try {
			return new JSONObject().put("code", code).put("codeDesc", desc).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized String smsCode(String mobile) {
		return lastSms.get(mobile);
	}

	/** The billing stand-in's payment: only a test's own call makes an order paid. */
	synchronized boolean markPaid(String orderGuid) {
		return orderArea.pay(orderGuid);
	}

	/** A test's own setting of the user's usable experience points. */
	synchronized void setExperience(String userGuid, int points) {
		users.get(userGuid).experience = points;
	}

	synchronized void photo(String group, String type, String url, String thumbnail, long time) {
		chatArea.photo(group, type, url, thumbnail, time);
	}

	// ---- account ----

	private void sendCode(String purpose, JSONObject p, boolean mustExist) throws Fail {
		String mobile = mobile(p);
		if (mustExist && byMobile(mobile) == null) {
			throw new Fail(FAILED, "该手机号未注册");
		}
		if (!mustExist && byMobile(mobile) != null) {
			throw new Fail(FAILED, "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + mobile, code);
		lastSms.put(mobile, code);
	}

	private void checkCode(String purpose, String mobile, String code) throws Fail {
		if (code.isEmpty() || !code.equals(smsCodes.get(purpose + ":" + mobile))) {
			throw new Fail(FAILED, "验证码错误");
		}
	}

	private void userRegister(JSONObject p, JSONObject out) throws Fail, JSONException {
		String mobile = mobile(p);
		if (byMobile(mobile) != null) {
			throw new Fail(FAILED, "该手机号已注册");
		}
		checkCode("register", mobile, text(p, "confirm_code"));
		String password = newPassword(text(p, "password"), text(p, "repassword"));
		User user = new User();
		user.guid = newGuid();
		user.mobile = mobile;
		user.password = password;
		user.nickName = mobile;
		user.inviterMobile = text(p, "inviter_mobile");
		user.easemobUser = "yqw" + mobile;
		user.easemobPassword = hex(8);
		users.put(user.guid, user);
		notice(user.guid, "欢迎加入一起玩！");
		smsCodes.remove("register:" + mobile);
		loginReply(user, out);
	}

	private void login(JSONObject p, JSONObject out) throws Fail, JSONException {
		User user = byMobile(text(p, "login_id"));
		if (user == null || !user.password.equals(text(p, "password"))) {
			throw new Fail(FAILED, "手机号或密码错误");
		}
		loginReply(user, out);
	}

	private void loginReply(User user, JSONObject out) throws JSONException {
		Session session = new Session();
		session.userGuid = user.guid;
		session.expire = System.currentTimeMillis() + SESSION_MS;
		String token = hex(16);
		sessions.put(token, session);
		out.put("token", token);
		out.put("expire", session.expire);
		out.put("user_guid", user.guid);
		out.put("easemob_user", user.easemobUser);
		out.put("easemob_password", user.easemobPassword);
		out.put("head_img", user.headImage);
		out.put("nick_name", user.nickName);
		out.put("mobile", user.mobile);
	}

	private void resetPassword(JSONObject p) throws Fail {
		String mobile = mobile(p);
		checkCode("reset", mobile, text(p, "confirm_code"));
		String password = newPassword(text(p, "newpass"), text(p, "renewpass"));
		User user = byMobile(mobile);
		if (user == null) {
			throw new Fail(FAILED, "该手机号未注册");
		}
		user.password = password;
		smsCodes.remove("reset:" + mobile);
	}

	private void updateUser(User me, JSONObject p) throws Fail {
		String password = null, tags = null;
		if (p.has("password")) {
			password = newPassword(text(p, "password"), text(p, "password"));
		}
		if (p.has("user_name") && text(p, "user_name").isEmpty()) {
			throw new Fail(FAILED, "昵称不能为空");
		}
		if (p.has("tags")) {
			tags = tags(p.opt("tags"));
		}
		String[] keys = {"password", "user_name", "head_img", "real_name", "telephone", "introduction", "tags"};
		boolean any = false;
		for (String key : keys) {
			any |= p.has(key);
		}
		if (!any) {
			throw new Fail(FAILED, "没有需要修改的资料");
		}
		if (password != null) {
			me.password = password;
		}
		if (tags != null) {
			me.tags = tags;
		}
		me.nickName = p.has("user_name") ? text(p, "user_name") : me.nickName;
		me.headImage = p.has("head_img") ? text(p, "head_img") : me.headImage;
		me.realName = p.has("real_name") ? text(p, "real_name") : me.realName;
		me.telephone = p.has("telephone") ? text(p, "telephone") : me.telephone;
		me.introduction = p.has("introduction") ? text(p, "introduction") : me.introduction;
	}

	/** Tags arrive as a JSON-array string (or an array) of at most 10 strings; kept as that string. */
	private static String tags(Object value) throws Fail {
		try {
			JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(String.valueOf(value));
			if (array.length() > 10) {
				throw new Fail(FAILED, "标签最多10个");
			}
			for (int i = 0; i < array.length(); i++) {
				if (!(array.get(i) instanceof String)) {
					throw new Fail(FAILED, "标签格式不正确");
				}
			}
			return array.toString();
		} catch (JSONException e) {
			throw new Fail(FAILED, "标签格式不正确");
		}
	}

	private void myself(User me, JSONObject out) throws JSONException {
		int organized = 0;
		for (Product product : products.values()) {
			if (product.owner.equals(me.guid) && product.published) {
				organized++;
			}
		}
		int fans = 0;
		for (Set<String> followed : follows.values()) {
			fans += followed.contains(me.guid) ? 1 : 0;
		}
		Set<String> followed = follows.get(me.guid);
		int shineNumber = 0;
		for (Shine shine : shines.values()) {
			shineNumber += shine.user.equals(me.guid) ? 1 : 0;
		}
		Set<String> joined = new HashSet<String>();
		for (Order order : orders.values()) {
			if (order.buyer.equals(me.guid) && order.status != 1) {
				joined.add(order.product);
			}
		}
		out.put("fans_number", fans);
		out.put("follow_number", followed == null ? 0 : followed.size());
		out.put("nick_name", me.nickName);
		out.put("grade", me.grade);
		out.put("organized_activity_number", organized);
		out.put("cash", orderArea.cash(me));
		out.put("total_experience", me.experience);
		out.put("shine_number", shineNumber);
		out.put("joined_activity_number", joined.size());
		out.put("head_image", me.headImage);
		out.put("user_guid", me.guid);
	}

	/** Anyone's profile by user_guid; without one, the token's user. */
	private void userDetail(String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		String guid = text(p, "user_guid");
		User user = guid.isEmpty() ? me(token) : user(guid);
		out.put("user_guid", user.guid);
		out.put("nick_name", user.nickName);
		out.put("tags", user.tags);
		out.put("introduction", user.introduction);
		out.put("head_image", user.headImage);
	}

	/** Users whose nick name or mobile contains keywords (all when empty), but me; flags relative to me. */
	private void getUserList(User me, JSONObject p, JSONObject out) throws JSONException {
		String keywords = text(p, "keywords");
		JSONArray array = new JSONArray();
		for (User user : users.values()) {
			if (user != me && (user.nickName.contains(keywords) || user.mobile.contains(keywords))) {
				array.put(followFlags(me, user, new JSONObject()).put("user_guid", user.guid).put("nick_name", user.nickName)
						.put("head_image", user.headImage).put("grade", String.valueOf(user.grade)));
			}
		}
		out.put("user_array", array);
	}

	boolean follows(User from, User to) {
		Set<String> followed = follows.get(from.guid);
		return followed != null && followed.contains(to.guid);
	}

	/** i_follow_him, he_follow_me and also, as "true"/"false", of user seen by me. */
	JSONObject followFlags(User me, User user, JSONObject item) throws JSONException {
		boolean mine = follows(me, user), his = follows(user, me);
		return item.put("i_follow_him", String.valueOf(mine)).put("he_follow_me", String.valueOf(his))
				.put("also", String.valueOf(mine && his));
	}

	/** A user as the lists of plays and a group's members show them. */
	static JSONObject person(User user) throws JSONException {
		return new JSONObject().put("user_guid", user.guid).put("user_name", user.nickName).put("head_image", user.headImage)
				.put("grade", String.valueOf(user.grade));
	}

	/** Sends a system message to the user. */
	void notice(String userGuid, String content) {
		Notice notice = new Notice();
		notice.content = content;
		notice.time = System.currentTimeMillis();
		List<Notice> list = notices.get(userGuid);
		if (list == null) {
			notices.put(userGuid, list = new ArrayList<Notice>());
		}
		list.add(notice);
	}

	private void myOngoingActivity(User me, JSONObject out) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
			if (group.getValue().contains(me.guid)) {
				array.put(group.getKey());
			}
		}
		out.put("has_group", array.length() > 0);
		out.put("easemob_group_array", array);
	}

	// ---- plays ----

	/** createNonJoinableActivity (product null) and updateNonJoinableActivity: a watch-only play. */
	private void saveWatch(User me, Product product, JSONObject p, JSONObject out) throws Fail, JSONException {
		String title = need(p, "title", "标题不能为空");
		String reason = need(p, "reason", "发起理由不能为空");
		String imageUrl = need(p, "image_url", "请上传封面图片");
		String destination = need(p, "destination", "请填写目的地");
		long start = date(need(p, "start_date", "请选择出发日期"));
		int days = number(need(p, "days", "请填写行程天数"), "行程天数必须是正整数");
		if (days < 1) {
			throw new Fail(FAILED, "行程天数必须是正整数");
		}
		boolean preview = "1".equals(text(p, "preview"));
		if (product == null) {
			product = newProduct(me, "watch");
			product.payType = 1;
			product.packages = new JSONArray().put(freePackage(1));
		}
		product.title = title;
		product.reason = reason;
		product.imageUrl = imageUrl;
		product.destination = destination;
		product.startDate = start;
		product.days = days;
		product.stopDate = start + (days - 1) * DAY;
		product.published |= !preview;
		out.put("activity_guid", product.guid);
		out.put("easemob_group", product.group);
	}

	/**
	 * updateActivity (AtravelActivity -> OtherInfoActivity): an empty activity_guid creates, any
	 * other edits my trip.
	 * operation "prview" saves a draft (or leaves a published play published), "create" publishes.
	 */
	private void saveTrip(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		String operation = text(p, "operation");
		if (!operation.equals("prview") && !operation.equals("preview") && !operation.equals("create")) {
			throw new Fail(FAILED, "未知的操作：" + operation);
		}
		String guid = text(p, "activity_guid");
		Product product = guid.isEmpty() ? null : own(me, guid, "trip");
		String title = need(p, "title", "标题不能为空");
		String reason = need(p, "reason", "发起理由不能为空");
		String imageUrl = need(p, "image_url", "请上传封面图片");
		long start = date(need(p, "start_date", "请选择出发日期"));
		long stop = date(need(p, "stop_date", "请选择报名截止日期"));
		long end = date(text(p, "end_date"));
		int maxSize = limit(p, "max_size", -1, "人数限制必须是正整数或-1");
		int buyMax = limit(p, "max_buy_number", 1, "每人限购数量必须是正整数或-1");
		int payType = number(need(p, "pay_type", "请选择一种定价方式"), "定价方式不正确");
		if (payType < 0 || payType > 2) {
			throw new Fail(FAILED, "定价方式不正确");
		}
		JSONArray description = description(p.opt("json_description"));
		if (description.length() == 0) {
			throw new Fail(FAILED, "行程信息不能为空");
		}
		JSONArray packages = p.has("packages") ? packages(p.opt("packages"))
				: product != null ? product.packages : new JSONArray();
		if (payType == 0 && packages.length() == 0) {
			throw new Fail(FAILED, "请设置套餐价格");
		}
		if (packages.length() == 0) {
			packages.put(freePackage(payType));
		}
		if (product == null) {
			product = newProduct(me, "trip");
		}
		product.title = title;
		product.reason = reason;
		product.imageUrl = imageUrl;
		product.startDate = start;
		product.endDate = end;
		product.maxSize = maxSize;
		product.buyMaxNumber = buyMax;
		product.payType = payType;
		product.jsonDescription = description.toString();
		product.packages = packages;
		product.days = days(description);
		product.stopDate = stop;
		product.isPublic = "0".equals(text(p, "is_public")) ? 0 : 1;
		product.published |= operation.equals("create");
		out.put("activity_guid", product.guid);
		out.put("easemob_group", product.group);
	}

	Product newProduct(User me, String kind) {
		Product product = new Product();
		product.guid = newGuid();
		product.owner = me.guid;
		product.kind = kind;
		product.group = String.valueOf(++nextGroup);
		Set<String> members = new LinkedHashSet<String>();
		members.add(me.guid);
		groups.put(product.group, members);
		products.put(product.guid, product);
		return product;
	}

	/** One package for a free or AA play, so sign-up always has a package to pick. */
	JSONObject freePackage(int payType) throws JSONException {
		return new JSONObject().put("package_id", newGuid()).put("name", payType == 2 ? "AA" : "免费")
				.put("description", "").put("price", "0");
	}

	JSONArray packages(Object value) throws Fail, JSONException {
		JSONArray in = array(value, "套餐格式不正确");
		JSONArray packages = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject item = in.optJSONObject(i);
			if (item == null || text(item, "name").isEmpty()) {
				throw new Fail(FAILED, "套餐名称不能为空");
			}
			int price = number(text(item, "price"), "套餐价格必须是整数");
			if (price < 0) {
				throw new Fail(FAILED, "套餐价格必须是整数");
			}
			packages.put(new JSONObject().put("package_id", newGuid()).put("name", text(item, "name"))
					.put("description", text(item, "description")).put("price", String.valueOf(price)));
		}
		return packages;
	}

	static JSONArray description(Object value) throws Fail {
		JSONArray array = array(value, "行程信息格式不正确");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			String type = item == null ? "" : text(item, "type");
			if (!type.equals("text") && !type.equals("image") && !type.equals("title")) {
				throw new Fail(FAILED, "行程信息格式不正确");
			}
		}
		return array;
	}

	/** A play's days: the distinct dates of its itinerary, at least one. */
	private static int days(JSONArray description) {
		Set<String> dates = new HashSet<String>();
		for (int i = 0; i < description.length(); i++) {
			dates.add(text(description.optJSONObject(i), "date"));
		}
		return Math.max(1, dates.size());
	}

	private void getActivity(JSONObject p, JSONObject out) throws Fail, JSONException {
		Product product = product(text(p, "product_guid"));
		product.views++;
		User owner = users.get(product.owner);
		boolean watch = product.kind.equals("watch");
		out.put("product_guid", product.guid);
		out.put("title", product.title);
		out.put("reason", product.reason);
		out.put("image_url", product.imageUrl);
		out.put("easemob_group", product.group);
		out.put("joinable", watch ? 0 : 1);
		out.put("watchable", 1);
		out.put("days", product.days);
		out.put("json_destination", product.destination);
		out.put("max_size", product.maxSize);
		out.put("buy_max_number", product.buyMaxNumber);
		out.put("pay_type", product.payType);
		out.put("is_public", product.isPublic);
		out.put("package_array", product.packages);
		if (product.payType == 0) {
			out.put("start_price", startPrice(product));
		}
		out.put("json_description", product.jsonDescription);
		out.put("start_date", time(product.startDate));
		out.put("stop_date", time(product.stopDate));
		if (product.endDate != -1) {
			out.put("end_date", time(product.endDate));
		}
		out.put("share_url", SHARE_URL + product.guid);
		out.put("start_city", product.startCity);
		out.put("start_address", product.startAddress);
		out.put("frequency", product.frequency);
		out.put("shopkeeper_desc", product.shopkeeperDesc);
		out.put("owner", new JSONObject().put("user_guid", owner.guid).put("user_name", owner.nickName)
				.put("head_image", owner.headImage));
	}

	/** Whether the user (none when null) is in the play's group. */
	boolean inGroup(User user, Product product) {
		return user != null && groups.get(product.group).contains(user.guid);
	}

	/** A play under way: started, and not past its last day. */
	static boolean underWay(Product product, long now) {
		return product.startDate <= now && now < product.startDate + product.days * DAY;
	}

	/** A priced play's lowest package price. */
	static String startPrice(Product product) throws JSONException {
		int lowest = Integer.MAX_VALUE;
		for (int i = 0; i < product.packages.length(); i++) {
			lowest = Math.min(lowest, Integer.parseInt(product.packages.getJSONObject(i).getString("price")));
		}
		return String.valueOf(lowest);
	}

	Product product(String guid) throws Fail {
		Product product = products.get(guid);
		if (product == null) {
			throw new Fail(NOT_FOUND, "活动不存在");
		}
		return product;
	}

	Order order(String guid) throws Fail {
		Order order = orders.get(guid);
		if (order == null) {
			throw new Fail(NOT_FOUND, "订单不存在");
		}
		return order;
	}

	Product own(User me, String guid, String... kinds) throws Fail {
		Product product = product(guid);
		if (!product.owner.equals(me.guid)) {
			throw new Fail(NOT_ALLOWED, "只能修改自己发起的活动");
		}
		for (String kind : kinds) {
			if (kind.equals(product.kind)) {
				return product;
			}
		}
		throw new Fail(FAILED, "活动类型不符，不能这样修改");
	}

	// ---- uploads and pages ----

	/** The reply to /common/perform_upload_file: the stored name, or commonMessage on failure. */
	synchronized String storeFile(String token, byte[] data, String contentType, String fileName) {
		try {
			JSONObject out = new JSONObject();
			if (viewer(token) == null) {
				return out.put("commonMessage", "登录已失效，请重新登录").toString();
			}
			if (data == null || data.length == 0) {
				return out.put("commonMessage", "请选择要上传的文件").toString();
			}
			int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
			String extension = dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase();
			String name = hex(16) + extension;
			if (contentType == null || contentType.equals("application/octet-stream")) {
				contentType = extension.equals(".png") ? "image/png" : "image/jpeg";
			}
			files.put(name, new StoredFile(data, contentType));
			return out.put("fileFieldStorageFileName", name).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized StoredFile file(String name) {
		return files.get(name);
	}

	/** The HTML of a web-page func, or null when func is not one. */
	synchronized String page(String func, Map<String, String> fields) {
		if ("userAgreement".equals(func)) {
			return html("用户协议", "<p>使用本应用即表示您同意遵守本协议：发布的内容须真实合法，报名付款以订单为准。</p>");
		}
		if (!"toProductDetail".equals(func)) {
			for (Area area : areas) {
				String page = area.page(func, fields);
				if (page != null) {
					return page;
				}
			}
			return null;
		}
		Product product = products.get(fields.get("productGuid"));
		if (product == null) {
			return html("活动不存在", "<p>活动不存在</p>");
		}
		StringBuilder body = new StringBuilder();
		body.append("<img src=\"").append(escape(product.imageUrl)).append("\"/>");
		body.append("<p>").append(escape(product.reason)).append("</p>");
		try {
			JSONArray description = new JSONArray(product.jsonDescription);
			for (int i = 0; i < description.length(); i++) {
				JSONObject item = description.getJSONObject(i);
				String content = escape(text(item, "content"));
				body.append(text(item, "type").equals("image") ? "<img src=\"" + content + "\"/>" : "<p>" + content + "</p>");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return html(product.title, body.toString());
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- helpers ----

	/** params may be absent, empty or "null" (no params) or a JSON object. */
	private static JSONObject params(String text) throws JSONException {
		if (text == null || text.trim().isEmpty() || text.trim().equals("null")) {
			return new JSONObject();
		}
		return new JSONObject(text);
	}

	User me(String token) throws Fail {
		Session session = token == null ? null : sessions.get(token);
		if (session == null || session.expire < System.currentTimeMillis()) {
			throw new Fail(LOGIN_EXPIRED, "登录已失效，请重新登录");
		}
		return users.get(session.userGuid);
	}

	User user(String guid) throws Fail {
		User user = users.get(guid);
		if (user == null) {
			throw new Fail(NOT_FOUND, "用户不存在");
		}
		return user;
	}

	/** The caller; null for one not logged in (a viewer of the public plays only). */
	User viewer(String token) {
		try {
			return me(token);
		} catch (Fail notLoggedIn) {
			return null;
		}
	}

	User byMobile(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	private static String mobile(JSONObject p) throws Fail {
		String mobile = text(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(FAILED, "请输入正确的手机号");
		}
		return mobile;
	}

	private static String newPassword(String password, String again) throws Fail {
		if (password.length() < 6) {
			throw new Fail(FAILED, "密码不能少于6位");
		}
		if (!password.equals(again)) {
			throw new Fail(FAILED, "两次输入的密码不一致");
		}
		return password;
	}

	/** A param as trimmed text; absent or JSON null is "". */
	static String text(JSONObject p, String key) {
		return p == null || p.isNull(key) ? "" : p.optString(key, "").trim();
	}

	static String need(JSONObject p, String key, String desc) throws Fail {
		String value = text(p, key);
		if (value.isEmpty()) {
			throw new Fail(FAILED, desc);
		}
		return value;
	}

	static int number(String text, String desc) throws Fail {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Fail(FAILED, desc);
		}
	}

	/** A count that is a positive number or -1 (no limit); absent gives def. */
	static int limit(JSONObject p, String key, int def, String desc) throws Fail {
		String text = text(p, key);
		int value = text.isEmpty() ? def : number(text, desc);
		if (value < 1 && value != -1) {
			throw new Fail(FAILED, desc);
		}
		return value;
	}

	/** A JSON array sent as an array or as its text; "" is an empty array. */
	static JSONArray array(Object value, String desc) throws Fail {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		String text = value == null || value == JSONObject.NULL ? "" : String.valueOf(value).trim();
		try {
			return text.isEmpty() ? new JSONArray() : new JSONArray(text);
		} catch (JSONException e) {
			throw new Fail(FAILED, desc);
		}
	}

	/** "yyyy-MM-dd" to local midnight in ms; "" is -1 (not set). */
	static long date(String text) throws Fail {
		if (text.isEmpty()) {
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			throw new Fail(FAILED, "日期格式不正确：" + text);
		}
	}

	/** A time in the given pattern; -1 (not set) is "". */
	static String format(String pattern, long ms) {
		return ms == -1 ? "" : new SimpleDateFormat(pattern).format(ms);
	}

	/** A date as the app reads it: java.util.Date's bean fields. */
	static JSONObject time(long ms) throws JSONException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		// Only time, year, month, date and day are given here. java.util.Date's bean also has
		// hours, minutes, seconds and timezoneOffset, which this leaves out. As in Date, year
		// counts from 1900, month from 0 (January is 0), and day is the weekday with Sunday as 0.
		return new JSONObject().put("time", ms).put("year", calendar.get(Calendar.YEAR) - 1900)
				.put("month", calendar.get(Calendar.MONTH)).put("date", calendar.get(Calendar.DAY_OF_MONTH))
				.put("day", calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	static String newGuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	String hex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}
}
