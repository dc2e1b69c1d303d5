package boxserver;

/**
 * The account tab's paths.
 */
public class AccountRoutes {

    static void register(BoxServer server) {
    }
}
