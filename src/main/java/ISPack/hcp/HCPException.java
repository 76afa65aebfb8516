package ISPack.hcp;

/**
 * HCPException is thrown to indicate that processing wasn't completed.
 */
public class HCPException extends RuntimeException {

    private static final long serialVersionUID = 7573680383273658477L;

    /**
     * Stores the error code for this exception as retrieved from
     * Hitachi Content Platform.
     */
    private String errorCode;

    /**
     * Stores the status code for this exception as retrieved from
     * Hitachi Content Platform.
     */
    private int statusCode;

    /**
     * Constructs a new HCPException with the specified detail message.
     *
     * @param message
     *            The detailed message pertaining to this exception.
     */
    public HCPException(String message) {
        super(message);
    }

    /**
     * Constructs a new HCPException with the specified detail message and the
     * specified throwable cause.
     *
     * @param message
     *            The detailed message pertaining to this exception.
     * @param e
     *            The underlying cause of this exception.
     */
    public HCPException(String message, Exception e) {
        super(message, e);
    }

    /**
     * Constructs a new HCPException with the specified detail message and the
     * specified throwable cause.
     *
     * @param message
     *            The detailed message pertaining to this exception.
     * @param t
     *            The underlying cause of this exception.
     */
    public HCPException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * Sets the HCP-specific error code represented by this exception.
     *
     * @param errorCode
     *            The HCP-specific error code returned by a response from an HCP
     *            system.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the HCP-specific error code represented by this exception.
     *
     * @return
     *      The HCP-specific error code returned by a response from
     *      an HCP system.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the HCP-specific status code represented by this exception.
     *
     * @param statusCode
     *            The HCP-specific status code returned by a response from an HCP
     *            system.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns the HCP-specific status code represented by this exception.
     *
     * @return
     *      The HCP-specific status code returned by a response from
     *      an HCP system.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns a nicely formatted string with the status code, HCP-specific error
     * code, and HCP-specific error message.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("Status Code: ").append(getStatusCode()).append(", ")
                .append("HCP Error Code: ").append(getErrorCode()).append(", ")
                .append("HCP Error Message: ").append(getMessage()).toString();
    }
}
