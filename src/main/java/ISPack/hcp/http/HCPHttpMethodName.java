package ISPack.hcp.http;

public enum HCPHttpMethodName {
	/**
	 * The http method GET
	 */
	GET,
	/**
	 * The http method POST
	 */
	POST,
	/**
	 * The http method PUT
	 */
	PUT,
	/**
	 * The http method DELETE
	 */
	DELETE,
	/**
	 * The http method HEAD
	 */
	HEAD;

}
