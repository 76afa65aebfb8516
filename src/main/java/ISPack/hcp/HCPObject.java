package ISPack.hcp;

import java.io.InputStream;

public class HCPObject {

    private static final long serialVersionUID = -2883501141593631181L;

    /** The name of the object */
    private String object = null;

    /** The directory in which the object resides */
    private String directoryName = null;

    /** The content of the retrieved object */
    private InputStream objectContent;

    /**
     * Returns the content set for this object.
     *
     * @return
     *      The InputStream to the object's content.
     */
    public InputStream getObjectContent() {
        return objectContent;
    }

    /**
     * Sets the InputStream containing this object's data.
     *
     * @param objectContent
     *            The new content for this object.
     */
    public void setObjectContent(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    /**
     * Returns the name of the directory in which this object resides. The
     * directory name will be null if it is unknown.
     *
     * @return
     *      The name of the directory in which the HCPObject resides, or null if
     *      unknown.
     */
    public String getDirectoryName() {
        return directoryName;
    }

    /**
     * Sets the name of the directory in which this object resides. This
     * method can accept a null directory name to indicate that the directory in
     * which this object resides is unknown.
     *
     * @param directoryName
     *            The name of the directory in which this object resides.
     */
    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    /**
     * Returns the name of this object.
     *
     * @return
     *      The name of this object.
     */
    public String getObject() {
        return object;
    }

    /**
     * Sets the name of this object.
     *
     * @param object
     *            The name of this object.
     */
    public void setObject(String object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "HCPObject [object=" + getObject() + ",directory="
                + (directoryName == null ? "<Unknown>" : directoryName) + "]";
    }
}
