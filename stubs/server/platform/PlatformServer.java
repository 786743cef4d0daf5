package platform;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in of the BrareNo platform's HTTP API server (not the real server), so that the SDK's code can run here.
 * JDK only. It answers every path of RequestFactory, /composite and the profile image upload with the envelope
 * {"result_code", "result_msg", "value"} that the SDK reads, and keeps in memory what it is told: members (by
 * email, udid, sns id or token, game play id), access tokens, profiles, agreements, push settings, contacts, friends
 * and payments. What the platform's operators set up (maintenance, the banner routine, crack tools, promotion banners,
 * the profile image library) is empty until a test or a try sets it through the public setters below.
 * Start: java stubs/server/platform/PlatformServer.java PORT (binds the loopback address).
 */
public final class PlatformServer {
	// ErrorCode / PayErrorCode codes
	private static final String OK = "0000", TOKEN = "1001", MEMBER = "1002", MERGE = "1003", PASSWORD_COUNT = "1005",
			CONDITION = "1008", PAY_VERIFY = "2001", PAY_NEED_VERIFY = "2003", PAY_WRONG_MEMBER = "2008", UNKNOWN = "9999";
	private static final int NO = 0, APP = 1, AUTH = 2;
	/** Who publishes the apps this server knows: the platform itself (neither the "INT" nor the "NPS" publisher). */
	private static final String PUBLISHER = "BRARENO";
	private static final String[] MEMBER_FIELDS = {"member_id", "email", "nickname", "feeling", "profile_img_url",
			"reg_path", "anonymous_yn"};
	private static final String[] AGREE = {"mob_svc_yn", "privacy_yn", "ad_yn", "ad_night_yn", "agree_marketing_yn",
			"agree_mobile_service_yn", "agree_pmang_yn", "agree_privacy_yn", "ad_day_agree_yn", "ad_terms_agree_yn",
			"ad_night_agree_yn"};

	private final HttpServer http;
	private final List<Route> routes = new ArrayList<>();
	private final Map<Long, Map<String, Object>> members = new HashMap<>();
	private final Map<String, Long> logins = new HashMap<>(); // "email:", "udid:", "sns:provider:id", "play:", "extern:"
	private final Map<String, String> captchas = new HashMap<>(); // email -> the code its captcha image shows
	private final Map<String, Long> tokens = new HashMap<>(); // access token -> member id
	private final Map<String, Long> devices = new HashMap<>(); // udid -> member last logged in on it
	private final Map<String, Map<String, Object>> payments = new HashMap<>(); // by pay_id and by developer payload
	private final Map<String, Map<String, Object>> apps = new LinkedHashMap<>(); // app_id -> the app as it was seen
	private final Map<String, byte[]> files = new HashMap<>(); // uploaded and library images by path
	private final List<String> library = new ArrayList<>(); // paths of the profile image library
	private Map<String, Object> inspection = map("open_yn", "N", "noti_url", null, "disable_apps", List.of(),
			"non_kill_apps", List.of());
	private Map<String, Object> routine = map("routine", "N", "type", "app", "neonLive", "Y", "appIds", List.of());
	private Map<String, Object> notice = map("title", "", "body", "");
	private List<String> crackTools = List.of();
	private final Map<String, Long> prices = new HashMap<>(); // product id -> its price, counted against pay limits
	private long seq = 1000;

	private PlatformServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		routes();
		routes.sort(Comparator.comparing(r -> r.path.contains("{")));
	}

	public static PlatformServer start(int port) throws IOException {
		PlatformServer server = new PlatformServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Starts a maintenance with its notice at notiUrl (null ends it), for all but disableApps; nonKillApps go on. */
	public void setInspection(String notiUrl, List<String> disableApps, List<String> nonKillApps) {
		inspection = map("open_yn", yn(notiUrl != null), "noti_url", notiUrl, "disable_apps", disableApps,
				"non_kill_apps", nonKillApps);
	}

	/** Starts the banner routine: its type ("all" or "app"), neonLive, the apps it stops and the notice it shows. */
	public void setBannerRoutine(String type, String neonLive, List<String> appIds, String title, String body) {
		routine = map("routine", "Y", "type", type, "neonLive", neonLive, "appIds", appIds);
		notice = map("title", title, "body", body);
	}

	/** The package names of the crack tools that the SDK looks for. */
	public void setCrackTools(String... packages) {
		crackTools = List.of(packages);
	}

	/** An app's promotion banners, each the fields of an AppBanner by their JSON names. */
	public void setBanners(String appId, List<Map<String, Object>> banners) {
		app(appId).put("banners", new ArrayList<>(banners));
	}

	/** Adds an image to the profile image library; gives the path it is served at. */
	public String addProfileImage(String name, byte[] image) {
		String path = "/imgs/" + name;
		files.put(path, image);
		library.add(path);
		return path;
	}

	/** Sets the member's monthly pay limit (none, 0, by default). */
	public void setPayLimit(long memberId, long limit) {
		members.get(memberId).put("pay_limit", limit);
	}

	/** Sets the price of a product, which each finished payment of it counts against the pay limit. */
	public void setPrice(String productId, long price) {
		prices.put(productId, price);
	}

	/** Whether the app has its members verify their age at login (off by default; no member counts as verified). */
	public void setAdultAuth(String appId, boolean required) {
		app(appId).put("require_adult_auth", required);
	}

	/** Makes two members friends of each other (pp friends, as games make them). */
	public void linkFriends(long memberId, long otherId) {
		pals(byId(String.valueOf(memberId))).add(otherId);
		pals(byId(String.valueOf(otherId))).add(memberId);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("platform server stand-in on port " + start(Integer.parseInt(args[0])).port());
	}

	private void routes() {
		// login and registration: each answers a LoginResult with a new access token
		on("POST /accounts/{version}/auto_login", APP, "udid", r -> again(r, tokens.get(r.p("check_token")), TOKEN));
		on("POST /accounts/extern_auto_login", APP, "extern_user_srl",
				r -> issue(r, find(r, "extern:" + r.p("extern_user_srl"), "extern", false)));
		on("POST /accounts/extern/{provider}/1/login", APP, "provider_user_srl", r -> issue(r, bySns(r, "provider_user_srl")));
		on("POST /accounts/v3/firebase/login", APP, "provider udid",
				r -> issue(r, "GUEST".equals(r.p("provider")) ? guest(r) : bySns(r, "provider_user_srl")));
		on("POST /accounts/v2/sns/2/auto_login", APP, "udid", r -> again(r, devices.get(r.p("udid")), MEMBER));
		on("POST /accounts/v3/global/connect/auto_login", APP, "connecter connecter_user_srl",
				r -> again(r, logins.get(sns(r.p("connecter"), r.p("connecter_user_srl"))), MEMBER));
		on("POST /accounts/v2/sns/2/login", APP, "provider provider_access_token", r -> issue(r, bySns(r, "provider_access_token")));
		on("POST /accounts/v2/sns/1/login/token", APP, "access_token", r -> issue(r, r.me()));
		on("POST /accounts/v2/sns/2/login/guest", APP, "udid", r -> issue(r, guest(r)));
		on("POST /accounts/v3/global/login", APP, "udid", this::globalLogin);
		on("POST /accounts/v3/global/login_dmq", APP, "udid", this::globalLogin);
		on("POST /accounts/v2/sns/2/login/choice", APP, "chosen_member_id", r -> {
			Map<String, Object> m = byId(r.p("chosen_member_id"));
			if (r.p("provider") != null && r.p("provider_access_token") != null) {
				link(sns(r.p("provider"), r.p("provider_access_token")), m);
			}
			return issue(r, m);
		});
		on("POST /accounts/3/login", APP, "email passwd", r -> issue(r, byPassword(r.p("email"), r.p("passwd"), false)));
		on("POST /accounts/captcha_login", APP, "email passwd captcha", r -> {
			if (!r.p("captcha").equals(captchas.put(r.p("email"), code()))) {
				throw new Fail(PASSWORD_COUNT, "wrong captcha", null);
			}
			return issue(r, byPassword(r.p("email"), r.p("passwd"), true));
		});
		on("POST /accounts/{version}/merge", APP, "email passwd", r -> issue(r, byPassword(r.p("email"), r.p("passwd"), false)));
		on("POST /accounts/{version}/register", APP, "email passwd", r -> {
			free("email", r.p("email"), MERGE);
			Map<String, Object> m = find(r, "email:" + r.p("email"), "PMANG", false);
			m.put("passwd", r.p("passwd"));
			return issue(r, m);
		});
		on("POST /accounts/login/code", APP, "code account_srl", r -> issue(r, byId(r.p("account_srl"))));
		on("POST /accounts/sns/login/sso", APP, "username passwd provider provider_access_token", r -> {
			Map<String, Object> m = byPassword(r.p("username"), r.p("passwd"), false);
			link(sns(r.p("provider"), r.p("provider_access_token")), m);
			m.put("sso_yn", "Y");
			return issue(r, m);
		});
		on("POST /accounts/sns/register", APP, "provider provider_access_token", r -> {
			Map<String, Object> m = bySns(r, "provider_access_token");
			m.put("sso_yn", "Y");
			return issue(r, m);
		});

		// accounts
		on("POST /accounts/v3/firebase/search/conflict", APP, "provider_sns provider_sns_srl", r -> {
			Long holder = logins.get(sns(r.p("provider_sns"), r.p("provider_sns_srl")));
			Long current = tokens.get(r.token());
			return map("conflict_yn", yn(holder != null && !holder.equals(current)), "member_id", holder,
					"current_member_id", current);
		});
		on("POST /accounts/v3/global/connect/login", APP, "member_id connecter", r -> {
			Map<String, Object> m = byId(r.p("member_id"));
			String srl = or(r.p("connecter_access_token"), String.valueOf(m.get("member_id")));
			link(sns(r.p("connecter"), srl), m);
			m.put("connecter", r.p("connecter"));
			m.put("connecter_user_srl", srl);
			return map("member", pick(m, "member_id", "connecter", "connecter_user_srl"));
		});
		on("POST /accounts/v3/global/connect/check", APP, "access_token", r -> {
			Map<String, Object> m = view(r.me());
			m.put("connecter", or((String) r.me().get("connecter"), ""));
			m.put("connecter_user_srl", or((String) r.me().get("connecter_user_srl"), ""));
			return map("member", m);
		});
		on("POST /accounts/v3/global/authorize_pmang_dmq", APP, "username password",
				r -> String.valueOf(byPassword(r.p("username"), r.p("password"), true).get("member_id")));
		on("POST /accounts/reset_password", AUTH, "email passwd", r -> {
			byLogin("email:" + r.p("email")).put("passwd", r.p("passwd"));
			return true;
		});
		on("POST /accounts/sns/gpmoauth/authorize", APP, "provider provider_access_token",
				r -> map("provider", r.p("provider"), "member_id", logins.get(sns(r.p("provider"), r.p("provider_access_token")))));
		on("GET /accounts/sns/ssotoken", AUTH, "", r -> map("sso_yn", or((String) r.me().get("sso_yn"), "N"),
				"is_able_to_disconnect", r.me().get("email") != null));
		on("POST /accounts/sns/ssotoken", AUTH, "provider provider_access_token", r -> {
			link(sns(r.p("provider"), r.p("provider_access_token")), r.me());
			r.me().put("sso_yn", "Y");
			return true;
		});
		on("POST /accounts/sns/ssotoken/unregister", AUTH, "", r -> {
			r.me().put("sso_yn", "N");
			return true;
		});
		on("POST /accounts/feeling/update", AUTH, "feeling", r -> update(r, "feeling"));
		on("GET /accounts/{version}/nickname/check", NO, "nickname", r -> free("nickname", r.p("nickname"), CONDITION));
		on("GET /accounts/{version}/email/check", NO, "email", r -> free("email", r.p("email"), MERGE));
		on("POST /accounts/{version}/nickname/update", AUTH, "nickname", r -> update(r, "nickname"));
		on("POST /accounts/email/update", AUTH, "email passwd", r -> {
			Map<String, Object> m = r.me();
			if (!r.p("passwd").equals(m.get("passwd"))) {
				throw new Fail(MEMBER, "wrong password", null);
			}
			free("email", r.p("email"), MERGE);
			logins.remove("email:" + m.get("email"));
			keys(m).remove("email:" + m.get("email"));
			link("email:" + r.p("email"), m);
			return update(r, "email");
		});
		for (String path : List.of("/accounts/logout", "/accounts/v2/sns/2/logout", "/accounts/v3/global/logout",
				"/accounts/v3/firebase/logout", "/accounts/extern/{provider}/1/logout")) {
			// the token of a member that has just unregistered still logs out, as the SDK does after unregistering
			on("POST " + path, NO, "", r -> {
				if (tokens.remove(r.token()) == null) {
					throw new Fail(TOKEN, "unknown or expired access token", null);
				}
				return true;
			});
		}
		for (String path : List.of("/accounts/v2/sns/1/unregister", "/accounts/extern/{provider}/1/unregister",
				"/accounts/unregister/{version}/anonymous")) {
			on("POST " + path, AUTH, "", r -> {
				Object id = r.me().get("member_id");
				keys(r.me()).forEach(logins::remove);
				tokens.entrySet().removeIf(e -> id.equals(e.getValue()) && !e.getKey().equals(r.token()));
				devices.values().removeIf(id::equals);
				return members.remove(id) != null;
			});
		}
		for (String path : List.of("/accounts/v2/sns/1/revoke", "/accounts/extern/{provider}/1/revoke")) {
			on("POST " + path, AUTH, "", r -> {
				keys(r.me()).removeIf(k -> k.startsWith("sns:") && logins.remove(k) != null);
				return true;
			});
		}
		on("POST /device/used/{version}", APP, "udid", r -> map("used", yn(devices.containsKey(r.p("udid"))),
				"imei_used", "N", "allow_anonymous_register", "Y"));

		// members and profile
		on("GET /apps/{app_id}", APP, "", r -> pick(apps.get(r.p("app_id")), "app_id", "publisher"));
		on("GET /members/{member_id}", AUTH, "", r -> {
			Map<String, Object> member = view(who(r));
			member.put("contact", who(r) == r.me() ? contact(r.me()) : null);
			return member;
		});
		on("GET /members/{member_id}/apps", AUTH, "", r -> map("list", appList(who(r)), "next_page", null));
		on("GET /members/pmang/authids", AUTH, "", r -> {
			List<Object> ids = new ArrayList<>();
			for (Map<String, Object> m : members.values()) {
				if (m != r.me() && m.get("email") != null && !Collections.disjoint(udids(m), udids(r.me()))) {
					ids.add(m.get("email"));
				}
			}
			return map("require_adult_auth", false, "pmangid_list", ids, "pmangid_limit", false, "limit_count", ids.size());
		});
		on("GET /members/profile/selectAll", AUTH, "", r -> pick(r.me(), "nickname", "gender", "district_srl", "county_srl",
				"profile_img_url", "feeling"));
		on("GET /members/profile/nickname/select", AUTH, "", r -> pick(r.me(), "nickname"));
		on("POST /members/profile/nickname/update", AUTH, "nickname", r -> update(r, "nickname"));
		on("GET /members/profile/gender/select", AUTH, "", r -> pick(r.me(), "gender"));
		on("POST /members/profile/gender/update", AUTH, "gender", r -> update(r, "gender"));
		on("GET /members/profile/geo/select", AUTH, "", r -> map("district_srl", r.me().getOrDefault("district_srl", 0L),
				"county_srl", r.me().getOrDefault("county_srl", 0L)));
		on("POST /members/profile/geo/update", AUTH, "district_srl county_srl", r -> {
			r.me().put("district_srl", r.num("district_srl"));
			r.me().put("county_srl", r.num("county_srl"));
			return true;
		});
		on("GET /members/profile/geo/list", AUTH, "depth code", r -> areas(r.num("code"), false));
		on("GET /members/profile/imgs", APP, "", r -> library.stream().map(path -> "http://" + r.host + path).toList());
		on("POST /members/profile/img/url", AUTH, "url", r -> {
			r.me().put("profile_img_url", r.p("url"));
			return true;
		});
		on("POST /members/profile/img", AUTH, "member_id", this::upload);
		on("POST /members/analytics", AUTH, "", r -> update(r, "option1", "option2", "option3", "option4", "option5"));
		on("GET /miscs/areas", NO, "", r -> areas(0, true));
		on("GET /miscs/areas/{district_srl}", NO, "", r -> areas(r.num("district_srl"), true));

		// friends and contacts
		on("POST /contact/import", AUTH, "data", r -> {
			Object data = parse(r.p("data"));
			List<Object> contacts = data instanceof Map<?, ?> d && d.get("friend") instanceof List<?> l
					? new ArrayList<>(l) : new ArrayList<>();
			r.me().put("contacts", contacts);
			r.me().put("use_yn", "true");
			r.me().put("refresh_dt", System.currentTimeMillis());
			return (long) contacts.size();
		});
		on("GET /contact/use_friend_mapping/status", AUTH, "", r -> mapping(r.me()));
		// as text: PPImpl.request hands an object on as JSON only when it holds a text
		on("GET /friends/check", AUTH, "", r -> map("exist_contact_friends",
				String.valueOf(!friends(r.me(), false, true).isEmpty()),
				"exist_pp_friends", String.valueOf(!friends(r.me(), true, false).isEmpty())));
		on("POST /contact/friends/listAll", AUTH, "", r -> {
			List<Object> friends = new ArrayList<>();
			for (Map<String, Object> m : friends(r.me(), true, true)) {
				Map<String, Object> friend = pick(m, "member_id", "nickname", "profile_img_url");
				friend.put("block", blocked(r.me()).contains(String.valueOf(m.get("member_id"))));
				friends.add(friend);
			}
			int start = (int) Math.min(r.p("start") == null ? 0 : r.num("start"), friends.size());
			int end = (int) Math.min(start + (r.p("size") == null ? friends.size() : r.num("size")), friends.size());
			return map("list", friends.subList(start, end), "next_page",
					end < friends.size() ? map("start", end, "size", end - start) : null);
		});
		on("GET /contact/friends/{member_id}/setBlock", AUTH, "block", r -> {
			if (Boolean.parseBoolean(r.p("block"))) {
				blocked(r.me()).add(r.p("member_id"));
			} else {
				blocked(r.me()).remove(r.p("member_id"));
			}
			return true;
		});
		on("POST /contact/phone/register/udid", AUTH, "udid", r -> {
			update(r, "use_yn");
			r.me().put("phone", r.p("udid"));
			return String.valueOf(mapping(r.me())); // as text, which the SDK hands on to Unity as JSON
		});
		on("POST /contact/friends/restore", AUTH, "", r -> {
			int n = blocked(r.me()).size();
			blocked(r.me()).clear();
			return String.valueOf(n);
		});
		on("POST /friends/delete", AUTH, "", r -> {
			boolean pp = Boolean.parseBoolean(r.p("delete_pp")), contact = Boolean.parseBoolean(r.p("delete_contact"));
			int n = friends(r.me(), pp, contact).size();
			if (pp) {
				pals(r.me()).clear();
			}
			if (contact) {
				contacts(r.me()).clear();
			}
			return String.valueOf(n);
		});
		on("POST /contact/invitations/{app_id}/message", APP, "member_id", r -> map("sns_cd", r.p("sns_cd"),
				"message", byId(r.p("member_id")).get("nickname") + " invites you to app " + r.p("app_id")));
		on("POST /contact/invitations/{app_id}/send/CONTACT", AUTH, "sns_user_srl", r -> {
			Set<String> invited = part(r.me(), "invited", k -> new TreeSet<>());
			invited.add(r.p("sns_user_srl"));
			return map("app_id", r.p("app_id"), "sns_user_srl", r.p("sns_user_srl"), "reward_id", r.p("reward_id"),
					"invited_count", invited.size());
		});
		on("POST /contact/invitations/incoming", AUTH, "referrer", r -> {
			update(r, "referrer");
			return r.p("referrer");
		});

		// push, agreements and referrers
		on("POST /pushgroup/{app_id}/{member_id}", APP, "pushgroup", r -> {
			update(owner(r), r, "pushgroup", "locale");
			return r.p("pushgroup");
		});
		on("GET /pushgroup/{app_id}/{member_id}", APP, "", r -> pick(owner(r), "member_id", "pushgroup", "locale"));
		on("POST /gcm/{app_id}/register/2", AUTH, "fcm_token", r -> {
			update(r, "fcm_token", "puid");
			return map("register", true, "c2dm_notification_yn", or((String) r.me().get("push_allow"), "Y"));
		});
		on("POST /gcm/{app_id}/setAllow", AUTH, "allow", r -> {
			r.me().put("push_allow", yn(Boolean.parseBoolean(r.p("allow"))));
			return r.me().get("push_allow");
		});
		on("GET /eula/{version}/status", AUTH, "", r -> pick(r.me(), AGREE));
		on("POST /eula/{appId}/agree", AUTH, "ad_night_agree_yn", r -> update(r, AGREE));
		on("POST /referrer/save", APP, "referrer", r -> {
			apps.get(r.app()).put("referrer", r.p("referrer"));
			return r.p("referrer");
		});
		on("POST /members/analytics/referrer/ANDROID", APP, "tracking_id category", r -> {
			List<Object> events = part(apps.get(r.app()), "events", k -> new ArrayList<>());
			events.add(map("tracking_id", r.p("tracking_id"), "category", r.p("category"), "action", r.p("action")));
			return true;
		});
		on("GET /resource/rooting_app.json", NO, "", r -> crackTools);
		on("GET /inspection/status.json", NO, "", r -> inspection);

		// banners: each app's promotion banners; the routine's notice stops the apps it names
		on("GET /apps/{app_id}/banners", APP, "", r -> apps.get(r.p("app_id")).get("banners"));
		on("POST /routine/{appId}", NO, "", r -> {
			Map<String, Object> answer = map("app_id", r.p("appId"), "evasion", "Y");
			if (((List<?>) routine.get("appIds")).contains(r.p("appId"))) {
				answer.putAll(notice);
				answer.put("evasion", "N");
			}
			return answer;
		});
		on("GET /banner/routine", NO, "", r -> routine);
		on("GET /banner/detail", NO, "", r -> notice);

		// payments: a payload records pay_id, product and member; verify and finish answer from that record
		for (String path : List.of("/payment/payload/market", "/global/pay/payload/market", "/market/v3/sid/{storeId}/payload")) {
			on("POST " + path, AUTH, "storeId", r -> pick(payload(r, r.p("storeId")), "pay_id", "developer_payload",
					"product_id", "user_payload"));
		}
		on("POST /onestore/sid/{storeInAppId}/payload", AUTH, "", r -> {
			Map<String, Object> pay = payload(r, r.p("storeInAppId"));
			return map("inapp_id", pay.get("product_id"), "pay_dt", pay.get("pay_dt"), "pay_id", pay.get("pay_id"),
					"payload", pay.get("developer_payload"));
		});
		for (String path : List.of("/payment/verify/market", "/global/pay/verify/market", "/market/v3/verify")) {
			on("POST " + path, AUTH, "signedData", r -> {
				Object data = parse(r.p("signedData"));
				List<?> orders = data instanceof Map<?, ?> d && d.get("orders") instanceof List<?> l ? l : List.of(or(data, ""));
				List<Object> results = new ArrayList<>();
				for (Object order : orders) {
					Map<String, String> flat = new HashMap<>();
					walk(order, "", flat);
					results.add(verify(r.me(), flat, r.p("pay_id"), flat.get("productId")));
				}
				return results;
			});
		}
		on("POST /onestore/verify", AUTH, "signed_data", r -> {
			List<Object> results = new ArrayList<>();
			if (parse(r.p("signed_data")) instanceof List<?> list) {
				for (Object one : list) {
					Map<String, String> flat = new HashMap<>();
					walk(one, "", flat);
					results.add(verify(r.me(), flat, flat.get("pay_id"), flat.get("inapp_id")));
				}
			}
			return results;
		});
		on("POST /onestore/sid/{storeInAppId}/verify", AUTH, "pay_id", r -> verify(r.me(),
				Map.of("orderId", or(r.p("tx_id"), "")), r.p("pay_id"), r.p("storeInAppId")));
		for (String path : List.of("/payment/finish/market", "/global/pay/finish/market", "/market/v3/finish")) {
			on("POST " + path, AUTH, "", r -> settle(r) != null);
		}
		for (String path : List.of("/payment/effectuate/market", "/global/pay/effectuate/market", "/pay/effectuate")) {
			on("POST " + path, AUTH, "", r -> settle(r).get("pay_id"));
		}
		for (String path : List.of("/pay/paylimit", "/pay/ci_paylimit")) {
			on("POST " + path, AUTH, "inapp_id", r -> {
				long limit = (Long) r.me().getOrDefault("pay_limit", 0L);
				return map("inapp_id", r.p("inapp_id"), "pay_limit", limit, "pay_remaining_amount",
						Math.max(0, limit - spent(r.me())));
			});
		}

		// the dashboard's composite request: each item answered as its own path would be
		on("POST /composite", NO, "requests", r -> {
			Map<String, Object> answers = new LinkedHashMap<>();
			if (parse(r.p("requests")) instanceof List<?> list) {
				for (Object item : list) {
					Map<?, ?> one = item instanceof Map<?, ?> m ? m : Map.of();
					Req inner = new Req(new HashMap<>(), r.h, r.host);
					if (one.get("params") instanceof Map<?, ?> params) {
						params.forEach((k, v) -> inner.p.put(String.valueOf(k), v == null ? "" : v instanceof String s ? s : json(v)));
					}
					answers.put(String.valueOf(one.get("key")), answer(inner, String.valueOf(one.get("method")),
							String.valueOf(one.get("path"))));
				}
			}
			return answers;
		});
	}

	// ---- members and logins

	private Map<String, Object> guest(Req r) {
		return find(r, "udid:" + r.p("udid"), "guest", true);
	}

	private Map<String, Object> bySns(Req r, String idParam) {
		return find(r, sns(r.p("provider"), r.need(idParam)), r.p("provider"), false);
	}

	/** The guest share and the game play id logins share a path; provider PLAYGAME tells them apart. */
	private Object globalLogin(Req r) {
		return issue(r, "PLAYGAME".equals(r.p("provider"))
				? find(r, "play:" + r.need("provider_user_srl"), "PLAYGAME", false) : guest(r));
	}

	private static String sns(String provider, String id) {
		return "sns:" + provider + ":" + id;
	}

	/** The member under the login key, made from the request's fields when there is none yet. */
	private Map<String, Object> find(Req r, String key, String regPath, boolean anonymous) {
		Long id = logins.get(key);
		if (id != null && members.containsKey(id)) {
			return members.get(id);
		}
		long n = ++seq;
		Map<String, Object> m = map("member_id", n, "email", r.p("email"),
				"nickname", or(r.p("nickname"), or(r.p("provider_display_name"), or(r.p("extern_nickname"), regPath + n))),
				"feeling", "", "profile_img_url", or(r.p("extern_profile_img_url"), ""), "reg_path", regPath,
				"anonymous_yn", yn(anonymous));
		members.put(n, m);
		link(key, m);
		return m;
	}

	private void link(String key, Map<String, Object> m) {
		logins.put(key, (Long) m.get("member_id"));
		keys(m).add(key);
	}

	private Map<String, Object> byLogin(String key) {
		Map<String, Object> m = members.get(logins.get(key));
		if (m == null) {
			throw new Fail(MEMBER, "no member for " + key, null);
		}
		return m;
	}

	private Map<String, Object> byId(String id) {
		Map<String, Object> m = id != null && id.matches("\\d+") ? members.get(Long.parseLong(id)) : null;
		if (m == null) {
			throw new Fail(MEMBER, "no member " + id, null);
		}
		return m;
	}

	/** Email and password; five wrong passwords in a row ask for the captcha login. */
	private Map<String, Object> byPassword(String email, String passwd, boolean captcha) {
		Map<String, Object> m = byLogin("email:" + email);
		int wrong = (Integer) m.getOrDefault("wrong_passwd", 0);
		if (wrong >= 5 && !captcha) {
			throw new Fail(PASSWORD_COUNT, "too many wrong passwords", null);
		}
		if (!passwd.equals(m.get("passwd"))) {
			m.put("wrong_passwd", wrong + 1);
			throw new Fail(MEMBER, "wrong email or password", null);
		}
		m.put("wrong_passwd", 0);
		return m;
	}

	/** The code the email's captcha image shows now (for tests). */
	public String captcha(String email) {
		return captchas.get(email);
	}

	private static String code() {
		return String.format("%05d", ThreadLocalRandom.current().nextInt(100000));
	}

	/** GET /accounts/captcha: a new code for the email, drawn into a PNG. */
	private byte[] captchaImage(String email) throws IOException {
		String code = code();
		captchas.put(email, code);
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code, 15, 28);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private Object again(Req r, Long id, String code) {
		if (id == null || !members.containsKey(id)) {
			throw new Fail(code, "no login to resume", null);
		}
		return issue(r, members.get(id));
	}

	/**
	 * Logs the member in: a new access token, the device, the app and the agreements sent; a LoginResult, with the
	 * member's other apps (their accounts now join this one, which the SDK confirms), its contact state (a login from
	 * another device than the last asks to confirm the friend mapping), whether the app asks for an age check, and the
	 * client's callTime given back (the SDK measures the round trip with it).
	 */
	private Object issue(Req r, Map<String, Object> m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, (Long) m.get("member_id"));
		boolean mapping = mapping(m);
		Object last = m.get("udid");
		if (r.p("udid") != null) {
			m.put("udid", r.p("udid"));
			devices.put(r.p("udid"), (Long) m.get("member_id"));
			udids(m).add(r.p("udid"));
		}
		if (r.app() != null) {
			appIds(m).add(r.app());
		}
		update(m, r, AGREE);
		List<Object> others = appList(m);
		others.removeIf(app -> ((Map<?, ?>) app).get("app_id").equals(r.app()));
		Map<String, Object> result = map("access_token", token, "member", view(m), "app_publisher", PUBLISHER,
				"contact", contact(m), "contact_friend_mapping", mapping,
				"contact_require_phone_auth", mapping && m.get("phone") == null, "contact_require_import", mapping,
				"contact_require_phone_auth_confirm", mapping && last != null && !last.equals(m.get("udid")),
				"require_adult_auth", r.app() != null && Boolean.TRUE.equals(app(r.app()).get("require_adult_auth")));
		if (!others.isEmpty()) {
			result.put("apps", others);
		}
		if (r.p("callTime") != null) {
			result.put("callTime", Long.parseLong(r.p("callTime")));
		}
		return result;
	}

	/** Answers AVAILABLE, or the code when a member already has that value. */
	private Object free(String field, String value, String code) {
		for (Map<String, Object> m : members.values()) {
			if (value.equals(m.get(field))) {
				throw new Fail(code, field + " is taken", map(field, value, "nickname", m.get("nickname"),
						"apps", json(appList(m))));
			}
		}
		return "AVAILABLE";
	}

	private Map<String, Object> app(String id) {
		return apps.computeIfAbsent(id, k -> map("app_id", k, "publisher", PUBLISHER, "banners", new ArrayList<>()));
	}

	private Map<String, Object> who(Req r) {
		return "@self".equals(r.p("member_id")) ? r.me() : byId(r.p("member_id"));
	}

	private Map<String, Object> owner(Req r) {
		if (!r.p("member_id").equals(String.valueOf(r.me().get("member_id")))) {
			throw new Fail(MEMBER, "not the member of the access token", null);
		}
		return r.me();
	}

	private static Map<String, Object> view(Map<String, Object> m) {
		return pick(m, MEMBER_FIELDS);
	}

	private List<Object> appList(Map<String, Object> m) {
		List<Object> list = new ArrayList<>();
		for (String app : appIds(m)) {
			list.add(pick(apps.get(app), "app_id"));
		}
		return list;
	}

	private Object update(Req r, String... keys) {
		return update(r.me(), r, keys);
	}

	/** Copies the params that came in into the member. */
	private static Object update(Map<String, Object> m, Req r, String... keys) {
		for (String key : keys) {
			if (r.p(key) != null) {
				m.put(key, r.p(key));
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static <T> T part(Map<String, Object> m, String key, Function<String, T> make) {
		return (T) m.computeIfAbsent(key, make);
	}

	private static Set<String> keys(Map<String, Object> m) {
		return part(m, "login_keys", k -> new TreeSet<>());
	}

	private static Set<String> udids(Map<String, Object> m) {
		return part(m, "udids", k -> new TreeSet<>());
	}

	private static Set<String> appIds(Map<String, Object> m) {
		return part(m, "apps", k -> new TreeSet<>());
	}

	private static Set<String> blocked(Map<String, Object> m) {
		return part(m, "blocked", k -> new TreeSet<>());
	}

	private static List<Object> contacts(Map<String, Object> m) {
		return part(m, "contacts", k -> new ArrayList<>());
	}

	/** Whether the member's contacts find its friends: it imported them and did not turn that off. */
	private static boolean mapping(Map<String, Object> m) {
		return !contacts(m).isEmpty() && !"false".equals(m.get("use_yn"));
	}

	/** The member's contact state once it imported contacts: its registered phone and the last import's time. */
	private static Map<String, Object> contact(Map<String, Object> m) {
		return m.get("refresh_dt") == null ? null : map("phone_number", m.get("phone"), "refresh_dt", m.get("refresh_dt"));
	}

	private static Set<Long> pals(Map<String, Object> m) {
		return part(m, "pals", k -> new TreeSet<>());
	}

	/** The member's friends: the pp friends linked to it, and the members whose phone is among its contacts. */
	private List<Map<String, Object>> friends(Map<String, Object> me, boolean pp, boolean contact) {
		Set<String> phones = new TreeSet<>();
		for (Object one : contacts(me)) {
			if (one instanceof Map<?, ?> c && c.get("phone_number") != null) {
				phones.add(digits(c.get("phone_number")));
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : members.values()) {
			if (m != me && (pp && pals(me).contains(m.get("member_id"))
					|| contact && m.get("phone") != null && phones.contains(digits(m.get("phone"))))) {
				list.add(m);
			}
		}
		return list;
	}

	private static String digits(Object phone) {
		return String.valueOf(phone).replaceAll("\\D", "");
	}

	/** Areas under a parent area (0: the top), numbered from it, as Districts or as AreaItems. */
	private static List<Object> areas(long parent, boolean districts) {
		List<Object> list = new ArrayList<>();
		for (long srl = parent * 10 + 1; srl <= parent * 10 + 3; srl++) {
			list.add(!districts ? map("srl", srl, "name", "area " + srl) : parent == 0
					? map("district_srl", srl, "district_name", "area " + srl)
					: map("district_srl", parent, "district_name", "area " + parent, "county_srl", srl,
							"county_name", "area " + srl));
		}
		return list;
	}

	private Object upload(Req r) {
		if (r.file == null) {
			throw new Fail(CONDITION, "missing parameter image", map("param", "image"));
		}
		String path = "/files/" + (++seq) + "/" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, r.file);
		r.me().put("profile_img_url", "http://" + r.host + path);
		return pick(r.me(), "profile_img_url");
	}

	// ---- payments

	/** What the member's payments finished this month cost. */
	private long spent(Map<String, Object> me) {
		YearMonth month = YearMonth.now();
		return payments.values().stream().distinct().filter(p -> p.get("member_id").equals(me.get("member_id"))
				&& "finished".equals(p.get("state")) && month.equals(YearMonth.from(Instant.ofEpochMilli(
						Long.parseLong((String) p.get("pay_dt"))).atZone(ZoneId.systemDefault()))))
				.mapToLong(p -> prices.getOrDefault(p.get("product_id"), 0L)).sum();
	}

	private Map<String, Object> payload(Req r, String product) {
		String payId = "PAY" + (++seq);
		Map<String, Object> pay = map("pay_id", payId, "developer_payload", UUID.randomUUID().toString(),
				"product_id", product, "member_id", r.me().get("member_id"), "user_payload", r.p("userPayload"),
				"tid", r.p("tid"), "pay_dt", String.valueOf(System.currentTimeMillis()), "state", "generated");
		payments.put(payId, pay);
		payments.put((String) pay.get("developer_payload"), pay);
		return pay;
	}

	/** A purchase's result: good when a payload named in the signed data (or payId) was made for this member and product. */
	private Map<String, Object> verify(Map<String, Object> me, Map<String, String> flat, String payId, String product) {
		Map<String, Object> pay = flat.values().stream().map(payments::get).filter(p -> p != null).findFirst()
				.orElse(payments.getOrDefault(payId, Map.of()));
		boolean known = !pay.isEmpty(), mine = known && pay.get("member_id").equals(me.get("member_id"));
		boolean done = "finished".equals(pay.get("state"));
		boolean good = mine && !done && (product == null || product.equals(pay.get("product_id")));
		if (good) {
			pay.put("state", "verified");
		}
		String token = flat.get("purchaseToken");
		String time = flat.get("purchaseTime");
		return map("result", good, "is_effected", done, "canceled", false,
				"wrong_member", known && !mine ? pay.get("member_id") : 0, "product_id", or(pay.get("product_id"), product),
				"order_id", flat.get("orderId"), "product_type", or(flat.get("product_type"), "inapp"),
				"pay_id", pay.get("pay_id"), "developer_payload", pay.get("developer_payload"),
				"user_payload", pay.get("user_payload"), "purchase_token", token, "google_purchase_token", token,
				"time", time != null && time.matches("\\d+") ? Long.parseLong(time) : System.currentTimeMillis());
	}

	/** Finishes a verified payment named by pay_id (or developerPayload). */
	private Map<String, Object> settle(Req r) {
		String id = or(r.p("pay_id"), r.p("developerPayload"));
		Map<String, Object> pay = payments.get(id != null ? id : r.need("pay_id"));
		if (pay == null) {
			throw new Fail(PAY_VERIFY, "unknown payment " + id, null);
		} else if (!pay.get("member_id").equals(r.me().get("member_id"))) {
			throw new Fail(PAY_WRONG_MEMBER, "payment of another member", map("member_id", pay.get("member_id")));
		} else if ("generated".equals(pay.get("state"))) {
			throw new Fail(PAY_NEED_VERIFY, "payment not verified", null);
		}
		pay.put("state", "finished");
		return pay;
	}

	/** Every string of a parsed value (JSON text inside strings too), by its key. */
	private static void walk(Object value, String key, Map<String, String> flat) {
		if (value instanceof Map<?, ?> m) {
			m.forEach((k, v) -> walk(v, String.valueOf(k), flat));
		} else if (value instanceof List<?> l) {
			l.forEach(v -> walk(v, key, flat));
		} else if (value != null) {
			Object inner = parse(String.valueOf(value));
			if (inner instanceof Map || inner instanceof List) {
				walk(inner, key, flat);
			} else {
				flat.putIfAbsent(key, String.valueOf(value));
			}
		}
	}

	// ---- http

	private record Route(String method, String path, int auth, String[] required, Function<Req, Object> fn) {
		Map<String, String> match(String m, String p) {
			String[] want = path.split("/"), got = p.split("/", -1);
			if (!method.equals(m) || want.length != got.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<>();
			for (int i = 0; i < want.length; i++) {
				if (want[i].startsWith("{")) {
					vars.put(want[i].substring(1, want[i].length() - 1), got[i]);
				} else if (!want[i].equals(got[i])) {
					return null;
				}
			}
			return vars;
		}
	}

	private void on(String spec, int auth, String required, Function<Req, Object> fn) {
		String[] s = spec.split(" ");
		routes.add(new Route(s[0], s[1], auth, required.isEmpty() ? new String[0] : required.split(" "), fn));
	}

	/**
	 * The customer center's help page, for the app and user the query names; the SDK looks for PPSDK_SUCCESS in it.
	 */
	private static String page(Req r, String path) {
		if (!path.startsWith("/matrix/www/mobile/help")) {
			return null;
		}
		return r.p("app_id") == null ? "<html><body>unknown app</body></html>"
				: "<html><body><!-- PPSDK_SUCCESS --><h1>Help for app " + r.p("app_id") + "</h1><p>"
						+ or(r.p("user_name"), "") + " (" + or(r.p("user_type"), "") + ")</p></body></html>";
	}

	/** One request's envelope. */
	private Map<String, Object> answer(Req r, String method, String path) {
		try {
			for (Route route : routes) {
				Map<String, String> vars = route.match(method, path);
				if (vars != null) {
					r.p.putAll(vars);
					if (r.app() != null) {
						app(r.app());
					}
					for (String need : route.required) {
						r.need(need);
					}
					if (route.auth == APP && r.app() == null) {
						r.need("app_id");
					} else if (route.auth == AUTH) {
						r.me();
					}
					return map("result_code", OK, "result_msg", "OK", "value", route.fn.apply(r));
				}
			}
			throw new Fail(UNKNOWN, "no such path: " + method + " " + path, null);
		} catch (Fail f) {
			return map("result_code", f.code, "result_msg", f.getMessage(), "value", null, "error_params", f.params,
					"error_message", f.getMessage());
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			String host = or(ex.getRequestHeaders().getFirst("Host"), "localhost:" + port());
			boolean captcha = "GET".equals(ex.getRequestMethod()) && "/accounts/captcha".equals(path);
			byte[] file = captcha ? captchaImage(form(ex.getRequestURI().getRawQuery()).get("email"))
					: "GET".equals(ex.getRequestMethod()) ? files.get(path) : null;
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] bytes = file;
			if (file == null) {
				Req r = new Req(form(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), host);
				String type = or(ex.getRequestHeaders().getFirst("Content-Type"), "");
				if (type.startsWith("multipart/form-data")) {
					r.multipart(body, type);
				} else {
					r.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				String page = page(r, path);
				bytes = (page != null ? page : json(answer(r, ex.getRequestMethod(), path))).getBytes(StandardCharsets.UTF_8);
				file = page != null ? bytes : null;
			}
			ex.getResponseHeaders().set("Content-Type", file != null
					? or(URLConnection.guessContentTypeFromName(path), captcha ? "image/png" : "text/html; charset=utf-8")
					: "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** A request: its params (path variables included) and headers. */
	private final class Req {
		final Map<String, String> p;
		final Headers h;
		final String host;
		byte[] file;
		String fileName;

		Req(Map<String, String> p, Headers h, String host) {
			this.p = p;
			this.h = h;
			this.host = host;
		}

		String p(String key) {
			String value = p.get(key);
			return value == null || value.isEmpty() ? null : value;
		}

		String need(String key) {
			if (p(key) == null) {
				throw new Fail(CONDITION, "missing parameter " + key, map("param", key));
			}
			return p(key);
		}

		long num(String key) {
			if (!need(key).matches("-?\\d+")) {
				throw new Fail(CONDITION, "not a number: " + key, map("param", key));
			}
			return Long.parseLong(p(key));
		}

		String app() {
			return or(p("app_id"), h.getFirst("app_id"));
		}

		String token() {
			return or(h.getFirst("access_token"), p("access_token"));
		}

		/** The member of the access token. */
		Map<String, Object> me() {
			Map<String, Object> m = members.get(tokens.get(token()));
			if (m == null) {
				throw new Fail(TOKEN, "unknown or expired access token", null);
			}
			return m;
		}

		void multipart(byte[] body, String type) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head), content = part.substring(head + 4);
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				String name = attr(headers, "name"), filename = attr(headers, "filename");
				if (filename != null) {
					fileName = filename;
					file = content.getBytes(StandardCharsets.ISO_8859_1);
				} else if (name != null) {
					p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static String attr(String headers, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static final class Fail extends RuntimeException {
		final String code;
		final Map<String, Object> params;

		Fail(String code, String message, Map<String, Object> params) {
			super(message);
			this.code = code;
			this.params = params;
		}
	}

	// ---- small helpers and JSON

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : keys) {
			if (m != null && m.containsKey(key)) {
				out.put(key, m.get(key));
			}
		}
		return out;
	}

	private static <T> T or(T value, T otherwise) {
		return value != null ? value : otherwise;
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	static String json(Object value) {
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	private static void write(StringBuilder b, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			b.append(value);
		} else if (value instanceof Map<?, ?> m) {
			String sep = "";
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				write(b.append(sep), String.valueOf(e.getKey()));
				write(b.append(':'), e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (value instanceof Collection<?> c) {
			String sep = "";
			b.append('[');
			for (Object v : c) {
				write(b.append(sep), v);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char ch : value.toString().toCharArray()) {
				b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : ch);
			}
			b.append('"');
		}
	}

	/** Parses JSON text into maps, lists, strings, longs, doubles, booleans; null when it is not JSON. */
	static Object parse(String text) {
		if (text == null || !(text.startsWith("{") || text.startsWith("["))) {
			return null;
		}
		try {
			int[] at = {0};
			Object value = value(text, at);
			return skip(text, at) == text.length() ? value : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
		return at[0];
	}

	private static Object value(String s, int[] at) {
		char c = s.charAt(skip(s, at));
		if (c == '{' || c == '[') {
			boolean object = c == '{';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			at[0]++;
			while (s.charAt(skip(s, at)) != (object ? '}' : ']')) {
				if (object) {
					String key = (String) value(s, at);
					if (s.charAt(skip(s, at)) != ':') {
						throw new IllegalArgumentException("':' expected");
					}
					at[0]++;
					m.put(key, value(s, at));
				} else {
					l.add(value(s, at));
				}
				if (s.charAt(skip(s, at)) == ',') {
					at[0]++;
				}
			}
			at[0]++;
			return object ? m : l;
		} else if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char ch = s.charAt(at[0]);
				if (ch == '\\') {
					ch = s.charAt(++at[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
						at[0] += 4;
					} else {
						ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
					}
				}
				b.append(ch);
			}
			at[0]++;
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String word = s.substring(start, at[0]);
		return switch (word) {
			case "true" -> true;
			case "false" -> false;
			case "null" -> null;
			default -> word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
		};
	}
}
