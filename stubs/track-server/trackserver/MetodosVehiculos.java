// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for groups, the vehicle list and the vehicle menu.
package trackserver;

final class MetodosVehiculos {
    private MetodosVehiculos() {
    }

    static void registrar(TrackServer s) {
    }
}
