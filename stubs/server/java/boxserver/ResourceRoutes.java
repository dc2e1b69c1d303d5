package boxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;

/**
 * The resource tab: tabs, articles, videos, likes and plays. Articles are paged by page, offset
 * (the page size) and lastId; videos by the page in the query of their nextPageUrl. Likes (one
 * per token) and plays are kept in the "resource" data. A video page lists the video's stream.
 */
public class ResourceRoutes {

    static void register(BoxServer server) {
        JsonObject data = server.data("resource");
        server.route("/box/material/get_tab_new", call -> {
            JsonObject tabs = new JsonObject();
            tabs.add("materialTab", data.get("tabs"));
            return BoxServer.ok(tabs);
        });
        server.route("/box/article/get_list", call -> {
            JsonArray articles = data.getAsJsonArray("articles");
            int page = call.integer("page", 0);
            int size = call.integer("offset", 10);
            int start = page * size;
            for (int i = 0; page > 0 && i < articles.size(); i++) {
                if (articles.get(i).getAsJsonObject().get("contentId").getAsString().equals(call.string("lastId"))) {
                    start = i + 1;
                }
            }
            JsonArray infos = new JsonArray();
            for (int i = start; i < Math.min(start + size, articles.size()); i++) {
                JsonObject info = articles.get(i).getAsJsonObject().deepCopy();
                info.addProperty("contentDetailUrl", server.baseUrl() + "/box/article/page/" + info.get("contentId").getAsString());
                infos.add(info);
            }
            JsonObject reply = new JsonObject();
            reply.add("contentInfos", infos);
            return BoxServer.ok(reply);
        });
        server.route("/box/article/page/", call -> {
            JsonObject article = find(data.getAsJsonArray("articles"), "contentId", last(call.path));
            return article == null ? null : article.get("contentTitle").getAsString();
        });
        server.route("/box/video/get_list", call -> {
            JsonArray videos = data.getAsJsonArray("videos");
            int size = data.get("videoPageSize").getAsInt();
            int page = call.query != null && call.query.startsWith("page=") ? Integer.parseInt(call.query.substring(5)) : 1;
            JsonArray list = new JsonArray();
            synchronized (data) {
                for (int i = (page - 1) * size; i < Math.min(page * size, videos.size()); i++) {
                    JsonObject video = videos.get(i).getAsJsonObject();
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"videoId", "videoTitle", "videoImage", "videoUrl", "playCount", "likeCount"}) {
                        if (video.has(key)) {
                            item.addProperty(key, video.get(key).getAsString());
                        }
                    }
                    item.addProperty("like", !call.token.isEmpty() && likers(video).contains(new JsonPrimitive(call.token)));
                    list.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("nextPageUrl", page * size < videos.size() ? "/box/video/get_list?page=" + (page + 1) : "");
            reply.add("videoList", list);
            return BoxServer.ok(reply);
        });
        server.route("/box/video/like", call -> {
            if (call.token.isEmpty()) {
                return BoxServer.reply(AppRoutes.TOKEN_INVALID, "not logged in", null);
            }
            synchronized (data) {
                JsonObject video = find(data.getAsJsonArray("videos"), "videoId", call.string("videoId"));
                if (video == null) {
                    return BoxServer.reply(1, "no such video", null);
                }
                if (!likers(video).contains(new JsonPrimitive(call.token))) {
                    likers(video).add(call.token);
                    video.addProperty("likeCount", video.get("likeCount").getAsInt() + 1);
                }
                return BoxServer.ok(video.get("likeCount"));
            }
        });
        server.route("/box/video/play", call -> {
            synchronized (data) {
                JsonObject video = find(data.getAsJsonArray("videos"), "videoId", call.string("videoId"));
                if (video == null) {
                    return BoxServer.reply(1, "no such video", null);
                }
                video.addProperty("playCount", video.get("playCount").getAsInt() + 1);
                return BoxServer.ok(video.get("playCount"));
            }
        });
        server.route("/box/video/page/", call -> {
            if (find(data.getAsJsonArray("videos"), "videoId", last(call.path)) == null) {
                return null;
            }
            JsonObject stream = new JsonObject();
            stream.addProperty("name", "");
            JsonArray tags = new JsonArray();
            tags.add(server.baseUrl() + "/box/video/file/" + last(call.path) + ".wav");
            stream.add("tags", tags);
            JsonArray page = new JsonArray();
            page.add(stream);
            return page;
        });
        server.route("/box/video/file/", call -> tone(Integer.parseInt(last(call.path).replace(".wav", ""))));
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray likers(JsonObject video) {
        if (!video.has("likedBy")) {
            video.add("likedBy", new JsonArray());
        }
        return video.getAsJsonArray("likedBy");
    }

    /** A two-second tone (8 kHz, 8-bit mono WAV) whose pitch follows the video id. */
    private static byte[] tone(int videoId) {
        int rate = 8000;
        int samples = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        writeAscii(out, "data");
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * (300 + 40 * videoId) * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
