// Stand-in for the HTTP client library's Header (no registry serves that package here):
// one HTTP header's name and value, as ContactApiService hands them to its listener.
package network.http.client.core;

public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
