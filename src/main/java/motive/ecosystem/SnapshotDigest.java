/*
 * Merges several Snapshots into one view. digest stores each snapshot under its id, so a second
 * snapshot with the same id replaces the first. For any model reference id, getChoices builds one
 * Choice per stored snapshot holding that snapshot's values and errors for the id, and the
 * algorithm's pick chooses one, so each per-id query answers from a single snapshot's data. The
 * id-listing methods instead take the union over all snapshots, and toSnapshot combines the
 * algorithm's select with the picked values and errors into a new Snapshot. An algorithm must be
 * set, through newInstance or setAlgorithm, before any query that picks or selects.
 */
package motive.ecosystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** SnapshotDigest combines several Snapshots and uses an ISnapshotDigestAlgorithm to choose
  * the values and errors for each model reference.
  */
public class SnapshotDigest implements ISnapshotView
{

  public  static SnapshotDigest newInstance( ISnapshotDigestAlgorithm algo )
  {
    SnapshotDigest digest = new SnapshotDigest(); 
    digest.setAlgorithm( algo ) ; 
    return digest ;
  }
  
  /**
   * Keyed by snapshot id; because this is a Hashtable, a null id or snapshot makes put throw
   * NullPointerException.
   */
  protected Map snapshots = new Hashtable() ;
  protected ISnapshotDigestAlgorithm algorithm ; 

  public void digest( Snapshot snap )
  {
    snapshots.put( snap.getId(), snap ) ;  
  }
  
  public int size()
  {
    return snapshots.size() ;  
  }
  
  /**
   * Union over all stored snapshots; the set drops duplicates, so ids {e1, e2} and {e2, e3} yield
   * three ids.
   */
  public Collection getAllErrorIds()
  {
    Set ret = new HashSet() ; 
    for ( Iterator it = snapshots.values().iterator(); it.hasNext() ;  )
    {
      Snapshot s = (Snapshot)it.next();
      ret.addAll( s.getAllErrorIds() ) ; 
    }
    return ret ; 
  }

  public Collection getAllModelIds()
  {
    Set ret = new HashSet() ; 
    for ( Iterator it = snapshots.values().iterator(); it.hasNext() ;  )
    {
      Snapshot s = (Snapshot)it.next();
      ret.addAll( s.getAllModelIds() ) ; 
    }
    return ret ; 
  }
  
  
  public Collection getAllValueIds()
  {
    Set ret = new HashSet() ; 
    for ( Iterator it = snapshots.values().iterator(); it.hasNext() ;  )
    {
      Snapshot s = (Snapshot)it.next();
      ret.addAll( s.getAllValueIds() ) ; 
    }
    return ret ; 
  }
  
  /**
   * Picks one choice per model id and concatenates its errors, so for each model id the result
   * holds only the errors of the picked snapshot. The null check skips ids for which the algorithm
   * returns no choice.
   */
  public Collection getAllErrors()
  {
    List ret = new ArrayList() ; 
    for ( Iterator it = getAllModelIds().iterator();  it.hasNext(); )
    {
      String id = (String)it.next() ;
      Choice choice = pickChoice( id ) ; 
      if ( choice != null )
      {
        Collection chosen_errors = choice.getErrors() ; 
        ret.addAll( chosen_errors ) ; 
      }
    }
    return ret ; 
  }
  
  /**
   * Works like getAllErrors for values; each model id goes through its own pick, separate from the
   * picks made by getAllErrors.
   */
  public Collection getAllValues()
  {
    List ret = new ArrayList() ; 
    for ( Iterator it = getAllModelIds().iterator();  it.hasNext(); )
    {
      String id = (String)it.next() ;
      Choice choice = pickChoice( id ) ; 
      if ( choice != null )
      {
        Collection chosenValues = choice.getValues() ; 
        ret.addAll( chosenValues ) ; 
      }
    }
    return ret ; 
  }

  /**
   * With no choice, a new empty modifiable list is returned; otherwise the result is a read-only
   * view of the chosen snapshot's errors.
   */
  public Collection getErrors( String aModelRefId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return new ArrayList() ; 
    return choice.getErrors() ; 
  }

  /**
   * Returns null both when no snapshot has data for the id and when the picked snapshot has no
   * error with that cluster id.
   */
  public SnapshotError getErrorWithClusterId( String aModelRefId, String aClusterId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return null ; 
    return choice.getError( aClusterId ) ; 
  }

  public Collection getValues( String aModelRefId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return new ArrayList() ; 
    return choice.getValues() ; 
  }

  public SnapshotValue getValueWithClusterId( String aModelRefId, String aClusterId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return null ; 
    return choice.getValue( aClusterId ) ; 
  }

  public SnapshotError getDefaultError( String aModelRefId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return null ; 
    return choice.getDefaultError() ; 
  }

  public SnapshotValue getDefaultValue( String aModelRefId )
  {
    Choice choice = pickChoice( aModelRefId ) ; 
    if ( choice == null ) return null ;
    return choice.getDefaultValue() ; 
  }

  public Collection getClustersForError( String propertyId )
  {
    Choice choice = pickChoice( propertyId ) ; 
    if ( choice == null ) return new ArrayList() ;
    return choice.getClusterIdsForErrors() ; 
  }

  public Collection getClustersForValue( String propertyId )
  {
    Choice choice = pickChoice( propertyId ) ; 
    if ( choice == null ) return new ArrayList() ;
    return choice.getClusterIdsForValues() ; 
  }

  /**
   * Scans each snapshot's values for one with the given cluster id, then picks the choice for that
   * value's model reference. The answer therefore comes from the snapshot the algorithm chose,
   * which may differ from the one where the cluster id was found. Returns null when no snapshot
   * yields an answer.
   */
  public String getContextIdForClusterId( String clusterId )
  {
    for ( Iterator it = snapshots.values().iterator(); it.hasNext(); )
    {
      Snapshot s = (Snapshot)it.next();
      Collection vals = s.getAllValues() ; 
      SnapshotValue val = null ; 
      for ( Iterator jt = vals.iterator(); jt.hasNext(); )
      {
        val = (SnapshotValue)jt.next();
        if ( val.hasClusterId() && val.getClusterId().equals( clusterId ) ) break ; 
      }
      if ( val != null )
      {
        Choice choice = pickChoice( val.getModelReferenceId() ) ; 
        if ( choice != null )
        {
          SnapshotValue chosen = choice.getValue( clusterId ) ; 
          if ( chosen != null )
          {
            return chosen.getSnapshot().getContextIdForClusterId( clusterId ) ; 
          }
        }
      }
    }
    return null ; 
  }

  public Snapshot toSnapshot()
  {
    // select must return a snapshot; a null base makes the header copy below throw
    // NullPointerException. The base supplies only the header fields, while values and errors are
    // picked per model id.
    Snapshot base = algorithm.select( snapshots.values() ) ;
    Snapshot s = new Snapshot() ;
    s.setCollectionDate( base.getCollectionDate() ) ; 
    s.setModelId( base.getModelId() );
    s.setClassification( base.getClassification() ) ; 
    s.setCreatorId( base.getCreatorId() ) ; 
    s.setDescription( base.getDescription() ) ; 
    s.setInstrumentationExecutiveId( base.getInstrumentationExecutiveId() ) ; 
    s.setSessionId( base.getSessionId() ) ; 
    // Copies are added: adding an item makes s its snapshot, and pick dates each item by its own.
    try
    {
    for ( Iterator it = getAllValues().iterator(); it.hasNext(); )
    {
      SnapshotValue val = (SnapshotValue)it.next();
      s.addValue( (SnapshotValue)val.clone() );
    }
    
    for ( Iterator it = getAllErrors().iterator() ; it.hasNext(); )
    {
      SnapshotError err = (SnapshotError)it.next();
      s.addError( (SnapshotError)err.clone() );
    }
    }
    catch ( CloneNotSupportedException e )
    {
      // A cloning failure is rethrown unchecked, so toSnapshot declares no checked exception.
      throw new RuntimeException( e ) ;
    }
    return s ; 
  }

  /** Return the parent cluster id for the supplied cluster id.  Null is returned if 
    * object can not be found, or the object has no parent.
    */
  public String getParentClusterId( String clusterId )
  {
    // Uses the same search as getContextIdForClusterId, but asks the chosen value's snapshot for
    // the parent instead of the context id.
    for ( Iterator it = snapshots.values().iterator(); it.hasNext(); )
    {
      Snapshot s = (Snapshot)it.next();
      Collection vals = s.getAllValues() ; 
      SnapshotValue val = null ; 
      for ( Iterator jt = vals.iterator(); jt.hasNext(); )
      {
        val = (SnapshotValue)jt.next();
        if ( val.hasClusterId() && val.getClusterId().equals( clusterId ) ) break ;  
      }
      if ( val != null )
      {
        Choice choice = pickChoice( val.getModelReferenceId() ) ; 
        if ( choice != null )
        {
          SnapshotValue chosen = choice.getValue( clusterId ) ; 
          if ( chosen != null )
          {
            return chosen.getSnapshot().getParentClusterId( clusterId ) ; 
          }
        }
      }
    }

    return null ; 
  }

  public ISnapshotDigestAlgorithm getAlgorithm()
  {
    return algorithm;
  }

  public void setAlgorithm( ISnapshotDigestAlgorithm algorithm )
  {
    this.algorithm = algorithm;
  }

  public Collection getSnapshots()
  {
    // Read-only view backed by the map, so snapshots added later through digest show through it.
    return Collections.unmodifiableCollection( snapshots.values() ); 
  }
  
  /**
   * Leaves the choice among the per-snapshot candidates to the algorithm; when there is no
   * candidate, the result depends on the algorithm.
   */
  protected Choice pickChoice( String modelRefId )
  {
    Collection choices = getChoices( modelRefId ) ; 
    return algorithm.pick( choices ) ; 
  }
  
  /**
   * Builds one Choice per snapshot, in the Hashtable's iteration order. A snapshot with neither
   * values nor errors for the id adds nothing, so the list is empty when no snapshot mentions the
   * id.
   */
  protected Collection getChoices( String modelRefId )
  {
    List choices = new ArrayList() ; 
    for ( Iterator it = snapshots.values().iterator(); it.hasNext(); )
    {
      Snapshot s = (Snapshot)it.next();
      Collection vals = s.getValues( modelRefId ) ; 
      Collection errs = s.getErrors( modelRefId ) ; 
      
      Choice choice = new Choice() ; 
      choice.setModelRefId( modelRefId ) ; 
      choice.setErrors( errs ) ;
      choice.setValues( vals ) ; 
      if ( choice.hasValues() || choice.hasErrors() ) choices.add( choice ) ; 
    }
    return choices ; 
  }

  /**
   * Holds one snapshot's values and errors for one model reference id. setValues and setErrors
   * must run before the has-methods, which call size on the stored collections. The collections
   * are kept as given, not copied.
   */
  public static class Choice
  {    
    public boolean hasErrors()
    {
      return errors.size() > 0 ; 
    }

    public boolean hasValues()
    {
      return values.size() > 0 ; 
    }
    
    public Collection getErrors()
    {
      return Collections.unmodifiableCollection( errors ); 
    }

    public void setErrors( Collection errors )
    {
      this.errors = errors;
    }

    public String getModelRefId()
    {
      return modelRefId;
    }

    public void setModelRefId( String modelRefId )
    {
      this.modelRefId = modelRefId;
    }

    public Collection getValues()
    {
      return Collections.unmodifiableCollection( values ); 
    }

    public void setValues( Collection values )
    {
      this.values = values;
    }

    /**
     * The default value is the first one whose cluster id is null or empty.
     */
    public SnapshotValue getDefaultValue()
    {
      for (Iterator it = values.iterator(); it.hasNext();)
      {
        SnapshotValue val = (SnapshotValue) it.next();
        if ( val.getClusterId() == null || val.getClusterId().length() == 0 ) return val ;
      }
      return null ;  
    }
    
    public SnapshotError getDefaultError()
    {
      for (Iterator it = errors.iterator(); it.hasNext();)
      {
        SnapshotError err = (SnapshotError) it.next();
        if ( err.getClusterId() == null || err.getClusterId().length() == 0 ) return err ;
      }
      return null ;
    }

    /**
     * Requires an exact cluster-id match; items without a cluster id never match, so a null
     * argument finds nothing here.
     */
    public SnapshotValue getValue( String clusterId )
    {
      for (Iterator it = values.iterator(); it.hasNext();)
      {
        SnapshotValue val = (SnapshotValue) it.next();
        if ( val.getClusterId() != null && val.getClusterId().equals( clusterId ) ) return val;
      }
      return null ;
    }

    public SnapshotError getError( String clusterId )
    {
      for (Iterator it = errors.iterator(); it.hasNext();)
      {
        SnapshotError err = (SnapshotError) it.next();
        if ( err.getClusterId() != null && err.getClusterId().equals( clusterId ) ) return err;
      }
      return null ;
    }

    /**
     * Lists cluster ids in collection order, keeping any duplicates, for the errors whose
     * hasClusterId is true.
     */
    public Collection getClusterIdsForErrors()
    {
      List ret = new ArrayList() ; 
      for (Iterator it = errors.iterator(); it.hasNext();)
      {
        SnapshotError err = (SnapshotError) it.next();
        if ( err.hasClusterId() )
        {
          ret.add(err.getClusterId());
        }
      }
      return ret ; 
    }

    public Collection getClusterIdsForValues()
    {
      List ret = new ArrayList() ; 
      for (Iterator it = values.iterator(); it.hasNext();)
      {
        SnapshotValue val = (SnapshotValue) it.next();
        if ( val.hasClusterId() )
        {
          ret.add(val.getClusterId());
        }
      }
      return ret ; 
    }

    protected Collection errors ;
    protected Collection values ; 
    protected String modelRefId ;
  }

}
