package ISPack.hcp;

import ISPack.hcp.http.HCPHttpResponse;

import java.util.List;
import java.util.Map;

/**
 * Response Handler that extracts headers, objects and directory listings
 * from an HCPHttpResponse.
 */
public class HCPResponseHandler {

    /** The response */
    private HCPHttpResponse response = null;

    /** The response headers map */
    private Map<String, String> responseHeaders;


    public HCPResponseHandler(HCPHttpResponse response) {
        this.response = response;
        this.responseHeaders = response.getHeaders();
    }

    public void handle(HCPHttpResponse response) throws Exception {
        this.response = response;
        responseHeaders = response.getHeaders();
    }

    /**
     * Returns the headers retrieved with the response.
     *
     * @return
     *      The headers retrieved with the response.
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Returns the HCPObject created from the returned HCP data.
     */
    public HCPObject getHCPObject() {

        HCPObject object = new HCPObject();
        object.setObjectContent(response.getContent());

        return object;
    }

    /**
     * Returns a list of the objects parsed from the returned directory
     * listing response.
     */
    public List<String> getObjects() {
        return new HCPXmlResponsesSaxParser().parseListDirectoryObjectsResponse(
                response.getContent()).getObjectListing();
    }

    /**
     * Returns a list of the directories parsed from the returned directory
     * listing response.
     */
    public List<String> getDirectories() {
        return new HCPXmlResponsesSaxParser().parseListMyDirectorysResponse(
                response.getContent()).getDirectories();
    }

    /**
     * Closes the content stream of the HCPHttpResponse associated with this
     * response handler, ignoring any error.
     */
    public void closeRespnseContent() {
        if (response.getContent() != null) {
            try {
                response.getContent().close();
            } catch (Throwable e) {
            }
        }
    }
}
