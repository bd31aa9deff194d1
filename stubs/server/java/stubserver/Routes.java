/*
 * Stand-in server: registers every route group. Each group answers the calls of one client class.
 */
package stubserver;

final class Routes {

    private Routes() {
    }

    static void registerAll(StubServer server) {
        PlugRoutes.register(server);
        RfEventRoutes.register(server);
        ScaleRoutes.register(server);
        VideoRoutes.register(server);
        LoginRoutes.register(server);
        AccountRoutes.register(server);
        OrderRoutes.register(server);
        RemoteRoutes.register(server);
        AreaRoutes.register(server);
        SettingRoutes.register(server);
        SupportRoutes.register(server);
        HelpRoutes.register(server);
        SmartSceneRoutes.register(server);
        FreeGoodsRoutes.register(server);
        SyncRoutes.register(server);
    }
}
