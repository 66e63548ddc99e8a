// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for vehicle data, technical data, group change, location and commands.
package trackserver;

final class MetodosDetalle {
    private MetodosDetalle() {
    }

    static void registrar(TrackServer s) {
    }
}
