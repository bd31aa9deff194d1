/*
 * Stand-in server: registers every route group. Each group answers the calls of one client class.
 */
package stubserver;

final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
        LoginRoutes.register(server);
        AccountRoutes.register(server);
        OrderRoutes.register(server);
    }
}
