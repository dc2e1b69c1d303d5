package boxserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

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
        // A file the data names: an image as a plain PNG, any other file of the size listed under
        // "files" (the starter's under /files/starter/), its bytes computed from its name.
        server.route("/files/", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            if (name.endsWith(".png")) {
                return placeholderPng(name);
            }
            JsonObject files = call.path.startsWith("/files/starter/") ? server.data("starter").getAsJsonObject("files") : server.data("files");
            if (!files.has(name)) {
                return null;
            }
            return fileBytes(name, files.get(name).getAsInt());
        });
    }

    /** A small PNG of one colour, computed from the name. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0x404040 | name.hashCode() & 0x7f7f7f);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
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
