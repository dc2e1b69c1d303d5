package boxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The account tab's paths: sign-in (an account per QQ openid, with a token the token check
 * accepts) and contributions (kept, answered with what was stored).
 */
public class AccountRoutes {

    static void register(BoxServer server) {
        JsonObject account = server.data("account");
        server.route("/box/account/login", call -> {
            String openId = call.string("openid");
            if (openId == null || openId.isEmpty()) {
                return BoxServer.reply(1, "openid missing", null);
            }
            JsonObject users = account.getAsJsonObject("users");
            if (!users.has(openId)) {
                JsonObject user = new JsonObject();
                user.addProperty("userName", account.get("namePrefix").getAsString()
                        + openId.substring(Math.max(0, openId.length() - 4)));
                user.addProperty("score", account.get("newUserScore").getAsInt());
                users.add(openId, user);
            }
            JsonObject reply = users.getAsJsonObject(openId).deepCopy();
            reply.addProperty("token", AppRoutes.issueToken());
            return BoxServer.ok(reply);
        });
        server.route("/box/app/contribute", call -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("message", call.string("message"));
            entry.addProperty("contacts", call.string("contacts"));
            JsonArray contributions = account.getAsJsonArray("contributions");
            contributions.add(entry);
            entry.addProperty("id", contributions.size());
            return BoxServer.ok(entry);
        });
    }
}
