/*
 * Renders a DirectiveSet's component, datasource, parameter, cluster, selector and discovery
 * directives as indented multi-line text and writes it to the given Log at debug level. Each
 * nested block is built with tabs(n), which starts a new line followed by n copies of the tab
 * unit, so nesting depth is passed down as an indent count. The debug flag is read once in init,
 * so later log-level changes are not seen by an existing instance.
 */
package motive.instrumentation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.Directive;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OrderedDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.logging.Log;

public class DirectiveLogger
{
protected Log _log;
protected boolean _debugging;
protected DirectiveSet _directives;

/**
 * Tab unit used by tabs(). The two-argument constructor keeps this default, and setTabStr changes
 * it for all later output.
 */
protected String _tabStr = "\t";
  
  protected void init(Log log,DirectiveSet directives,String tabStr)
  {
    _log = log;
    // Cached so each print method can skip logging with a cheap field check.
    _debugging = _log.isDebugEnabled();
    _directives = directives;
    // A null tabStr keeps the default single tab.
    if(tabStr != null){_tabStr=tabStr;};
  }
  
  public DirectiveLogger(Log log,DirectiveSet directives)
  {
    init(log,directives,null);
  }
  
  public DirectiveLogger(Log log,DirectiveSet directives,String tabStr)
  {
    init(log,directives,tabStr);
  }
  /* !!! this might be too much for the prod level log on component discovery */
  protected void printAllComponentDirectives() throws Exception
  {
    // Builds one text block per component and logs each as a separate debug entry. The text is
    // built even when debugging is off; only the logging call is skipped. Header lines use literal
    // "\n\t" instead of _tabStr, so setTabStr changes only the nested discovery-directive blocks.
    Collection comps = _directives.getComponentDirectives();
    Iterator it = comps.iterator();
    while(it.hasNext())
    {
      ComponentDirective component = (ComponentDirective) it.next();
      StringBuffer str = new StringBuffer("NEW COMPONENT");
      str.append("\n\tName=" + component.getComponentName());
      str.append("\n\tId =" + component.getComponentId());
      str.append("\n\tParentId=" + getParentId(component.getParent()));
      str.append("\n\tContextIds =" + component.getContextReferenceIds());
      str.append("\n\tCluster =" + component.hasClusterDirective());

      Vector datasources = component.getDataSourceDirectives();
      Iterator dIt = datasources.iterator();
      while(dIt.hasNext())
      {
        DataSourceDirective ds = (DataSourceDirective) dIt.next();
        str.append("\n\tDATASOURCE");
        str.append("\n\t\tKey=" + ds.getKey());
        Vector params = ds.getParameterDirectives();
        Iterator pIt = params.iterator();
        while(pIt.hasNext())
        {
          ParameterDirective param = (ParameterDirective) pIt.next();
          str.append("\n\t\tPARAMETER");
          str.append("\n\t\t\tName=" + param.getName());
          str.append("\n\t\t\tKey=" + param.getDatasourceKey());
          DiscoveryDirective dd = param.getDiscoveryDirective();
          // Indent 4 places the DISCOVERY DIRECTIVE header at three tabs, under PARAMETER, and its
          // fields at four.
          str.append(printDiscoveryDirective(dd,4));
        } // end while param datasources
      } // end while datasources

      str.append("\n\tCOMPONENT DISCOVERY DIRECTIVES");
      str.append(printDiscoveryDirectives(component.getDiscoveryDirectives(),3));
      
      ClusterDirective cd = component.getClusterDirective();
      if(cd != null)
      {
        str.append("\n\tCLUSTER DIRECTIVES");
        str.append("\n\t\tParentId=" + getParentId(cd.getParent()));
        str.append(printDiscoveryDirective(cd.getDiscoveryDirective(),3));        
      }

      SelectorDirective sd = component.getSelectorDirective();
      if(sd != null)
      {
        str.append("\n\tSELECTOR DIRECTIVES");
        str.append("\n\t\tParentId=" + getParentId(sd.getParent()));
        str.append(printDiscoveryDirective(sd.getDiscoveryDirective(),3));        
      }
      
      if(_debugging) { _log.debug(str); };

    } // end while components
     
   
  }

  public void printAllDiscoveryDirectives ()
  {
    // Checking first avoids formatting every directive when the output would be discarded.
    if(_debugging) 
    { 
      _log.debug("ALL DISCOVERY DIRECTIVES"); 
      _log.debug(printDiscoveryDirectives(_directives.getAllDiscoveryDirectives(),1)); 
    };
  }
  
  public String printDiscoveryDirectives(Collection directives, int indent)
  {
    StringBuffer str = new StringBuffer();
    Iterator it = directives.iterator();
    while(it.hasNext())
    {
      DiscoveryDirective dd = (DiscoveryDirective) it.next();
      str.append(printDiscoveryDirective(dd,indent));      
    }
    return str.toString();
  }

  public String printDiscoveryDirective(DiscoveryDirective dd,int indent)
  {
    // The header sits one level shallower than its fields. With indent 1, the header starts a new
    // line with no tab and each field gets one tab; with indent 0 or less, tabs(-1) adds no tabs.
    StringBuffer str = new StringBuffer(tabs(indent-1) + "DISCOVERY DIRECTIVE");
    String tabStr = tabs(indent);
    str.append(tabStr + "ID=" + dd.getPropertyId());
    str.append( tabStr + "session=" + dd.getSessionId());
    str.append( tabStr + "Transient=" + dd.isTransient());
    str.append( tabStr + "Encrypted=" + dd.isEncrypted());
    str.append( tabStr + "Data Types=" + dd.getDataTypes());
    str.append( tabStr + "Data Sources=" + dd.getRequiredDataSources());
    str.append( tabStr + "Src=" + dd.getSrc());
    str.append( tabStr + "ParentId=" + getParentId(dd.getParent()));
    return str.toString();
  }
  
  public String getParentId(Directive parent)
  {
    String parentID = null;
    if(parent != null)
    {
      // Only OrderedDirective parents supply an ordering id. A null parent or any other type
      // yields null, which the callers print as "null".
      if( OrderedDirective.class.isInstance(parent))
      {
        parentID = ((OrderedDirective) parent).getOrderingId();          
      }
    }
    return parentID;
  }

  public String tabs(int indent)
  {
    // The leading newline lets callers append each field directly, with no separate line break.
    StringBuffer str = new StringBuffer("\n");
    for(int i = 0; i < indent;i++)
    {
      str.append(_tabStr);
    }
    return str.toString();
  }
  
  public void setTabStr(String str){_tabStr = str;}
  
}
