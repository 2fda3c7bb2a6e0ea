/*
 * Part of the stand-in for the app's backend (see Backend): the people funcs of the Me and Message
 * tabs (tags, follows, contacts, favours, system messages, feedback) and a user's home page, on
 * Backend's shared state.
 */
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PeopleArea implements Area {
	/** The tags the server recommends; a user's own tags are left out of the list sent to them. */
	private static final String[] PREDEFINED_TAGS = {"摄影", "徒步", "美食", "自驾", "露营", "骑行", "登山", "潜水", "读书", "音乐"};

	private final Backend backend;
	/** Each feedback sent by createFeedback: user guid, where to, how many people, content. */
	private final List<String[]> feedbacks = new ArrayList<String[]>();

	PeopleArea(Backend backend) {
		this.backend = backend;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		switch (func) {
		case "getPredefinedUserTagList":
			predefinedTags(backend.me(token), out);
			return true;
		case "friend":
			friend(backend.me(token), p, out);
			return true;
		case "friendStatus":
			friendStatus(backend.me(token), p, out);
			return true;
		case "getContactArray":
			contacts(backend.me(token), p, out);
			return true;
		case "userFavorUser":
			favor(backend.me(token), backend.user(Backend.text(p, "favor_user_guid")), null);
			return true;
		case "userFavorProduct":
			Backend.Product product = backend.product(Backend.text(p, "product_guid"));
			favor(backend.me(token), backend.users.get(product.owner), product);
			return true;
		case "whoFavorMe":
			whoFavorMe(backend.me(token), out);
			return true;
		case "getMessageList":
			messages(backend.me(token), out);
			return true;
		case "createFeedback":
			feedbacks.add(new String[] {backend.me(token).guid, Backend.need(p, "where_to", "目的地不能为空"),
					Backend.need(p, "how_many_people", "人数不能为空"), Backend.need(p, "content", "其他说明不能为空")});
			return true;
		default:
			return false;
		}
	}

	private void predefinedTags(Backend.User me, JSONObject out) throws JSONException {
		JSONArray mine = new JSONArray(me.tags);
		Set<String> own = new LinkedHashSet<String>();
		for (int i = 0; i < mine.length(); i++) {
			own.add(mine.getString(i));
		}
		JSONArray tags = new JSONArray();
		for (String tag : PREDEFINED_TAGS) {
			if (!own.contains(tag)) {
				tags.put(tag);
			}
		}
		out.put("tags", tags.toString());
	}

	/** The follow and fan lists of user_guid (a page of them), and follow/unfollow to_guid. */
	private void friend(Backend.User me, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		String operation = Backend.text(p, "operation");
		switch (operation) {
		case "follow":
		case "unfollow":
			Backend.User to = backend.user(Backend.text(p, "to_guid"));
			if (to == me) {
				throw new Backend.Fail(Backend.FAILED, "不能关注自己");
			}
			Set<String> followed = backend.follows.get(me.guid);
			if (followed == null) {
				backend.follows.put(me.guid, followed = new LinkedHashSet<String>());
			}
			if (operation.equals("unfollow")) {
				followed.remove(to.guid);
			} else if (followed.add(to.guid)) {
				backend.notice(to.guid, me.nickName + " 关注了你");
			}
			return;
		case "get_follow_array":
		case "get_followed_array":
			Backend.User of = backend.user(Backend.text(p, "user_guid"));
			List<Backend.User> people = new ArrayList<Backend.User>();
			for (Backend.User user : backend.users.values()) {
				if (operation.equals("get_follow_array") ? backend.follows(of, user) : backend.follows(user, of)) {
					people.add(user);
				}
			}
			int index = Backend.number(Backend.text(p, "page_index").isEmpty() ? "1" : Backend.text(p, "page_index"), "页码不正确");
			String sizeText = Backend.text(p, "page_size");
			int size = sizeText.isEmpty() ? people.size() : Backend.number(sizeText, "每页数量不正确");
			if (index < 1 || size < 0) {
				throw new Backend.Fail(Backend.FAILED, "页码不正确");
			}
			JSONArray array = new JSONArray();
			for (int i = (index - 1) * size; i < Math.min(people.size(), index * size); i++) {
				Backend.User user = people.get(i);
				array.put(backend.followFlags(me, user, new JSONObject()).put("guid", user.guid)
						.put("user_name", user.nickName).put("head_image", user.headImage)
						.put("grade", String.valueOf(user.grade)));
			}
			out.put("user_array", array);
			return;
		default:
			throw new Backend.Fail(Backend.FAILED, "未知的操作：" + operation);
		}
	}

	/** How I stand with user_guid: 1 not followed, 2 followed, 3 mutual; favoured; follows me. */
	private void friendStatus(Backend.User me, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		Backend.User user = backend.user(Backend.text(p, "user_guid"));
		boolean mine = backend.follows(me, user), his = backend.follows(user, me);
		boolean favored = false;
		for (Backend.Favor favor : backend.favors) {
			favored |= favor.product == null && favor.from.equals(me.guid) && favor.to.equals(user.guid);
		}
		out.put("friend_status", !mine ? 1 : his ? 3 : 2);
		out.put("favor_status", favored ? 2 : 1);
		out.put("attentionMe", his);
	}

	/** Splits the phone contacts into users I follow, other users, and numbers of no user. */
	private void contacts(Backend.User me, JSONObject p, JSONObject out) throws Backend.Fail, JSONException {
		JSONArray contacts = Backend.array(p.opt("contacts"), "通讯录格式不正确");
		JSONArray friends = new JSONArray(), users = new JSONArray(), others = new JSONArray();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.optJSONObject(i);
			String mobile = Backend.text(contact, "mobile"), name = Backend.text(contact, "name");
			Backend.User user = backend.byMobile(mobile);
			if (user == null) {
				others.put(new JSONObject().put("name", name).put("mobile", mobile));
			} else if (user != me) {
				(backend.follows(me, user) ? friends : users).put(new JSONObject().put("user_name", user.nickName)
						.put("name", name).put("head_img", user.headImage).put("user_guid", user.guid));
			}
		}
		out.put("friend_user_array", friends);
		out.put("exist_user_array", users);
		out.put("non_exist_user_array", others);
	}

	/** Records that me liked the user (or their play), once. */
	private void favor(Backend.User me, Backend.User to, Backend.Product product) throws Backend.Fail {
		if (to == me) {
			throw new Backend.Fail(Backend.FAILED, product == null ? "不能喜欢自己" : "不能喜欢自己的活动");
		}
		for (Backend.Favor favor : backend.favors) {
			if (favor.from.equals(me.guid) && favor.to.equals(to.guid)
					&& (product == null ? favor.product == null : product.guid.equals(favor.product))) {
				return;
			}
		}
		Backend.Favor favor = new Backend.Favor();
		favor.from = me.guid;
		favor.to = to.guid;
		favor.product = product == null ? null : product.guid;
		favor.time = System.currentTimeMillis();
		backend.favors.add(favor);
	}

	/** Who liked me or my plays, newest first. */
	private void whoFavorMe(Backend.User me, JSONObject out) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = backend.favors.size() - 1; i >= 0; i--) {
			Backend.Favor favor = backend.favors.get(i);
			if (favor.to.equals(me.guid)) {
				Backend.User from = backend.users.get(favor.from);
				Backend.Product product = favor.product == null ? null : backend.products.get(favor.product);
				String content = product == null ? "喜欢了你" : "喜欢了你的活动《" + product.title + "》";
				array.put(new JSONObject().put("content", content).put("user_name", from.nickName)
						.put("user_guid", from.guid).put("head_image", from.headImage)
						.put("send_time", Backend.time(favor.time)));
			}
		}
		out.put("favor_array", array);
	}

	/** My system messages, newest first. */
	private void messages(Backend.User me, JSONObject out) throws JSONException {
		JSONArray array = new JSONArray();
		List<Backend.Notice> notices = backend.notices.get(me.guid);
		for (int i = notices == null ? -1 : notices.size() - 1; i >= 0; i--) {
			array.put(new JSONObject().put("content", notices.get(i).content)
					.put("send_time", Backend.time(notices.get(i).time)));
		}
		out.put("message_array", array);
	}

	/** toUserHome: a user's profile and published plays that are online, each linked to its page; toExpDeclare: what the points are for. */
	@Override
	public String page(String func, Map<String, String> fields) {
		if ("toExpDeclare".equals(func)) {
			return Backend.html("经验值", "<p>报名的订单可以用经验值支付。</p>");
		}
		if (!"toUserHome".equals(func)) {
			return null;
		}
		Backend.User user = backend.users.get(fields.get("userGuid"));
		if (user == null) {
			return Backend.html("用户不存在", "<p>用户不存在</p>");
		}
		StringBuilder body = new StringBuilder();
		body.append("<img src=\"").append(Backend.escape(user.headImage)).append("\"/>");
		body.append("<p>").append(Backend.escape(user.introduction)).append("</p>");
		try {
			JSONArray tags = new JSONArray(user.tags);
			for (int i = 0; i < tags.length(); i++) {
				body.append("<span>").append(Backend.escape(tags.getString(i))).append("</span> ");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (Backend.Product product : backend.products.values()) {
			if (product.owner.equals(user.guid) && product.published && !product.offline) {
				body.append("<p><a href=\"").append(Backend.SHARE_URL).append(product.guid).append("\">")
						.append(Backend.escape(product.title)).append("</a></p>");
			}
		}
		return Backend.html(user.nickName, body.toString());
	}
}
