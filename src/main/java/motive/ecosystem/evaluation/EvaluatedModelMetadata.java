package motive.ecosystem.evaluation;

import motive.ecosystem.persistence.obj.EcoPersistent;

/**
 * Persistent bean of string identifiers (overlay, overlay base, overlay type, model, snapshot,
 * external and secondary case) plus an application name. Every field starts null, and the setters
 * store what they are given without checks.
 */
public class EvaluatedModelMetadata extends EcoPersistent {
    private String overlayID;
    private String overlayBaseID;
    private String overlayTypeName;
    private String modelID;
    private String snapshotID;
    private String externalCaseID;
    private String secondaryCaseID;
    private String applicationName;

    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @param applicationName the applicationName to set
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * The external case id
     *
     * @return the external case id
     */
    public String getExternalCaseID() {
        return externalCaseID;
    }

    /**
     * Set the external case id
     *
     * @param externalCaseID
     */
    public void setExternalCaseID(String externalCaseID) {
        this.externalCaseID = externalCaseID;
    }


    /**
     * Get the model id
     *
     * @return the model id
     */
    public String getModelID() {
        return modelID;
    }

    /**
     * Set the model id
     *
     * @param modelID
     */
    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    /**
     * Base id of the evaluated model metadata
     *
     * @return the overlay base id
     */
    public String getOverlayBaseID() {
        return overlayBaseID;
    }

    /**
     * Base id to set to
     *
     * @param overlayBaseID
     */
    public void setOverlayBaseID(String overlayBaseID) {
        this.overlayBaseID = overlayBaseID;
    }

    /**
     * Get overlay id
     *
     * @return the overlay id
     */
    public String getOverlayID() {
        return overlayID;
    }

    /**
     * Set overlay id
     *
     * @param overlayID
     */
    public void setOverlayID(String overlayID) {
        this.overlayID = overlayID;
    }


    public String getOverlayTypeName() {
        return overlayTypeName;
    }

    public void setOverlayTypeName(String overlayTypeName) {
        this.overlayTypeName = overlayTypeName;
    }

    /**
     * Get secondary case id
     *
     * @return the secondary case id
     */
    public String getSecondaryCaseID() {
        return secondaryCaseID;
    }

    /**
     * Set secondary case id
     *
     * @param secondaryCaseID
     */
    public void setSecondaryCaseID(String secondaryCaseID) {
        this.secondaryCaseID = secondaryCaseID;
    }

    /**
     * Get snapshot id
     *
     * @return the snapshot id
     */
    public String getSnapshotID() {
        return snapshotID;
    }

    /**
     * Set snapshot id
     *
     * @param snapshotID
     */
    public void setSnapshotID(String snapshotID) {
        this.snapshotID = snapshotID;
    }

}
