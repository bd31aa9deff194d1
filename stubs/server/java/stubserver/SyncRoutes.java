/*
 * Stand-in server: the route of SyncManager ("sync/..."): the shop entries placed on the app's
 * pages (table mall_items: page position, type 1 = a link to open, link).
 */
package stubserver;

final class SyncRoutes {

    private SyncRoutes() {
    }

    static void register(StubServer server) {
        server.route("sync/fetchMallItems", b -> StubServer.ok(server.table("mall_items")));
    }
}
