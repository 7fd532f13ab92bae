/*
 * Read-only pair of a map service URL and its token; its constructor is package-private, so only
 * this package can create one.
 */
package th.co.bridavio.map;

public class NTMapServiceInfo {

    private String serviceToken;
    private String serviceUrl;

    NTMapServiceInfo(String serviceUrl, String serviceToken) {
        this.serviceUrl = serviceUrl;
        this.serviceToken = serviceToken;
    }

    public String getServiceToken() {
        return this.serviceToken;
    }

    public String getServiceUrl() {
        return this.serviceUrl;
    }
}
