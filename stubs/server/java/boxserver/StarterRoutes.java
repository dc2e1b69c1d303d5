package boxserver;

import com.google.gson.JsonObject;

/**
 * The starter tab: game versions, recommended apps, the game config and downloadable files.
 */
public class StarterRoutes {

    static void register(BoxServer server) {
        // Versions of the game named in the body; a game the server does not know has none.
        server.route("/box/game/get_versions", call -> {
            JsonObject game = server.data("starter").getAsJsonObject("games").getAsJsonObject(String.valueOf(call.string("gamePkgName")));
            return BoxServer.ok(game != null ? game : new JsonObject());
        });
        server.route("/box/launcher/get_list", call -> {
            JsonObject data = new JsonObject();
            data.add("spreadList", server.data("starter").getAsJsonArray("spreadList"));
            return BoxServer.ok(data);
        });
        // The game config document that the script URL of the app config names.
        server.route("/box/game/config", call -> server.data("starter").getAsJsonObject("gameConfig").toString());
        // A file of the size listed under "files", its bytes computed from its name.
        server.route("/files/starter/", call -> {
            String name = call.path.substring("/files/starter/".length());
            JsonObject files = server.data("starter").getAsJsonObject("files");
            if (!files.has(name)) {
                return null;
            }
            return fileBytes(name, files.get(name).getAsInt());
        });
    }

    /** The bytes of a listed file. */
    public static byte[] fileBytes(String name, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (name.hashCode() + i * 31);
        }
        return bytes;
    }
}
