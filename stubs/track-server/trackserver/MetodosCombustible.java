// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for fuel and service orders.
package trackserver;

final class MetodosCombustible {
    private MetodosCombustible() {
    }

    static void registrar(TrackServer s) {
    }
}
