// Stand-in for the app's backend (which cannot be had): the resource files it serves under /res/...
// Built at start from the seed data: model zips (AvatarConfig.json), particle zips (ParticleConfig.json,
// touch.json, images/) and sound-pack zips (SoundConfig.json and its audio), with placeholder images
// and silent audio written here, so the md5 in the JSON matches the served bytes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ResPacks {
    /** A fixed entry time keeps each zip, and so its md5, the same from run to run. */
    private static final long ENTRY_TIME = 1577836800000L;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The bytes served at path (e.g. /res/model/m101.zip); images under /res/img/ are drawn on demand. */
    byte[] get(String path) {
        byte[] b = files.get(path);
        if (b == null && path.startsWith("/res/img/") && path.endsWith(".png")) {
            b = png(16, 16, path.hashCode() & 0xffffff);
        }
        return b;
    }

    String put(String path, byte[] bytes) {
        files.put(path, bytes);
        return md5(bytes);
    }

    /** Model zip: AvatarConfig.json (read as LEngineResource), its background and the motion/pose files it names. */
    String buildModel(String path, JsonObject suit, JsonArray motions, JsonArray poses) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonObject cfg = new JsonObject();
        cfg.addProperty("version", "1");
        cfg.addProperty("name", suit.get("name").getAsString());
        cfg.addProperty("avatarId", suit.get("id").getAsString());
        cfg.addProperty("sex", suit.has("sex") ? suit.get("sex").getAsInt() : 0);
        cfg.addProperty("modelMocScale", 3.3f);
        cfg.addProperty("modelMatScale", 3.45f);
        JsonObject physics = new JsonObject();
        physics.addProperty("physicsId", suit.get("id").getAsString() + "_physics");
        cfg.add("physics", physics);
        cfg.add("touchAreas", strings("head", "body"));
        cfg.addProperty("background", "background.png");
        entries.put("background.png", png(16, 16, suit.get("id").getAsString().hashCode() & 0xffffff));
        JsonArray types = new JsonArray();
        JsonArray components = new JsonArray();
        for (String type : new String[]{"hair", "cloth"}) {
            types.add(type);
            JsonObject c = new JsonObject();
            c.addProperty("type", type);
            c.addProperty("componentId", suit.get("id").getAsString() + "_" + type);
            components.add(c);
        }
        cfg.add("componentTypes", types);
        cfg.add("components", components);
        cfg.add("motions", files(entries, motions, "motionId", "motions/",
                "{\"Version\":3,\"Meta\":{\"Duration\":1.0,\"Loop\":false},\"Curves\":[]}"));
        cfg.add("poses", files(entries, poses, "poseId", "poses/",
                "{\"Type\":\"Live2D Expression\",\"Parameters\":[]}"));
        entries.put("AvatarConfig.json", cfg.toString().getBytes(StandardCharsets.UTF_8));
        return put(path, zip(entries));
    }

    /** Particle zip: ParticleConfig.json (for the engine), touch.json (a Lottie animation) and images/img_0.png. */
    String buildParticle(String path, JsonObject particle) {
        int color = Integer.parseInt(particle.get("color").getAsString().replace("#", ""), 16);
        JsonObject cfg = new JsonObject();
        cfg.addProperty("id", particle.get("id").getAsString());
        cfg.addProperty("name", particle.get("name").getAsString());
        cfg.addProperty("color", particle.get("color").getAsString());
        cfg.addProperty("count", 12);
        cfg.addProperty("lifeMs", 800);
        cfg.addProperty("animation", "touch.json");
        cfg.addProperty("images", "images/");
        String lottie = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":64,\"h\":64,\"nm\":\"touch\",\"ddd\":0,"
                + "\"assets\":[{\"id\":\"image_0\",\"w\":16,\"h\":16,\"u\":\"images/\",\"p\":\"img_0.png\",\"e\":0}],"
                + "\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":2,\"nm\":\"img_0.png\",\"refId\":\"image_0\",\"sr\":1,"
                + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[32,32,0]},"
                + "\"a\":{\"a\":0,\"k\":[8,8,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},"
                + "\"ao\":0,\"ip\":0,\"op\":30,\"st\":0,\"bm\":0}]}";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("ParticleConfig.json", cfg.toString().getBytes(StandardCharsets.UTF_8));
        entries.put("touch.json", lottie.getBytes(StandardCharsets.UTF_8));
        entries.put("images/img_0.png", png(16, 16, color));
        return put(path, zip(entries));
    }

    /** Sound-pack zip: SoundConfig.json (read as LSoundBean) with one silent clip per line, named by its url. */
    String buildSound(String path, JsonObject pack) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonObject cfg = new JsonObject();
        cfg.addProperty("name", pack.get("desc").getAsString());
        cfg.addProperty("id", pack.get("id").getAsString());
        cfg.addProperty("md5", "");
        cfg.addProperty("version", 1);
        JsonArray list = new JsonArray();
        int i = 0;
        for (com.google.gson.JsonElement e : pack.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            String file = String.format("audio/line_%02d.wav", ++i);
            JsonObject sound = new JsonObject();
            sound.addProperty("talk", line.get("talk").getAsString());
            sound.addProperty("title", line.get("title").getAsString());
            sound.addProperty("url", file);
            sound.addProperty("isSelected", false);
            sound.addProperty("startTime", line.get("startTime").getAsString());
            sound.addProperty("endTime", line.get("endTime").getAsString());
            sound.addProperty("isPlayEnd", false);
            list.add(sound);
            entries.put(file, wav(500));
        }
        cfg.add("sound_list", list);
        entries.put("SoundConfig.json", cfg.toString().getBytes(StandardCharsets.UTF_8));
        return put(path, zip(entries));
    }

    private static JsonArray files(Map<String, byte[]> entries, JsonArray seed, String idKey, String dir, String body) {
        JsonArray out = new JsonArray();
        for (com.google.gson.JsonElement e : seed) {
            JsonObject item = e.getAsJsonObject();
            String file = dir + item.get("file").getAsString();
            entries.put(file, body.getBytes(StandardCharsets.UTF_8));
            JsonObject o = new JsonObject();
            o.addProperty(idKey, file);
            o.addProperty("type", item.get("type").getAsString());
            out.add(o);
        }
        return out;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(ENTRY_TIME);
                zos.putNextEntry(entry);
                zos.write(e.getValue());
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    /** A silent 8 kHz, 8-bit mono WAV of the given length. */
    static byte[] wav(int millis) {
        int n = 8 * millis;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 8000, 4); le(out, 8000, 4); le(out, 1, 2); le(out, 8, 2);
        for (char c : "data".toCharArray()) out.write(c);
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(0x80);
        return out.toByteArray();
    }

    /** A solid w x h RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89); out.write('P'); out.write('N'); out.write('G');
        out.write('\r'); out.write('\n'); out.write(0x1a); out.write('\n');
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be(ihdr, w); be(ihdr, h);
        ihdr.write(8); ihdr.write(2); ihdr.write(0); ihdr.write(0); ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        be(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        be(out, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16 & 0xff); out.write(v >>> 8 & 0xff); out.write(v & 0xff);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >>> (8 * i) & 0xff);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
