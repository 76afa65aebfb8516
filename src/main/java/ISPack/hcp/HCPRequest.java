package ISPack.hcp;

import ISPack.hcp.http.HCPHttpMethodName;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

public interface HCPRequest {


    public void addHeader(String name, String value);

    public Map<String, String> getHeaders();


    /**
     * Sets resourcePath of the request
     *
     * @param resourcePath The resourcePath for this request
     */
    public void setResourcePath(String resourcePath);

    /**
     * Gets resourcePath of the request
     *
     * @return The resourcePath for this request
     */
    public String getResourcePath();

    /**
     * Adds the specified request parameter to this request.
     *
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     */
    public void addParameter(String name, String value);

    /**
     * Returns the request parameters that will be sent with this request.
     *
     * @return The request parameters that will be sent with this request.
     */
    public Map<String, String> getParameters();

    public URI getEndpoint();

    public void setEndpoint(URI endpoint);

    public HCPHttpMethodName getHttpMethod();

    public void setHttpMethod(HCPHttpMethodName httpMethod);

    /**
     * Returns the Input Stream to the object's content currently associated
     * with this request.
     *
     * @return
     *      The input stream to the object's content currently associated with
     *      this request.
     */
    public InputStream getContent();

    /**
     * Sets the input stream to the object's content currently associated with
     * this request.
     *
     * @param content
     *            The new input stream to the object's content that is
     *            associated with this request.
     */
    public void setContent(InputStream content);

}
