package ISPack.hcp;

import ISPack.CImageServer;
import ISPack.hcp.http.HCPHttpClient;
import ISPack.hcp.http.HCPHttpMethodName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * This is a basic client API for communicating with the HCP. It supports all
 * REST API operations that are specified by HCP.
 */

public class HCPClient {
	protected URI endpoint;
	protected final HCPClientConfiguration clientConfiguration;
	protected final HCPHttpClient client;
	private HCPCredentials hcpCredentials;

	/**
	 * Constructs a new HCP client using the default configuration and specified
	 * credentials and HCP system URL.
	 * 
	 * @param hcpCredentials
	 *            Credentials required to access HCP System.
	 * @param endpoint
	 *            Either a fully qualified URI of the form:
	 *            [http|https]://hostname or just the hostname of the HCP
	 *            system; "/rest" is appended.
	 */
	public HCPClient(HCPCredentials hcpCredentials, String endpoint) {
		this(hcpCredentials, new HCPClientConfiguration(), endpoint);
	}

	/**
	 * Constructs a new HCP client using the specified configuration, credentials
	 * and HCP system URL.
	 * 
	 * @param hcpCredentials
	 *            Credentials required to access HCP System.
	 * @param clientConfiguration
	 *            HCP Configuration.
	 * @param endpoint
	 *            Either a fully qualified URI of the form:
	 *            [http|https]://hostname or just the hostname of the HCP
	 *            system; "/rest" is appended.
	 */
	public HCPClient(HCPCredentials hcpCredentials, HCPClientConfiguration clientConfiguration, String endpoint) {
		this.clientConfiguration = clientConfiguration;
		this.client = new HCPHttpClient(clientConfiguration);
		this.hcpCredentials = hcpCredentials;
		setEndpoint(endpoint);
	}

	/**********************************************************
	 *
	 * Methods that call HCPHttpClient to operate on objects and directories.
	 *
	 **********************************************************/

	/**
	 * Get object from HCP.
	 * 
	 * @param directoryName
	 * @param objectName
	 * @return HCPObject, or null if HCP answers 412 or 304
	 * @throws HCPException
	 */
	public HCPObject getObject(String directoryName, String objectName) throws HCPException {

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName);
		}

		assertParameterNotNull(directoryName, "The directory name parameter must be specified when requesting an object");
		assertParameterNotNull(objectName, "The objectName parameter must be specified when requesting an object");

		HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.GET);
		try {
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName
						+ " :  before executing HCPHttpClient ");
			}

			HCPResponseHandler responseHandler = client.execute(request, hcpCredentials , true);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName
						+ " :  after executing HCPHttpClient ");
			}

			HCPObject hcpObject = responseHandler.getHCPObject();
			hcpObject.setDirectoryName(directoryName);
			hcpObject.setObject(objectName);
			return hcpObject;
		} catch (HCPException e) {
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName
						+ " :  received HCP Exception ", e);
			}

			// 412 (precondition failed) and 304 (not modified) yield no object
			if (e.getStatusCode() == 412 || e.getStatusCode() == 304) {
				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog.debug("HCPClient/getObject : directoryName = " + directoryName + " : objectName: " + objectName
							+ " :  returning null ");
				}
				return null;
			}
			throw e;
		}
	}

	/**
	 * Put object to HCP.
	 * 
	 * @param directoryName
	 * @param objectName
	 * @param file
	 * @throws HCPException
	 */
	public void putObject(String directoryName, String objectName, File file) throws HCPException {
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName);
		}

		InputStream input = null;

		assertParameterNotNull(directoryName, "The directry name parameter must be specified when uploading an object");
		assertParameterNotNull(objectName, "The object name must be specified when uploading an object");

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName
					+ " : Creating file input stream");
		}

		try {
			input = new HCPRepeatableFileInputStream(file);
		} catch (FileNotFoundException fnfe) {
			throw new HCPException("Unable to find file to upload", fnfe);
		}

		HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.PUT);
		request.addHeader("Content-Length", String.valueOf(file.length()));
		request.addParameter("retention", "R+100y");
		request.setContent(input);

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName
					+ " :  before executing HCPHttpClient ");
		}

		try {
			client.execute(request, hcpCredentials, false);
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName
						+ " :  after executing HCPHttpClient ");
			}
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				if (CImageServer.DebugLog.isDebugEnabled()) {
					CImageServer.DebugLog.debug("HCPClient/putObject : directoryName = " + directoryName + " : objectName: " + objectName
							+ " :  Unable to cleanly close input stream: " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Delete object from HCP.
	 * 
	 * @param directoryName
	 * @param objectName
	 * @throws HCPException
	 */
	public void deleteObject(String directoryName, String objectName) throws HCPException {
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName);
		}
		assertParameterNotNull(directoryName, "The directory name must be specified when deleting an object");
		assertParameterNotNull(objectName, "The objectName must be specified when deleting an object");

		HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.DELETE);

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName
					+ " :  before executing HCPHttpClient ");
		}
		client.execute(request, hcpCredentials, false);

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/deleteObject : directoryName = " + directoryName + " : objectName: " + objectName
					+ " :  after executing HCPHttpClient ");
		}

	}

	/**
	 * List objects from HCP.
	 * 
	 * @param directoryName
	 * @return List<String> list of objects in a directory.
	 * @throws HCPException
	 */
	public List<String> listObjects(String directoryName) throws HCPException {

		HCPResponseHandler responseHandler = null;
		try {
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName);
			}

			assertParameterNotNull(directoryName, "The directory name parameter must be specified when listing objects in a directory");
			HCPRequest request = createRequest(directoryName, null, HCPHttpMethodName.GET);
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName
						+ " :  before executing HCPHttpClient ");
			}

			responseHandler = client.execute(request, hcpCredentials, true);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listObjects : directoryName = " + directoryName
						+ " :  after executing HCPHttpClient ");
			}

			return responseHandler.getObjects();
		} finally {
			if (responseHandler != null) {
				responseHandler.closeRespnseContent();
			}
		}

	}

	/**
	 * List directories from HCP.
	 * 
	 * @return List<String> list of directory names.
	 * @throws HCPException
	 */
	public List<String> listDirectories() throws HCPException {
		HCPResponseHandler responseHandler = null;
		try {
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listDirectories : ");
			}

			HCPRequest request = createRequest(null, null, HCPHttpMethodName.GET);
			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listDirectories :  :  before executing HCPHttpClient ");
			}

			responseHandler = client.execute(request, hcpCredentials, true);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog.debug("HCPClient/listDirectories :  :  after executing HCPHttpClient ");
			}

			return responseHandler.getDirectories();

		} finally {
			if (responseHandler != null) {
				responseHandler.closeRespnseContent();
			}
		}

	}

	public void setRetention(String directoryName, String objectName, String retention) {
		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName
					+ " : retention = " + retention);
		}

		HCPRequest request = createRequest(directoryName, objectName, HCPHttpMethodName.POST);
		request.addParameter("retention", retention);

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName
					+ " : retention = " + retention + " :  before executing HCPHttpClient ");
		}

		client.execute(request, hcpCredentials, false);

		if (CImageServer.DebugLog.isDebugEnabled()) {
			CImageServer.DebugLog.debug("HCPClient/listDirectories : directoryName = " + directoryName + " : objectName = " + objectName
					+ " : retention = " + retention + " :  after executing HCPHttpClient ");
		}
	}

	/**********************************************************
	 *
	 * Utility Methods
	 *
	 **********************************************************/

	/**
	 * Asserts that the specified parameter value is not null and if it is, throws an
	 * IllegalArgumentException with the specified error message.
	 *
	 * @param parameterValue
	 *            The parameter value being checked.
	 * @param errorMessage
	 *            The error message to include in the IllegalArgumentException if
	 *            the specified parameter is null.
	 */
	private void assertParameterNotNull(Object parameterValue, String errorMessage) {
		if (parameterValue == null)
			throw new IllegalArgumentException(errorMessage);
	}

	/**
	 * Converts the specified directoryName name into an endpoint URI for a V2
	 * directory by appending it to the endpoint path.
	 *
	 * @param directoryName
	 *            The name of the HCP directory to append.
	 *
	 * @return The new endpoint URI containing the specified directory.
	 */
	private URI convertToVirtualHostEndpoint(String directoryName) {
		try {
			return new URI(endpoint.getScheme() + "://" + endpoint.getAuthority() + endpoint.getPath() + "/" + directoryName);
		} catch (URISyntaxException e) {
			throw new HCPException("Can't turn directory name into a URI: " + e.getMessage(), e);
		}
	}

	/**
	 * Creates a request for a specified directory, object and HTTP method.
	 *
	 * @param directoryName
	 *            The name of the directory where the desired resource exists.
	 * @param objectName
	 *            The name of the object to access.
	 * @param httpMethod
	 *            The HTTP method to use when accessing the specified resource.
	 *
	 * @return The new request object, configured with endpoint, resource path and
	 *         HTTP method.
	 */
	protected HCPRequest createRequest(String directoryName, String objectName, HCPHttpMethodName httpMethod) {
		HCPRequest request = new HCPDefaultRequest();
		request.setHttpMethod(httpMethod);

		if (isValidV2DirectoryName(directoryName)) {
			request.setEndpoint(convertToVirtualHostEndpoint(directoryName));
			request.setResourcePath(HCPUtils.urlEncode(objectName));
		} else {
			request.setEndpoint(endpoint);
			if (directoryName != null)
				request.setResourcePath(directoryName + "/" + (objectName != null ? HCPUtils.urlEncode(objectName) : ""));
		}

		return request;
	}

	/**
	 * Returns true if the specified directoryName name is a valid HCP V2 directory
	 * name.
	 *
	 * @param directoryName
	 *            The directory name to check.
	 *
	 * @return True if the specified directoryName name is a valid HCP V2 directory
	 *         name, otherwise false.
	 */
	public boolean isValidV2DirectoryName(String directoryName) {
		if (directoryName == null)
			return false;

		try {
			// validateDirectoryName throws IAE if it encounters an invalid
			// directory name.
			validateDirectoryName(directoryName);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Checks if the directory name can be appended to the endpoint of a request
	 * to HCP.
	 *
	 * @param directoryName
	 *            the directory name to check
	 *
	 * @throws IllegalArgumentException
	 *             if the directory name is not allowed
	 */
	public void validateDirectoryName(String directoryName) throws IllegalArgumentException {
		if (directoryName == null)
			throw new IllegalArgumentException("Directory name cannot be null");

		if (!directoryName.toLowerCase().equals(directoryName))
			throw new IllegalArgumentException("Directory name should not contain uppercase characters");

		if (directoryName.contains("_"))
			throw new IllegalArgumentException("Directory name should not contain '_'");

		if (directoryName.contains("!") || directoryName.contains("@") || directoryName.contains("#"))
			throw new IllegalArgumentException("Directory name contains illegal characters");

		if (directoryName.length() < 3 || directoryName.length() > 63)
			throw new IllegalArgumentException("Directory name should be between 3 and 63 characters long");

		if (directoryName.endsWith("-") || directoryName.endsWith("."))
			throw new IllegalArgumentException("Directory name should not end with '-' or '.'");

		if (directoryName.contains(".."))
			throw new IllegalArgumentException("Directory name should not contain two adjacent periods");

		if (directoryName.contains("-.") || directoryName.contains(".-"))
			throw new IllegalArgumentException("Directory name should not contain dashes next to periods");
	}

	public void setEndpoint(String endpoint) throws IllegalArgumentException {
		// wrap the scheme and endpoint into a URI object
		URI uri = null;

		if (!endpoint.contains("://")) {
			endpoint = clientConfiguration.getProtocol() + "://" + endpoint;
		}

		try {
			uri = new URI(endpoint + "/rest");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}

		this.endpoint = uri;
	}

	/**
	 * Shuts down the client by shutting down the underlying HTTP client.
	 */
	public void shutdown() {
		this.client.shutdown();
	}
}
