// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for departures, passengers and the GET name lookup.
package trackserver;

final class MetodosSalidas {
    private MetodosSalidas() {
    }

    static void registrar(TrackServer s) {
    }
}
