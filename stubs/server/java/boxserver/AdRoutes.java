package boxserver;

/**
 * The ad policy document.
 */
public class AdRoutes {

    static void register(BoxServer server) {
    }
}
