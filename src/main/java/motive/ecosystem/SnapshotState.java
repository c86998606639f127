/*
 * Records the discovery state number for one model reference id within a cluster and context. Its
 * parent cluster is not stored but derived from the cluster id by dropping the last "|"-separated
 * segment. getState and setState are aliases for the discovery state, and getValue returns the
 * object itself. The no-argument constructor leaves every id null and the state at 0.
 */
package motive.ecosystem;

import motive.utilities.RootModel;

public class SnapshotState extends RootModel implements Cloneable, ISnapshotItem
{
    private static final long serialVersionUID = 1L;
    private int discoveryState;
    private String modelReferenceId = null;
    private String clusterId = null;
    private String contextId = null;
    private Snapshot snapshot = null;
    /**
     * Setters here store values as given, so null or empty ids are kept as they are, unlike
     * SnapshotError and SnapshotValue.
     */
    public SnapshotState(String modelReferenceId, int discoveryState, String clusterId, String contextId) {
        super();
        setModelReferenceId(modelReferenceId);
        setDiscoveryState(discoveryState);
        setClusterId(clusterId);
        setContextId(contextId);
    }
    
    public SnapshotState() {
        super();
    }


    public String getClusterId() {
        return clusterId;
    }
    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }
    public String getContextId() {
        return contextId;
    }
    public void setContextId(String contextId) {
        this.contextId = contextId;
    }
    public String getModelReferenceId() {
        return modelReferenceId;
    }
    public void setModelReferenceId(String modelRefId) {
        this.modelReferenceId = modelRefId;
    }
    public int getDiscoveryState() {
        return discoveryState;
    }
    public void setDiscoveryState(int state) {
        this.discoveryState = state;
    }
    public Snapshot getSnapshot() {
        return snapshot;
    }
    public void setSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

  /**
   * For example, "net|host|port" gives "net|host", while "net" gives null because it has no "|". A
   * null cluster id also gives null.
   */
  public String getParentClusterId()
  {
      String parentClusterId = null;
      String clusterId = getClusterId();
      
      int index = -1;
      if (clusterId != null)
      {
          index = clusterId.lastIndexOf("|");
          
          if (index > -1)
          {
              parentClusterId = clusterId.substring(0, index);
          }
      }
      
      return parentClusterId;
  }

  public String getId() {
    return getModelReferenceId();
  }

  public int getState() {
    return getDiscoveryState();
  }

  public void setState(int state) {
    setDiscoveryState(state);
  }

  /**
   * The state object is its own value.
   */
  public Object getValue() {
    return this;
  }
  
  public void setId(String id){
    setModelReferenceId(id);
  }

    /**
     * The argument must be non-null, because equals is called on it.
     */
    public boolean contextIsEqual(String context) {
       return context.equals(getContextId());
    }

}
