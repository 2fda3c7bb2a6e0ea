/*
 * Part of the stand-in for the app's backend (see Backend): each play's chat group, its members
 * and its photo log ("图记"). notes/api.md §2 G and §3 G list the funcs and the state.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChatArea implements Area {
	/** Days of photos on one page of photoList. */
	private static final int DAYS_PER_PAGE = 5;

	private final Backend backend;
	/** easemob group id -> the pictures and videos sent to the group. */
	private final Map<String, List<Photo>> photos = new HashMap<String, List<Photo>>();

	static final class Photo {
		String type, url, thumbnail;
		long time;
	}

	ChatArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		switch (func) {
		case "myOngoingChat":
			myOngoingChat(backend.me(token), out);
			return true;
		case "chatMember":
			chatMember(backend.me(token), p, out);
			return true;
		case "joinActivity":
			joinActivity(backend.me(token), p);
			return true;
		case "quitActivity":
			quitActivity(backend.me(token), p);
			return true;
		case "searchEaseMobGroup":
			backend.me(token);
			searchEaseMobGroup(p, out);
			return true;
		case "photoList":
			backend.me(token);
			photoList(p, out);
			return true;
		default:
			return false;
		}
	}

	/**
	 * A picture ("img") or video sent to a group: the chat service reports it to the backend,
	 * which keeps it in the group's photo log. There is no chat service here, so tests call this.
	 */
	void photo(String group, String type, String url, String thumbnail, long time) {
		if (!backend.groups.containsKey(group)) {
			throw new IllegalArgumentException("no group " + group);
		}
		Photo photo = new Photo();
		photo.type = type;
		photo.url = url;
		photo.thumbnail = thumbnail;
		photo.time = time;
		List<Photo> log = photos.get(group);
		if (log == null) {
			photos.put(group, log = new ArrayList<Photo>());
		}
		log.add(photo);
	}

	/** The group's newest picture (not a video), or null. */
	Photo latestImage(String group) {
		Photo latest = null;
		if (photos.containsKey(group)) {
			for (Photo photo : photos.get(group)) {
				if (photo.type.equals("img") && (latest == null || photo.time >= latest.time)) {
					latest = photo;
				}
			}
		}
		return latest;
	}

	/** My groups whose play is under way: started, and not past its last day. */
	private void myOngoingChat(Backend.User me, JSONObject out) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray array = new JSONArray();
		for (Backend.Product product : backend.products.values()) {
			if (product.published && backend.inGroup(me, product) && Backend.underWay(product, now)) {
				array.put(item(me, product, new JSONObject()));
			}
		}
		out.put("ongoing_activities", array);
	}

	/** The group's play, its owner and the other members; in_group and joined are the caller's. */
	private void chatMember(Backend.User me, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		Backend.Product product = product(Backend.text(p, "easemob_group"));
		Set<String> members = backend.groups.get(product.group);
		item(me, product, out);
		out.put("in_group", members.contains(me.guid));
		out.put("owner", person(backend.users.get(product.owner)));
		JSONArray participators = new JSONArray();
		for (String guid : members) {
			if (!guid.equals(product.owner)) {
				participators.put(person(backend.users.get(guid)));
			}
		}
		out.put("participator", participators);
	}

	/**
	 * Adds user_guid (me when absent) to the group; adding someone else is an invitation, which
	 * only a member can send. Joining twice changes nothing.
	 */
	private void joinActivity(Backend.User me, JSONObject p) throws Backend.Fail {
		Backend.Product product = product(Backend.text(p, "easemob_group"));
		String guid = Backend.text(p, "user_guid");
		Backend.User user = guid.isEmpty() ? me : backend.user(guid);
		Set<String> members = backend.groups.get(product.group);
		if (user != me && !members.contains(me.guid)) {
			throw new Backend.Fail(Backend.NOT_ALLOWED, "只有群成员才能邀请好友");
		}
		members.add(user.guid);
	}

	/** I leave the group, named by my easemob user name; its owner cannot. */
	private void quitActivity(Backend.User me, JSONObject p) throws Backend.Fail {
		Backend.Product product = product(Backend.text(p, "easemob_group"));
		if (!me.easemobUser.equals(Backend.text(p, "easemob_user_name"))) {
			throw new Backend.Fail(Backend.NOT_ALLOWED, "只能让自己退群");
		}
		if (product.owner.equals(me.guid)) {
			throw new Backend.Fail(Backend.NOT_ALLOWED, "群主不能退群");
		}
		if (!backend.groups.get(product.group).remove(me.guid)) {
			throw new Backend.Fail(Backend.FAILED, "你不在这个群里");
		}
	}

	/** Published plays whose group number is searchConn, or public ones whose title contains it. */
	private void searchEaseMobGroup(JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		String conn = Backend.need(p, "searchConn", "请输入群号或活动名称");
		JSONArray groups = new JSONArray();
		for (Backend.Product product : backend.products.values()) {
			if (product.published && (product.group.equals(conn) || product.isPublic == 1 && product.title.contains(conn))) {
				groups.put(new JSONObject().put("easemob_group_id", product.group).put("title", product.title)
						.put("image_url", product.imageUrl));
			}
		}
		out.put("groups", groups);
	}

	/** The group's photo log by day, newest day first, DAYS_PER_PAGE days a page from page_no 1. */
	private void photoList(JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		Backend.Product product = product(Backend.text(p, "group"));
		int page = Backend.number(Backend.text(p, "page_no"), "页码必须是正整数");
		if (page < 1) {
			throw new Backend.Fail(Backend.FAILED, "页码必须是正整数");
		}
		List<Photo> log = new ArrayList<Photo>();
		if (photos.containsKey(product.group)) {
			log.addAll(photos.get(product.group));
		}
		log.sort((a, b) -> Long.compare(a.time, b.time));
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
		JSONArray days = new JSONArray();
		long day = Long.MAX_VALUE;
		for (int i = log.size() - 1; i >= 0; i--) {
			Photo photo = log.get(i);
			if (photo.time < day) {
				day = midnight(photo.time);
				days.put(new JSONObject().put("date", Backend.time(day)).put("photo_list", new JSONArray()));
			}
			days.getJSONObject(days.length() - 1).getJSONArray("photo_list").put(new JSONObject()
					.put("send_time", clock.format(new Date(photo.time))).put("type", photo.type)
					.put("url", photo.url).put("thumbnail", photo.thumbnail));
		}
		JSONArray pageDays = new JSONArray();
		for (int i = (page - 1) * DAYS_PER_PAGE; i < Math.min(days.length(), page * DAYS_PER_PAGE); i++) {
			pageDays.put(days.get(i));
		}
		out.put("day_list", pageDays);
	}

	/** A chat item: the play as its group lists it, with joined relative to me. */
	private JSONObject item(Backend.User me, Backend.Product product, JSONObject item) throws JSONException {
		item.put("guid", product.guid).put("title", product.title).put("easemob_group", product.group)
				.put("head_image", product.imageUrl).put("joinable", product.kind.equals("watch") ? 0 : 1)
				.put("joined", joined(me, product)).put("owner_guid", product.owner)
				.put("start_date", Backend.time(product.startDate)).put("stop_date", Backend.time(product.stopDate));
		if (product.endDate != -1) {
			item.put("end_date", Backend.time(product.endDate));
		}
		return item;
	}

	/** 0 without an order on the play, 1 with a paid one, 2 with only unpaid ones; cancelled ones don't count. */
	int joined(Backend.User me, Backend.Product product) {
		int joined = 0;
		for (Backend.Order order : backend.orders.values()) {
			if (order.product.equals(product.guid) && order.buyer.equals(me.guid) && order.status != 1) {
				if (order.status != 0) {
					return 1;
				}
				joined = 2;
			}
		}
		return joined;
	}

	private static JSONObject person(Backend.User user) throws JSONException {
		return Backend.person(user).put("easemob_user_name", user.easemobUser);
	}

	/** The play whose group this is. */
	private Backend.Product product(String group) throws Backend.Fail {
		for (Backend.Product product : backend.products.values()) {
			if (product.group.equals(group)) {
				return product;
			}
		}
		throw new Backend.Fail(Backend.NOT_FOUND, "群组不存在");
	}

	private static long midnight(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
