package boxserver;

/**
 * The resource tab: tabs, articles, videos, likes and plays.
 */
public class ResourceRoutes {

    static void register(BoxServer server) {
    }
}
