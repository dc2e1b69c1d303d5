package boxserver;

/**
 * The starter tab: game versions, recommended apps, the game config and downloadable files.
 */
public class StarterRoutes {

    static void register(BoxServer server) {
    }
}
