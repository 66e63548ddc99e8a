// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for maps and history.
package trackserver;

final class MetodosMapas {
    private MetodosMapas() {
    }

    static void registrar(TrackServer s) {
    }
}
