package motive.ecosystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Chooses the item with the latest collection date, using ascending sorts and taking the last
 * element.
 */
public class SnapshotDigestLatestItemAlgorithm implements ISnapshotDigestAlgorithm
{

  /** Read the collectionDate to figure out what snapshot to use.
   */
  public Snapshot select( Collection snapshots )
  {
    // Undated snapshots sort after dated ones. If any snapshot lacks a date, the returned last
    // element is undated. Collections.sort is stable, so among equal dates the last in input order
    // wins.
    if ( snapshots.size() == 0 ) return null ; 
    List sorted = new ArrayList() ;
    sorted.addAll( snapshots ) ; 
    Collections.sort( sorted, new CollectionDateComparator() ) ; 
    return (Snapshot)sorted.get( sorted.size() - 1 ) ; 
  }

  /** Read the collectionDate to figure out what choice to use.
   */
  public SnapshotDigest.Choice pick( Collection choices )
  {
    // Follows the same ordering rules as select, applied to the date derived for each choice.
    if ( choices.size() == 0 ) return null ; 
    List sorted = new ArrayList() ;
    sorted.addAll( choices ) ; 
    Collections.sort( sorted, new ChoiceDateComparator() ) ; 
    return (SnapshotDigest.Choice)sorted.get( sorted.size() - 1 ) ; 
  }
  
  
  public static class CollectionDateComparator implements Comparator
  {

    public int compare( Object o1, Object o2 )
    {
      Snapshot s1 = (Snapshot)o1;
      Snapshot s2 = (Snapshot)o2;
       
      Date c1Date = s1.getCollectionDate() ; 
      Date c2Date = s2.getCollectionDate() ; 
      
      if ( c1Date == null && c2Date == null ) return 0 ; // neither point has a date. 
      if ( c1Date != null && c2Date == null ) return -1 ; // points with date come before a null date. 
      if ( c1Date == null && c2Date != null ) return 1 ; // points with date come before a null date.
      
      return c1Date.compareTo( c2Date ) ;   
    }
  }

  public static class ChoiceDateComparator implements Comparator
  {

    public int compare( Object o1, Object o2 )
    {
      SnapshotDigest.Choice c1 = (SnapshotDigest.Choice)o1;
      SnapshotDigest.Choice c2 = (SnapshotDigest.Choice)o2;
       
      Date c1Date = getCollectionDate( c1 ) ; 
      Date c2Date = getCollectionDate( c2 ) ; 
      
      if ( c1Date == null && c2Date == null ) return 0 ; // neither point has a date. 
      if ( c1Date != null && c2Date == null ) return -1 ; // points with date come before a null date. 
      if ( c1Date == null && c2Date != null ) return 1 ; // points with date come before a null date.
      
      return c1Date.compareTo( c2Date ) ;  

    }

    /**
     * Takes the date from the first value's snapshot, otherwise from the first error's. A Choice
     * built by getChoices holds items of a single snapshot.
     */
    protected Date getCollectionDate( SnapshotDigest.Choice choice )
    {
      if ( choice.hasValues() )
      {
        Collection values = choice.getValues() ; 
        SnapshotValue val = (SnapshotValue)values.iterator().next();
        return val.getSnapshot().getCollectionDate() ; 
      }
      
      if ( choice.hasErrors() )
      {
        Collection errs = choice.getErrors() ; 
        SnapshotError err = (SnapshotError)errs.iterator().next();
        return err.getSnapshot().getCollectionDate() ; 
      }
      
      return null ; 
      
    }
    
  }
  

}
