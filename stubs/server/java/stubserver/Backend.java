// Stand-in for the app's backend (which cannot be had): what each endpoint does, on the server's own
// state. Users from phone (SMS code) or OAuth login, tokens read from the Authorization header, avatar
// configs per user, coins that unlocks spend, orders that stay unpaid until markPaid (a billing stand-in),
// invite and coupon codes, notice read state, official activities, WeChat OAuth codes, log uploads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.Catalog.obj;

final class Backend {
    static final long TOKEN_SECONDS = 7 * 24 * 3600;
    static final long SMS_MILLIS = 5 * 60 * 1000;

    /** A refusal: statusCode and resultMsg of the BaseResponse (HTTP 401 for a missing or stale token). */
    static final class ApiError extends RuntimeException {
        final int http, code;

        ApiError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    /** One request: query, JSON body and the Authorization header. */
    interface Req {
        String q(String name);

        JsonObject body();

        String header(String name);
    }

    static final class User {
        final String uid;
        String phone, name, portrait, identityCode, inviteCode, modelId, soundId, particleId;
        int coins, freeUnlocks;
        boolean acceptedInvite;
        long seenModels, seenSounds;
        final Set<String> suits = new HashSet<>(), particles = new HashSet<>(), luckyGifts = new HashSet<>(), paidCodes = new HashSet<>();
        final Set<Integer> readNotices = new HashSet<>();
        final Map<Integer, String> claimed = new HashMap<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Session {
        final String uid;
        final long expires;
        boolean kicked;

        Session(String uid, long expires) {
            this.uid = uid;
            this.expires = expires;
        }
    }

    static final class Order {
        String tradeNo, uid, shopId;
        int status = 1, amount, payPlatform, yycredit, firstGiving;
        long createTime, updateTime;
        final List<String> codes = new ArrayList<>();
    }

    private final Catalog cat;
    private final String base;
    private final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSent = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    private final Map<String, String> wxCodes = new HashMap<>(), wxTokens = new HashMap<>(), wxNames = new HashMap<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final List<JsonObject> clientReports = new ArrayList<>();

    Backend(Catalog cat, String base) {
        this.cat = cat;
        this.base = base;
    }

    /** The content of the answer to method + path, or an ApiError. */
    JsonElement handle(String method, String path, Req r) {
        boolean get = "GET".equals(method);
        String[] p = path.split("/");
        switch (method + " " + path) {
            case "GET /user/common/clientConfig": return cat.seed.get("appConfig");
            case "GET /misc/v1/appVersion": return appVersion();
            case "GET /user/common/send/sms": return sendSms(r.q("phone"));
            case "POST /user/device/upload": return deviceUpload(r);
            case "POST /user/common/clientReport": clientReports.add(r.body()); return null;
            case "GET /user/notice/list": return notices(r);
            case "GET /user/notice/getUnreadTotal": return unread(optUser(r));
            case "GET /user/news/hint": return newsHint(optUser(r));
            case "GET /user/activity/index": return activities(optUser(r));
            case "GET /appres/avatar/sound/list": return soundList(optUser(r));
            case "GET /appres/avatar/sound/typeList": return wrapList(cat.seed.get("voiceTypes"));
            case "GET /appres/avatar/model/series/list": return wrapList(cat.seed.get("series"));
            case "GET /appres/avatar/model/hotList": return suitSet(optUser(r), cat.suits(null, true, qi(r, "type", 0), qi(r, "reversed", 0)), 1, 0);
            case "GET /appres/avatar/model/list": return suitList(r);
            case "GET /appres/avatar/particle/list": return particleList(r);
            case "GET /user/avatar/config": return avatarConfig(r);
            case "POST /user/avatar/update": return avatarUpdate(user(r), r.body());
            case "GET /shop/goods/list": return goods(r);
            case "GET /shop/balance/info": return balance(user(r));
            case "POST /shop/balance/buy": return buy(user(r), r.body());
            case "GET /shop/order/info": return orderDetail(order(user(r), r.q("tradeNo")));
            case "GET /shop/order/list": return orderList(r);
            case "POST /shop/buyResult": return buyResult(user(r), r.body());
            case "POST /shop/userGoods/unlockSuit": return unlockSuit(user(r), r.body());
            case "POST /shop/userGoods/unlockParticle": return unlockParticle(user(r), r.body());
            case "POST /user/login/phone": return loginByPhone(r.body());
            case "POST /user/login/oauth": return oauthLogin(r.body());
            case "POST /user/logout": user(r); sessions.remove(token(r)); return null;
            case "POST /user/token/refresh": return tokenResult(user(r));
            case "GET /user/invite/myCode": return myInviteCode(user(r));
            case "POST /user/invite/accept": return acceptInvite(user(r), str(r.body(), "inviteCode"));
            case "POST /user/coupon/use": return useCoupon(user(r), str(r.body(), "rewardCode"));
            case "GET /misc/upload/token": return uploadToken();
            case "GET /sns/oauth2/access_token": return wxAccessToken(r);
            case "GET /sns/userinfo": return wxUserInfo(r);
            default: break;
        }
        if (p.length == 5 && path.startsWith("/user/notice/get/")) return noticeDetail(optUser(r), parseInt(p[4]));
        if (p.length == 4 && path.startsWith("/user/activity/")) {
            return get ? activity(optUser(r), parseInt(p[3])) : claimActivity(user(r), parseInt(p[3]), r.body());
        }
        if (get && p.length == 5 && path.startsWith("/appres/avatar/sound/")) {
            return obj("soundPacket", cat.sound(find(cat.sounds, p[4], "语音包不存在"), false));
        }
        if (get && p.length == 5 && path.startsWith("/appres/avatar/model/")) {
            return config(find(cat.suits, p[4], "套装不存在"), null, null);
        }
        throw new ApiError(404, 10404, "no such endpoint: " + method + " " + path);
    }

    // ---- users and tokens ----

    User optUser(Req r) {
        String token = token(r);
        if (token == null) return null;
        Session s = sessions.get(token);
        if (s == null || s.expires < System.currentTimeMillis()) throw new ApiError(401, 10401, "登录已失效，请重新登录");
        if (s.kicked) throw new ApiError(200, 10402, "账号已在其他设备登录");
        return users.get(s.uid);
    }

    User user(Req r) {
        User u = optUser(r);
        if (u == null) throw new ApiError(401, 10401, "请先登录");
        return u;
    }

    private static String token(Req r) {
        String h = r.header("Authorization");
        if (h == null || h.trim().isEmpty()) return null;
        return h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim();
    }

    /**
     * The six-digit code is printed to stderr and kept for smsCode instead of being sent to the
     * phone as a text message.
     */
    private JsonElement sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw fail(10001, "手机号格式不正确");
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put(phone, code);
        smsSent.put(phone, System.currentTimeMillis());
        System.err.println("[stub-server] SMS code for " + phone + ": " + code);
        return null;
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private JsonElement loginByPhone(JsonObject b) {
        String phone = str(b, "phone"), code = str(b, "verifyCode");
        Long sent = smsSent.get(phone);
        if (code.isEmpty() || !code.equals(smsCodes.get(phone)) || sent + SMS_MILLIS < System.currentTimeMillis()) {
            throw fail(10003, "验证码错误或已过期");
        }
        smsCodes.remove(phone);
        User u = byLogin.get("phone:" + phone);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser("phone:" + phone, "用户" + phone.substring(7), null);
            u.phone = phone;
        }
        return login(u, isNew);
    }

    private JsonElement oauthLogin(JsonObject b) {
        String account = str(b, "oauthAccount");
        if (account.isEmpty()) throw fail(10001, "缺少第三方账号");
        String key = "oauth" + str(b, "oauthType") + ":" + account;
        User u = byLogin.get(key);
        boolean isNew = u == null;
        if (isNew) u = newUser(key, str(b, "nickname"), str(b, "portrait"));
        return login(u, isNew);
    }

    private User newUser(String loginKey, String name, String portrait) {
        User u = new User(String.valueOf(10001 + users.size()));
        u.name = name == null || name.isEmpty() ? "用户" + u.uid : name;
        u.portrait = portrait == null || portrait.isEmpty() ? cat.img("portrait_" + u.uid) : portrait;
        u.identityCode = hex(4);
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 5; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
            u.inviteCode = code.toString();
        } while (findByInvite(u.inviteCode) != null);
        JsonObject d = cat.seed.getAsJsonObject("defaultConfig");
        u.modelId = d.get("modelId").getAsString();
        u.soundId = d.get("soundPacketId").getAsString();
        u.particleId = d.get("particleId").getAsString();
        u.seenModels = u.seenSounds = cat.newSince;
        users.put(u.uid, u);
        byLogin.put(loginKey, u);
        return u;
    }

    /** LLoginResult. One device at a time: the user's earlier tokens now answer 10402. */
    private JsonElement login(User u, boolean isNew) {
        for (Session s : sessions.values()) if (s.uid.equals(u.uid)) s.kicked = true;
        return Catalog.put(tokenResult(u), "user", obj("uid", u.uid, "userName", u.name, "portrait", u.portrait,
                "identityCode", u.identityCode), "isNew", isNew ? 1 : 0);
    }

    /** LTokenResult: a new token for the user (expiresIn in seconds). */
    private JsonObject tokenResult(User u) {
        String token = hex(16);
        sessions.put(token, new Session(u.uid, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return obj("token", obj("expiresIn", TOKEN_SECONDS, "token", token));
    }

    private JsonElement myInviteCode(User u) {
        return obj("uid", u.uid, "inviteCode", u.inviteCode);
    }

    /** Each user may accept one code, not their own; both sides get one free activation (a suit of up to 3 stars). */
    private JsonElement acceptInvite(User u, String code) {
        User inviter = findByInvite(code.trim().toUpperCase());
        if (inviter == null) throw fail(10404, "邀请码不存在");
        if (inviter == u) throw fail(10604, "不能填写自己的邀请码");
        if (u.acceptedInvite) throw fail(10604, "你已经填写过邀请码了");
        u.acceptedInvite = true;
        u.freeUnlocks++;
        inviter.freeUnlocks++;
        return null;
    }

    private User findByInvite(String code) {
        for (User u : users.values()) if (u.inviteCode.equals(code)) return u;
        return null;
    }

    /** A seed coupon code works once in all; it adds its coins. */
    private JsonElement useCoupon(User u, String code) {
        Integer coin = cat.coupons.get(code.trim());
        if (coin == null) throw fail(10404, "兑换码不存在");
        if (!usedCoupons.add(code.trim())) throw fail(10604, "兑换码已被使用");
        u.coins += coin;
        return obj("coin", coin, "balance", u.coins);
    }

    // ---- catalogue, per user ----

    private boolean owns(User u, JsonObject item, Set<String> bought) {
        return item.get("unlockType").getAsInt() == 1 || (u != null && bought.contains(Catalog.id(item)));
    }

    private JsonElement suitList(Req r) {
        User u = optUser(r);
        int page = qi(r, "page", 1), size = qi(r, "pageSize", 20);
        if (u != null && page <= 1) u.seenModels = System.currentTimeMillis();
        return suitSet(u, cat.suits(r.q("series"), false, qi(r, "type", 0), qi(r, "reversed", 0)), page, size);
    }

    /** LDecoSuitSet: a page of suits and whether this user has each unlocked. */
    private JsonElement suitSet(User u, List<JsonObject> all, int page, int size) {
        JsonArray list = new JsonArray();
        JsonObject userMap = new JsonObject();
        for (JsonObject s : page(all, page, size)) {
            list.add(cat.suit(s));
            userMap.add(Catalog.id(s), lock(owns(u, s, u == null ? null : u.suits)));
        }
        return obj("total", all.size(), "list", list, "userMap", userMap);
    }

    /** LParticleResult */
    private JsonElement particleList(Req r) {
        User u = optUser(r);
        List<JsonObject> all = new ArrayList<>(cat.particles.values());
        JsonArray list = new JsonArray();
        JsonObject userMap = new JsonObject();
        for (JsonObject p : page(all, qi(r, "page", 1), qi(r, "pageSize", 10))) {
            list.add(cat.particle(p));
            userMap.add(Catalog.id(p), lock(owns(u, p, u == null ? null : u.particles)));
        }
        String current = u != null ? u.particleId : cat.seed.getAsJsonObject("defaultConfig").get("particleId").getAsString();
        return obj("total", all.size(), "currentId", current, "list", list, "userMap", userMap);
    }

    private static JsonObject lock(boolean unlocked) {
        return obj("isUnlocked", unlocked ? 1 : 0);
    }

    private JsonElement soundList(User u) {
        if (u != null) u.seenSounds = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject s : cat.sounds.values()) list.add(cat.sound(s, true));
        return wrapList(list);
    }

    /** DecoNewsNotice: suits, and voice packs of no suit, added since the user last opened those lists. */
    private JsonElement newsHint(User u) {
        int models = 0, sounds = 0;
        for (JsonObject s : cat.suits.values()) {
            if (s.get("createTime").getAsLong() > (u == null ? cat.newSince : u.seenModels)) models++;
        }
        for (JsonObject s : cat.sounds.values()) {
            if (s.get("modelId").getAsString().isEmpty()
                    && s.get("createTime").getAsLong() > (u == null ? cat.newSince : u.seenSounds)) sounds++;
        }
        return obj("newModelCount", models, "newCommonSoundPacketCount", sounds);
    }

    // ---- avatar config ----

    /** LUserAvatarConfig of ?userId, else of the logged-in user, else the default one. */
    private JsonElement avatarConfig(Req r) {
        String uid = r.q("userId");
        User u = uid != null && !uid.isEmpty() ? users.get(uid) : optUser(r);
        if (uid != null && !uid.isEmpty() && u == null) throw fail(10404, "用户不存在");
        JsonObject d = cat.seed.getAsJsonObject("defaultConfig");
        return config(cat.suits.get(u != null ? u.modelId : d.get("modelId").getAsString()),
                cat.sounds.get(u != null ? u.soundId : d.get("soundPacketId").getAsString()),
                cat.particles.get(u != null ? u.particleId : d.get("particleId").getAsString()));
    }

    private JsonObject config(JsonObject suit, JsonObject sound, JsonObject particle) {
        return obj("model", cat.suit(suit), "soundPacket", sound == null ? null : cat.sound(sound, false),
                "particle", particle == null ? null : cat.particle(particle));
    }

    /** Body {modelId} | {particleId} | {soundPacketId}; a suit or particle must be unlocked first. */
    private JsonElement avatarUpdate(User u, JsonObject b) {
        String model = str(b, "modelId"), particle = str(b, "particleId"), sound = str(b, "soundPacketId");
        if (model.isEmpty() && particle.isEmpty() && sound.isEmpty()) throw fail(10001, "缺少要更新的形象配置");
        if (!model.isEmpty() && !owns(u, find(cat.suits, model, "套装不存在"), u.suits)) throw fail(10604, "请先解锁该套装");
        if (!particle.isEmpty() && !owns(u, find(cat.particles, particle, "特效不存在"), u.particles)) throw fail(10604, "请先解锁该特效");
        if (!sound.isEmpty()) find(cat.sounds, sound, "语音包不存在");
        if (!model.isEmpty()) u.modelId = model;
        if (!particle.isEmpty()) u.particleId = particle;
        if (!sound.isEmpty()) u.soundId = sound;
        return obj("modifyTimestamp", System.currentTimeMillis());
    }

    // ---- unlocks and coins ----

    /**
     * Body LUnlockSuitAlbumRequest. origin 1: coins (suits of unlockType 2 or 4); 2: a free activation
     * (up to 3 stars); 4: the lucky gift another user (fromUid) got with a coin unlock, taken once.
     * Ads (3) give no reward here, so an ad unlock is refused.
     */
    private JsonElement unlockSuit(User u, JsonObject b) {
        JsonObject s = find(cat.suits, str(b, "suitId"), "套装不存在");
        String id = Catalog.id(s);
        if (owns(u, s, u.suits)) throw fail(10603, "你已经拥有该套装");
        int origin = b.has("origin") ? b.get("origin").getAsInt() : 1;
        boolean lucky = false;
        if (origin == 1) {
            spend(u, s);
            lucky = s.has("lucky") && s.get("lucky").getAsBoolean();
            if (lucky) u.luckyGifts.add(id);
        } else if (origin == 2) {
            if (s.get("starLevel").getAsInt() > 3) throw fail(10604, "只能免费激活三星及以下的套装");
            if (u.freeUnlocks <= 0) throw fail(10604, "没有可用的免费激活次数，邀请好友可获得");
            u.freeUnlocks--;
        } else if (origin == 4) {
            User from = users.get(str(b, "fromUid"));
            if (from == null || from == u || !from.luckyGifts.remove(id)) throw fail(10604, "礼物不存在或已被领取");
        } else {
            throw fail(10604, "广告奖励未到账，解锁失败");
        }
        u.suits.add(id);
        return obj("suitId", id, "suitName", s.get("name"), "url", s.get("_url"), "lucky", lucky, "balance", u.coins);
    }

    /** Body LUnlockParticleRequest; only origin 1 (coins) unlocks. */
    private JsonElement unlockParticle(User u, JsonObject b) {
        JsonObject p = find(cat.particles, str(b, "particleId"), "特效不存在");
        if (owns(u, p, u.particles)) throw fail(10603, "你已经拥有该特效");
        if ((b.has("origin") ? b.get("origin").getAsInt() : 1) != 1) throw fail(10604, "广告奖励未到账，解锁失败");
        spend(u, p);
        u.particles.add(Catalog.id(p));
        return obj("particleId", Catalog.id(p), "balance", u.coins);
    }

    private void spend(User u, JsonObject item) {
        int type = item.get("unlockType").getAsInt(), price = item.get("price").getAsInt();
        if (type != 2 && type != 4) throw fail(10604, "该物品不能用元气币解锁");
        if (u.coins < price) throw fail(10601, "元气币不足，还差" + (price - u.coins) + "个");
        u.coins -= price;
    }

    private JsonElement balance(User u) {
        return obj("amount", u.coins, "isFreeze", 0);
    }

    // ---- recharge and orders (a billing stand-in: nothing here pays an order) ----

    private JsonElement goods(Req r) {
        User u = optUser(r);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : cat.recharge.values()) {
            if (r.q("shopId") == null || r.q("shopId").equals(g.get("shopId").getAsString())) all.add(g);
        }
        all.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject g : page(all, qi(r, "page", 1), qi(r, "pageSize", 10))) {
            list.add(cat.rechargeBean(g, u == null || !u.paidCodes.contains(g.get("code").getAsString())));
        }
        return obj("total", all.size(), "list", list);
    }

    /** Body LOrderBody; makes an unpaid order and answers LRechargeOrder (the WeChat Pay request fields). */
    private JsonElement buy(User u, JsonObject b) {
        JsonArray items = b.has("buyList") && b.get("buyList").isJsonArray() ? b.getAsJsonArray("buyList") : new JsonArray();
        if (items.size() == 0) throw fail(10001, "没有要购买的商品");
        Order o = new Order();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = find(cat.recharge, str(item, "goodsId"), "商品不存在");
            int count = item.has("count") ? item.get("count").getAsInt() : 1;
            if (count < 1) throw fail(10001, "购买数量不正确");
            if (!item.has("price") || item.get("price").getAsLong() != g.get("originalPrice").getAsLong()) {
                throw fail(10001, "商品价格已变化，请刷新后重试");
            }
            String code = g.get("code").getAsString();
            o.amount += g.get("originalPrice").getAsInt() * count;
            o.yycredit += g.get("yycredit").getAsInt() * count;
            if (!u.paidCodes.contains(code) && !o.codes.contains(code)) o.firstGiving += g.get("firstGiving").getAsInt();
            o.codes.add(code);
            o.shopId = g.get("shopId").getAsString();
        }
        o.yycredit += o.firstGiving;
        o.tradeNo = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
        o.uid = u.uid;
        o.payPlatform = b.has("payPlatform") ? b.get("payPlatform").getAsInt() : 1;
        o.createTime = o.updateTime = System.currentTimeMillis();
        orders.put(o.tradeNo, o);
        String nonce = hex(8);
        // Apart from tradeNo and timestamp, these pay fields are fixed or made up. appid and
        // partnerid are constants. prepayid is "wx" plus the trade number, not an id that WeChat
        // Pay issues for a unified order. sign is the uppercase MD5 of the trade number plus the
        // nonce, whereas WeChat Pay signs all the request fields with the merchant key.
        return obj("tradeNo", o.tradeNo, "appid", "stub-wx-app", "partnerid", "stub-partner", "prepayid", "wx" + o.tradeNo,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(o.createTime / 1000),
                "sign", ResPacks.md5((o.tradeNo + nonce).getBytes()).toUpperCase());
    }

    /** Status 1 unpaid, 2 paid (markPaid only), 3 failed (the client reported a failed payment). */
    void markPaid(String tradeNo) {
        Order o = orders.get(tradeNo);
        if (o == null) throw new IllegalArgumentException("no such order: " + tradeNo);
        if (o.status != 1) throw new IllegalStateException("order " + tradeNo + " is not unpaid (status " + o.status + ")");
        User u = users.get(o.uid);
        o.status = 2;
        o.updateTime = System.currentTimeMillis();
        u.coins += o.yycredit;
        u.paidCodes.addAll(o.codes);
    }

    private Order order(User u, String tradeNo) {
        Order o = tradeNo == null ? null : orders.get(tradeNo);
        if (o == null || !o.uid.equals(u.uid)) throw fail(10404, "订单不存在");
        return o;
    }

    /** LOrderDetail (its fields hold those of LRechargeHistoryBean too). */
    private JsonObject orderDetail(Order o) {
        return obj("status", o.status, "payPlatform", o.payPlatform, "currency", 1, "orderAmount", o.amount,
                "resultRaw", Catalog.raw(o.yycredit, o.firstGiving).toString(), "createTime", o.createTime,
                "updateTime", o.updateTime, "shopId", o.shopId);
    }

    /** LRechargeHistoryResult: the user's orders, newest first; status -1 means any. */
    private JsonElement orderList(Req r) {
        User u = user(r);
        int status = qi(r, "status", -1);
        List<Order> all = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(u.uid) && (status == -1 || o.status == status)
                    && (r.q("shopId") == null || r.q("shopId").equals(o.shopId))) all.add(0, o);
        }
        JsonArray list = new JsonArray();
        for (Order o : page(all, qi(r, "page", 1), qi(r, "pageSize", 20))) list.add(orderDetail(o));
        return obj("total", all.size(), "list", list);
    }

    /** Body {tradeNo, payResult}: the client's word on a payment. A failure (not 0) closes an unpaid order; success proves nothing. */
    private JsonElement buyResult(User u, JsonObject b) {
        Order o = order(u, str(b, "tradeNo"));
        if (b.has("payResult") && b.get("payResult").getAsInt() != 0 && o.status == 1) {
            o.status = 3;
            o.updateTime = System.currentTimeMillis();
        }
        return obj("status", o.status);
    }

    // ---- notices and activities ----

    private List<JsonObject> noticesOf(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : cat.notices.values()) if (type == 0 || n.get("type").getAsInt() == type) out.add(n);
        out.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return out;
    }

    private boolean read(User u, JsonObject n) {
        return u != null && u.readNotices.contains(n.get("id").getAsInt());
    }

    /** LNotiResult; the notices listed to the logged-in user count as read once listed (each shows its state before). */
    private JsonElement notices(Req r) {
        User u = optUser(r);
        int page = qi(r, "page", 1), size = qi(r, "pageSize", 20);
        List<JsonObject> all = noticesOf(qi(r, "type", 0));
        JsonArray list = new JsonArray();
        for (JsonObject n : page(all, page, size)) {
            list.add(cat.notice(n, read(u, n), true));
            if (u != null) u.readNotices.add(n.get("id").getAsInt());
        }
        return obj("total", all.size(), "page", page, "pageSize", size, "list", list);
    }

    /** NoticeDetails; reading it marks it read for the logged-in user. */
    private JsonElement noticeDetail(User u, int id) {
        JsonObject n = cat.notices.get(id);
        if (n == null) throw fail(10404, "消息不存在");
        if (u != null) u.readNotices.add(id);
        return cat.notice(n, read(u, n), false);
    }

    /** NoticeUnread: unread counts (all, and system notices: type 2) and the newest of each. */
    private JsonElement unread(User u) {
        JsonObject o = new JsonObject();
        for (int type : new int[]{0, 2}) {
            int count = 0;
            List<JsonObject> list = noticesOf(type);
            for (JsonObject n : list) if (!read(u, n)) count++;
            o.addProperty(type == 0 ? "total" : "systemTotal", count);
            if (!list.isEmpty()) o.add(type == 0 ? "lastNotice" : "lastSystemNotice", cat.notice(list.get(0), read(u, list.get(0)), false));
        }
        return o;
    }

    private int status(User u, JsonObject a) {
        if (u == null || !u.claimed.containsKey(a.get("id").getAsInt())) return 0;
        boolean daily = a.has("daily") && a.get("daily").getAsBoolean();
        return !daily || today().equals(u.claimed.get(a.get("id").getAsInt())) ? 1 : 0;
    }

    private JsonElement activities(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject a : cat.activities.values()) if (a.get("valid").getAsInt() == 1) list.add(cat.activity(a, status(u, a)));
        return wrapList(list);
    }

    private JsonElement activity(User u, int id) {
        JsonObject a = cat.activities.get(id);
        if (a == null) throw fail(10404, "活动不存在");
        return cat.activity(a, status(u, a));
    }

    /** Body {type}: 0 the reward, 1 the reward times adTimes; once (a daily one: once a day). */
    private JsonElement claimActivity(User u, int id, JsonObject b) {
        JsonObject a = cat.activities.get(id);
        if (a == null) throw fail(10404, "活动不存在");
        if (a.get("valid").getAsInt() != 1) throw fail(10604, "活动已结束");
        if (status(u, a) == 1) throw fail(-10602, "你已经领取过礼物了");
        int reward = a.get("reward").getAsInt() * (b.has("type") && b.get("type").getAsInt() == 1 ? a.get("adTimes").getAsInt() : 1);
        u.coins += reward;
        u.claimed.put(id, today());
        return obj("reward", reward, "balance", u.coins);
    }

    // ---- misc ----

    /** LUpdateResponse */
    private JsonElement appVersion() {
        JsonObject v = cat.seed.getAsJsonObject("appVersion").deepCopy();
        v.addProperty("downloadUrl", base + "/res/apk/live2dlite-" + v.get("versionName").getAsString() + ".apk");
        return v;
    }

    void releaseVersion(int versionCode, String versionName) {
        JsonObject v = cat.seed.getAsJsonObject("appVersion");
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
    }

    private JsonElement deviceUpload(Req r) {
        JsonObject b = r.body();
        if (str(b, "deviceUuid").isEmpty()) throw fail(10001, "缺少设备标识");
        User u = optUser(r);
        if (u != null) b.addProperty("uid", u.uid);
        devices.put(str(b, "deviceUuid"), b);
        return null;
    }

    /** LAliyunToken: a security token (valid 1 h) that PUT/POST /upload/{key} takes in x-oss-security-token. */
    private JsonElement uploadToken() {
        // Aliyun STS issues a fresh temporary AccessKey pair with each security token. Here the
        // key id and secret answered below are constants, and the bucket domain and endpoint point
        // at this server's /upload path.
        String token = hex(16);
        long expires = System.currentTimeMillis() + 3600 * 1000;
        uploadTokens.put(token, expires);
        return obj("accessKeyId", "stub-access-key", "accessKeySecret", "stub-access-secret", "securityToken", token,
                "expiration", iso(expires), "bucketName", "stub-bucket", "bucketDomain", base + "/upload/",
                "endPoint", base + "/upload", "serverTime", iso(System.currentTimeMillis()));
    }

    /**
     * OSS accepts an upload only when the request is signed with the temporary secret. Here only
     * the security token is checked (known and not yet expired), along with a non-empty key. Every
     * key goes into one flat map whatever bucket is named.
     */
    boolean storeUpload(String securityToken, String key, byte[] bytes) {
        Long expires = securityToken == null ? null : uploadTokens.get(securityToken);
        if (expires == null || expires < System.currentTimeMillis() || key.isEmpty()) return false;
        uploads.put(key, bytes);
        return true;
    }

    /** A WeChat authorization code for a new or known WeChat user (what the WeChat app would hand over). */
    String wxAuthCode(String nickname) {
        String openid = null;
        for (Map.Entry<String, String> e : wxNames.entrySet()) if (e.getValue().equals(nickname)) openid = e.getKey();
        if (openid == null) {
            openid = "wxo" + hex(8);
            wxNames.put(openid, nickname);
        }
        String code = hex(8);
        wxCodes.put(code, openid);
        return code;
    }

    private JsonElement wxAccessToken(Req r) {
        // Only code and grant_type are read. WeChat's endpoint also requires appid and secret and
        // checks them against the app the code was issued to; this stub ignores both. As in
        // WeChat, a code works once, because it is removed from wxCodes here.
        String openid = r.q("code") == null ? null : wxCodes.remove(r.q("code"));
        if (!"authorization_code".equals(r.q("grant_type")) || openid == null) throw fail(40029, "invalid code");
        String token = hex(16);
        // The token is stored with no expiry, so it stays valid while the server runs, although
        // expires_in says 7200 seconds; WeChat's access tokens lapse after that time. The
        // refresh_token answered below is stored nowhere, so nothing here can exchange it for a
        // new access token, as WeChat allows.
        wxTokens.put(token, openid);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", hex(16), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", "u" + openid);
    }

    private JsonElement wxUserInfo(Req r) {
        String openid = r.q("access_token") == null ? null : wxTokens.get(r.q("access_token"));
        // Only access_token and its openid are checked. A lang parameter, which WeChat uses to
        // choose the language of the place names, is ignored.
        if (openid == null || !openid.equals(r.q("openid"))) throw fail(40001, "invalid credential, access_token is invalid");
        // Besides openid and nickname, the profile is fixed: sex 0 (unknown in WeChat's scheme),
        // empty province and city, and no privileges, where WeChat reports the user's own values.
        // The picture URL is made from the openid by the catalogue rather than being the user's
        // WeChat head image.
        return obj("openid", openid, "nickname", wxNames.get(openid), "sex", 0, "province", "", "city", "", "country", "CN",
                "headimgurl", cat.img("wx_" + openid), "privilege", new JsonArray(), "unionid", "u" + openid);
    }

    // ---- helpers ----

    static ApiError fail(int code, String msg) {
        return new ApiError(200, code, msg);
    }

    private static <T> T find(Map<String, T> map, String id, String msg) {
        T t = id == null ? null : map.get(id);
        if (t == null) throw fail(10404, msg);
        return t;
    }

    private static JsonObject wrapList(JsonElement list) {
        return obj("list", list);
    }

    /** Page numbers start at 1; a page size of 0 or less means all. */
    static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) return all;
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int qi(Req r, String name, int def) {
        String v = r.q(name);
        return v == null || v.isEmpty() ? def : parseInt(v);
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw fail(10001, "参数不是数字: " + v);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
