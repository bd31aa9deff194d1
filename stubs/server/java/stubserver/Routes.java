/*
 * Stand-in server: registers every route group. Each group answers the calls of one client class.
 */
package stubserver;

final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
        RemoteRoutes.register(server);
        AreaRoutes.register(server);
        SettingRoutes.register(server);
        SupportRoutes.register(server);
        HelpRoutes.register(server);
    }
}
