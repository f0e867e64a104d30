// Stand-in for the app's backend (which cannot be had): its catalogue, read from the seed data file
// (resources/stubserver/seed.json) at start. Suits, series, particles, voice packs, recharge packages,
// notices, official activities and settings, shown in the field names of the app's model classes.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    private static final Gson GSON = new Gson();
    final JsonObject seed;
    final Map<String, JsonObject> suits = new LinkedHashMap<>();
    final Map<String, JsonObject> particles = new LinkedHashMap<>();
    final Map<String, JsonObject> sounds = new LinkedHashMap<>();
    final Map<String, JsonObject> recharge = new LinkedHashMap<>();
    final Map<Integer, JsonObject> notices = new LinkedHashMap<>();
    final Map<Integer, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, Integer> coupons = new LinkedHashMap<>();
    final long newSince;
    private final String base;

    Catalog(String base, ResPacks packs) {
        this.base = base;
        try (InputStream in = Catalog.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        newSince = seed.get("newSince").getAsLong();
        for (JsonObject s : objects("suits")) {
            String path = "/res/model/" + id(s) + ".zip";
            JsonArray motions = s.has("motions") ? s.getAsJsonArray("motions") : seed.getAsJsonArray("motions");
            JsonArray poses = s.has("poses") ? s.getAsJsonArray("poses") : seed.getAsJsonArray("poses");
            file(s, path, packs.buildModel(path, s, motions, poses));
            suits.put(id(s), s);
        }
        for (JsonObject p : objects("particles")) {
            String path = "/res/particle/" + id(p) + ".zip";
            file(p, path, packs.buildParticle(path, p));
            particles.put(id(p), p);
        }
        for (JsonObject s : objects("soundPacks")) {
            String path = "/res/sound/" + id(s) + ".zip";
            file(s, path, packs.buildSound(path, s));
            packs.put("/res/sound/" + id(s) + "/desc.wav", ResPacks.wav(2000));
            sounds.put(id(s), s);
        }
        for (JsonObject r : objects("recharge")) recharge.put(r.get("code").getAsString(), r);
        for (JsonObject n : objects("notices")) notices.put(n.get("id").getAsInt(), n);
        for (JsonObject a : objects("activities")) activities.put(a.get("id").getAsInt(), a);
        for (JsonObject c : objects("coupons")) coupons.put(c.get("code").getAsString(), c.get("coin").getAsInt());
    }

    List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static String id(JsonObject o) {
        return o.get("id").getAsString();
    }

    private void file(JsonObject o, String path, String md5) {
        o.addProperty("_url", base + path);
        o.addProperty("_md5", md5);
    }

    String img(String name) {
        return base + "/res/img/" + name + ".png";
    }

    /** Suits of a series ("" or null: all); type 1 sorts by star level, high first, or low first when reversed. */
    List<JsonObject> suits(String series, boolean hotOnly, int type, int reversed) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : suits.values()) {
            if (series != null && !series.isEmpty() && !series.equals(s.get("seriesId").getAsString())) continue;
            if (hotOnly && !(s.has("hot") && s.get("hot").getAsBoolean())) continue;
            out.add(s);
        }
        if (type == 1) {
            Comparator<JsonObject> byStar = Comparator.comparingInt(s -> s.get("starLevel").getAsInt());
            Collections.sort(out, reversed == 1 ? byStar : byStar.reversed());
        }
        return out;
    }

    /** LUserAvatarModel */
    JsonObject suit(JsonObject s) {
        return put(pick(s, "id", "seriesId", "name", "artist", "modeler", "desc", "starLevel", "unlockType", "price", "createTime"),
                "url", s.get("_url"), "md5", s.get("_md5"), "thumbUrl", img("suit_" + id(s)), "status", 1, "lastUpdateTime", s.get("createTime"));
    }

    /** LParticleBean */
    JsonObject particle(JsonObject p) {
        return put(pick(p, "id", "name", "desc", "unlockType", "price", "createTime"),
                "url", p.get("_url"), "md5", p.get("_md5"), "thumbUrl", img("particle_" + id(p)), "status", 1, "lastUpdateTime", p.get("createTime"));
    }

    /** LSoundDetailBean (times as text) or LSoundListBean (times as numbers, with text and type). */
    JsonObject sound(JsonObject s, boolean listItem) {
        JsonObject o = put(pick(s, "id", "modelId", "desc"), "iconUrl", img("sound_" + id(s)),
                "descSoundUrl", base + "/res/sound/" + id(s) + "/desc.wav", "descSoundDuration", 2000,
                "url", s.get("_url"), "md5", s.get("_md5"), "status", 1);
        if (listItem) {
            return put(o, "text", s.get("text"), "type", s.get("type"), "descSoundCurrDuration", 0, "playStatus", 0,
                    "createTime", s.get("createTime"), "lastUpdateTime", s.get("createTime"));
        }
        String time = s.get("createTime").getAsString();
        return put(o, "localUrl", "", "createTime", time, "lastUpdateTime", time);
    }

    /** LRechargeBean; isFirstGiving is 1 while the user has not yet paid for this package. */
    JsonObject rechargeBean(JsonObject r, boolean first) {
        String cover = img("recharge_" + r.get("id").getAsString());
        JsonObject extra = put(pick(r, "id", "code", "name"), "coin", r.get("yycredit"), "type", 1, "apple_product_id", "",
                "cover", cover, "icon", cover);
        return put(pick(r, "id", "code", "name", "intro", "originalPrice", "discountPrice", "shopId", "sort", "tag"),
                "count", 1, "cover", cover, "currency", 1, "isReal", 0, "isFirstGiving", first ? 1 : 0,
                "extraRaw", raw(r.get("yycredit").getAsInt(), r.get("firstGiving").getAsInt()), "extra", extra,
                "extraID", r.get("id").getAsString(), "outcode", r.get("code"), "status", 1, "createTime", newSince, "updateTime", newSince);
    }

    /** ExtraRaw */
    static JsonObject raw(int yycredit, int firstGiving) {
        return put(new JsonObject(), "yycredit", yycredit, "firstGiving", firstGiving);
    }

    /** NoticeBean (full) or NoticeDetails / LastNotice (full = false). */
    JsonObject notice(JsonObject n, boolean read, boolean full) {
        JsonObject o = put(pick(n, "id", "title", "content", "url", "createTime"), "isRead", read ? 1 : 0);
        String id = n.get("id").getAsString();
        return full ? put(o, "subtitle", n.get("subtitle"), "bgUrl", img("notice_bg_" + id), "cover", img("notice_" + id)) : o;
    }

    /** OfficialActionBean */
    JsonObject activity(JsonObject a, int status) {
        return put(pick(a, "id", "type", "title", "content", "afterContent", "note", "reward", "adTimes", "valid", "isNew", "url"),
                "bgPic", img("activity_" + a.get("id").getAsString()), "status", status);
    }

    /** Adds key, value pairs to o (values: JsonElement, String, Number, Boolean or null) and returns it. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }
}
