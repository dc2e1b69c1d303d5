package boxserver;

import com.google.gson.JsonObject;

/**
 * The ad policy document: {"rc":0,"msg":"ok","data":{"adPolicy":{...}}} from the "ads" section.
 */
public class AdRoutes {

    static void register(BoxServer server) {
        server.route("/box/ad/get_policy", call -> {
            JsonObject data = new JsonObject();
            data.add("adPolicy", server.data("ads").get("adPolicy"));
            return BoxServer.ok(data);
        });
    }
}
