package boxserver;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The app's own paths: its config, the account token check, the upgrade info, the dialog
 * message config, the server's time and the pages the config links to.
 */
public class AppRoutes {
    /** rc of a token this server did not issue. */
    public static final int TOKEN_INVALID = 10001;

    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());

    static void register(BoxServer server) {
        server.route("/box/app/get_config", call -> BoxServer.ok(server.data("config")));
        server.route("/box/account/token_verificate", call -> call.token.isEmpty() || issuedTokens.contains(call.token)
                ? BoxServer.reply(0, "ok", null) : BoxServer.reply(TOKEN_INVALID, "token invalid", null));
        server.route("/box/app/get_upgrade_info", call -> BoxServer.ok(server.data("upgrade")));
        server.route("/box/app/get_dialog_config", call -> {
            JsonObject reply = BoxServer.reply(0, "ok", null);
            reply.add("config", server.data("start").get("dialogs"));
            return reply;
        });
        // The web pages the config links to (disclaimer, about us ...), from "pages".
        server.route("/pages/", call -> {
            JsonObject pages = server.data("start").getAsJsonObject("pages");
            String name = call.path.substring("/pages/".length());
            return pages.has(name) ? pages.get(name).getAsString() : null;
        });
        server.route("/box/app/get_server_time", call -> {
            JsonObject time = new JsonObject();
            time.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
            return BoxServer.ok(time);
        });
    }

    /** A new token that the token check accepts. */
    public static String issueToken() {
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }
}
