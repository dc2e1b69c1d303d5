package boxserver;

/**
 * Orders and their verification.
 */
public class PayRoutes {

    static void register(BoxServer server) {
    }
}
