/*
 * Part of the stand-in for the app's backend (see Backend): the later version's discovery and
 * private messages. The city picker and the play categories (seed data), the published public
 * online plays by city and category, page by page, and searched by keyword; conversations between
 * two users. A play's city is its start city (or else its destination); its category is the first
 * category whose name its title or reason holds; 全部 (1001) holds every play.
 */
package stub.server;

import static stub.server.Backend.FAILED;
import static stub.server.Backend.NOT_FOUND;
import static stub.server.Backend.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.server.Backend.Fail;
import stub.server.Backend.Product;
import stub.server.Backend.User;

final class DiscoveryArea implements Area {
	/** The cities of the city picker: name and pinyin. */
	private static final String[][] CITIES = {{"北京", "beijing"}, {"上海", "shanghai"}, {"广州", "guangzhou"},
			{"深圳", "shenzhen"}, {"杭州", "hangzhou"}, {"成都", "chengdu"}, {"西安", "xian"}, {"青岛", "qingdao"}};
	private static final int ALL = 1001;
	/** The play categories, by id; the first COLLAPSED show while the grid is folded. */
	private static final Object[][] CATEGORIES = {{ALL, "全部"}, {1, "徒步"}, {2, "摄影"}, {3, "美食"}, {4, "自驾"},
			{5, "露营"}, {6, "骑行"}, {7, "登山"}};
	private static final int COLLAPSED = 3;
	private static final int PAGE_SIZE = 10;

	private final Backend backend;
	private final OrderArea orderArea;
	private final PlayArea playArea;
	/** Private messages, oldest first. */
	private final List<Message> messages = new ArrayList<Message>();

	private static final class Message {
		String from, to, content;
		long time;
		boolean read;
	}

	DiscoveryArea(Backend backend, OrderArea orderArea, PlayArea playArea) {
		this.backend = backend;
		this.orderArea = orderArea;
		this.playArea = playArea;
	}

	@Override
	public boolean call(String func, String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		switch (String.valueOf(func)) {
		case "getPermanentDestinations":
			JSONArray cities = new JSONArray();
			for (String[] city : CITIES) {
				cities.put(new JSONObject().put("city_name", city[0]).put("city_name_en", city[1]).put("city_img", ""));
			}
			out.put("permanent_destinations_array", cities);
			return true;
		case "topCategory":
			boolean all = text(p, "view_type").equals("1");
			JSONArray categories = new JSONArray();
			for (int i = 0; i < (all ? CATEGORIES.length : COLLAPSED); i++) {
				categories.put(new JSONObject().put("category_id", CATEGORIES[i][0]).put("category_name", CATEGORIES[i][1])
						.put("category_img_url", ""));
			}
			out.put("categorys", categories);
			return true;
		case "pendingPlayV3":
			pendingPlayV3(token, p, out);
			return true;
		case "searchActivityV2":
			search(p, out);
			return true;
		case "sendMessage":
			send(backend.me(token), p);
			return true;
		case "getUserDialogMessageList":
			conversation(backend.me(token), p, out);
			return true;
		case "getDialogMessageList":
			conversations(backend.me(token), out);
			return true;
		default:
			return false;
		}
	}

	// ---- plays ----

	/** Page page_no (from 1) of the listed plays, newest first, in city_name and category_id when sent. */
	private void pendingPlayV3(String token, JSONObject p, JSONObject out) throws Fail, JSONException {
		int page = Backend.number(text(p, "page_no"), "页码不正确");
		if (page < 1) {
			throw new Fail(FAILED, "页码不正确");
		}
		String category = null;
		if (p.has("category_id")) {
			category = categoryName(Backend.number(text(p, "category_id"), "分类不存在"));
		}
		User viewer = backend.viewer(token);
		String city = text(p, "city_name");
		List<Product> found = new ArrayList<Product>();
		for (Product product : listed()) {
			if (city(product).contains(city) && (category == null || category.equals("全部")
					|| category.equals(category(product)))) {
				found.add(product);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			Product product = found.get(i);
			list.put(playArea.item(viewer, product).put("reason", product.reason).put("city_name", city(product))
					.put("category", category(product)).put("pay_number", String.valueOf(orderArea.people(product, true)))
					.put("pv_number", String.valueOf(product.views)));
		}
		out.put("product_list", list);
	}

	/** The listed plays whose title, reason or city holds search_key, as flat rows. */
	private void search(JSONObject p, JSONObject out) throws JSONException {
		String key = text(p, "search_key");
		JSONArray list = new JSONArray();
		for (Product product : listed()) {
			if (product.title.contains(key) || product.reason.contains(key) || city(product).contains(key)) {
				User owner = backend.users.get(product.owner);
				list.put(new JSONObject().put("product_guid", product.guid).put("title", product.title)
						.put("reason", product.reason).put("city_name", city(product)).put("category", category(product))
						.put("pay_type", product.payType).put("price", Backend.startPrice(product))
						.put("pv_number", String.valueOf(product.views)).put("owner_guid", owner.guid)
						.put("owner_user_name", owner.nickName).put("owner_head_img", owner.headImage).put("tags", owner.tags));
			}
		}
		out.put("activitys", list);
	}

	/** Published public plays that are online, newest first. */
	private List<Product> listed() {
		List<Product> list = new ArrayList<Product>();
		for (Product product : backend.products.values()) {
			if (product.published && !product.offline && product.isPublic == 1) {
				list.add(0, product);
			}
		}
		return list;
	}

	private static String city(Product product) {
		return product.startCity.isEmpty() ? product.destination : product.startCity;
	}

	/** The first category (but 全部) named in the play's title or reason; "" when none is. */
	private static String category(Product product) {
		for (int i = 1; i < CATEGORIES.length; i++) {
			String name = (String) CATEGORIES[i][1];
			if (product.title.contains(name) || product.reason.contains(name)) {
				return name;
			}
		}
		return "";
	}

	private static String categoryName(int id) throws Fail {
		for (Object[] category : CATEGORIES) {
			if (category[0].equals(id)) {
				return (String) category[1];
			}
		}
		throw new Fail(NOT_FOUND, "分类不存在");
	}

	// ---- private messages ----

	private void send(User me, JSONObject p) throws Fail {
		User to = backend.user(text(p, "to_user_guid"));
		if (to == me) {
			throw new Fail(FAILED, "不能给自己发私信");
		}
		String content = p.optString("content", "");
		if (content.isEmpty()) {
			throw new Fail(FAILED, "私信内容不能为空");
		}
		Message message = new Message();
		message.from = me.guid;
		message.to = to.guid;
		message.content = content;
		message.time = System.currentTimeMillis();
		messages.add(message);
	}

	/** My conversation with user_guid_2, oldest first, each message with its sender; marks theirs read. */
	private void conversation(User me, JSONObject p, JSONObject out) throws Fail, JSONException {
		User partner = backend.user(text(p, "user_guid_2"));
		JSONArray list = new JSONArray();
		for (Message message : messages) {
			if (between(message, me, partner)) {
				list.put(row(message, backend.users.get(message.from)));
				message.read |= message.to.equals(me.guid);
			}
		}
		out.put("message_array", list);
	}

	/** One row per partner, the latest conversation first: its last message and their unread count. */
	private void conversations(User me, JSONObject out) throws JSONException {
		List<String> partners = new ArrayList<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message message = messages.get(i);
			String partner = message.from.equals(me.guid) ? message.to : message.to.equals(me.guid) ? message.from : null;
			if (partner != null && !partners.contains(partner)) {
				partners.add(partner);
			}
		}
		JSONArray list = new JSONArray();
		for (String guid : partners) {
			User partner = backend.users.get(guid);
			Message last = null;
			int unread = 0;
			for (Message message : messages) {
				if (between(message, me, partner)) {
					last = message;
					unread += message.from.equals(guid) && !message.read ? 1 : 0;
				}
			}
			list.put(row(last, partner).put("unread_message_number", unread));
		}
		out.put("message_array", list);
	}

	private static boolean between(Message message, User me, User partner) {
		return message.from.equals(me.guid) && message.to.equals(partner.guid)
				|| message.from.equals(partner.guid) && message.to.equals(me.guid);
	}

	/** The message's content and time, with who (its sender, or the conversation's partner). */
	private static JSONObject row(Message message, User who) throws JSONException {
		return new JSONObject().put("content", message.content)
				.put("send_time_string", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(message.time)))
				.put("from_user_guid", who.guid).put("from_user_name", who.nickName).put("from_user_avatar", who.headImage);
	}
}
