package motive.ecosystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.logging.Log;
import motive.utilities.CollectionExtras;

/**
 * <p>
 * A property represents a numeric, string, location, date, etc. value associated with
 * a model element.</p>
 *
 */
public class ModelProperty extends ModelElement
  implements IProperty, IAllowsConstraints, ICacheableModelElement, PropertyChangeListener
{
  private static final Log log = Log.getLog(ModelProperty.class);
  /**
   * Being transient, the model is not serialized. After deserialization it stays null until
   * setModel is called, and super property lookup and localization depend on it.
   */
  private transient EcoModel model;

  private static final String A_DTYPES = "datatypes";
  private static final String CS_DISCOVERY = "discovery";
  private static final String CS_CHANGEDISCOVERY = "changeDiscovery";

  public static final String SCOPE_MODEL = "Environment";
  public static final String MODELING_NAMESPACE = "Modeling";
  public static final String SCOPE_RESOURCE = "Resource";
  public static final String SCOPE_SESSION = "Session";
  private static final String[] CACHE_SCOPES = new String[] { SCOPE_MODEL, SCOPE_SESSION };

  private IAllowsConstraints acd = null;
  private IAllowsAdditionalInfo ainfo = null;
  private Map scripts;
  
  protected PropertyChangeSupport propertyChangeSupport;

  /**
   * Returns the key of the default discovery script.
   */ 
  public static CommandScript.Key getDefaultCommandScriptKey()
  {
    return CommandScript.Key.DISCOVERY;
  }
  
  /**
   * Returns the key of the default change discovery script.
   */ 
  public static CommandScript.Key getDefaultChangeCommandScriptKey()
  {
    return CommandScript.Key.CHANGE_DISCOVERY;
  }

  /**
   * Creates a property with a generated ID.
   */
  public ModelProperty()
  {
    // No model is attached yet, so setting the ID here sends no notification.
    setID(UID.newID());
    acd = new AllowsConstraintsDelegate(this);
    ainfo = new AllowsAdditionalInfoDelegate(this);
    propertyChangeSupport = new PropertyChangeSupport(this);
    scripts = new Hashtable();
    initializeArrayAttribute(A_DTYPES);
    setUsedForComparison(true);
  }

  /**
   * Generates the property ID. Use this when you don't need to
   * assign a specific ID to the property.
   * @param aModelElement the model element owning the property.
   */
  public ModelProperty(ModelElement aModelElement)
  {
    acd = new AllowsConstraintsDelegate(this);
    ainfo = new AllowsAdditionalInfoDelegate(this);
    propertyChangeSupport = new PropertyChangeSupport(this);
    scripts = new Hashtable();

    setID(UID.newID());
    setModelElement(aModelElement);
    setUsedForComparison(true);
    initializeArrayAttribute(A_DTYPES);
  }

  /**
   * Creates a named property with a generated ID on the specified model element.
   */
  public ModelProperty(ModelElement aModelElement, String name)
  {
    this(aModelElement, UID.newID(), name);
  }

  /**
   * Creates a named property with the specified ID on the specified model element.
   * A new ID is generated when anId is null.
   */
  public ModelProperty(ModelElement aModelElement, String anId, String name)
  {
    acd = new AllowsConstraintsDelegate(this);
    ainfo = new AllowsAdditionalInfoDelegate(this);
    propertyChangeSupport = new PropertyChangeSupport(this);
    scripts = new Hashtable();
    initializeArrayAttribute(A_DTYPES);
    setUsedForComparison(true);

    // The check runs after the delegates exist. A null element or a null or empty name is
    // rejected, while a null ID is replaced by a generated one.
    if ((aModelElement == null) || (name == null) || (name.length() == 0))
    {
      throw new IllegalArgumentException("ModelProperty constructor: ModelElement or name is null");
    }

    if (anId == null)
    {
      anId = UID.newID();
    }

    setID(anId);
    setModelElement(aModelElement);
    setName(name);
  }

  @Override
  public String getNamespace()
  {
    return (String) getAttribute("namespace");
  }

  @Override
  public void setNamespace(String ns)
  {
    addAttribute("namespace", ns);
    // The old value is always passed as null, so PropertyChangeSupport fires even when the value
    // is unchanged, and sub properties see every call. All setters in this class follow the same
    // pattern.
    propertyChangeSupport.firePropertyChange("namespace", null, ns);
  }

  @Override
  public boolean isUsedForComparison()
  {
    return super.useForComparison();
  }

  @Override
  public void setUsedForComparison(boolean value)
  {
    super.setUseForComparison(value);
    propertyChangeSupport.firePropertyChange("usedForComparison", null, new Boolean(value));
  }

  /**
   * Indicates whether this property is a unique key.
   */
  @Override
  public boolean isUniqueKey()
  {
    return getBoolean("isUniqueKey", false);
  }

  /**
   * Indicates whether this property is a unique key.
   */
  @Override
  public void setIsUniqueKey(boolean isUniqueKey)
  {
    addBoolean("isUniqueKey", isUniqueKey);
    propertyChangeSupport.firePropertyChange("isUniqueKey", null, Boolean.valueOf(isUniqueKey));
  }

  @Override
  public boolean isCacheable()
  {
    return getBoolean("isCacheable", false);
  }

  @Override
  public void setIsCacheable(boolean val)
  {
    addBoolean("isCacheable", val);
    propertyChangeSupport.firePropertyChange("isCacheable", null, new Boolean(val));
  }

  @Override
  public String getCacheableScope()
  {
    return (String) getAttribute("cacheableScope");
  }

  @Override
  public void setCacheableScope(String scopeStr)
  {
    addAttribute("cacheableScope", scopeStr);
    propertyChangeSupport.firePropertyChange("cacheableScope", null, scopeStr);
  }

  //returns false if the attribute is not set
  @Override
  public boolean isChangeable()
  {
    return getBoolean("isChangeable", false);
  }

  @Override
  public void setIsChangeable(boolean val)
  {
    addBoolean("isChangeable", val);
    propertyChangeSupport.firePropertyChange("isChangeable", null, new Boolean(val));
  }

  /**
   * The property's parent. A property must have a parent.
   */
  public ModelElement getModelElement()
  {
    return (ModelElement) getAttribute("modelElement");
  }

  /**
   * Set the property's parent.
   */
  public void setModelElement(ModelElement value)
  {
    addAttribute("modelElement", value);
  }

  /**
   * Returns the additional info collection associated with this property.
   */
  public Collection getAdditionalInfo()
  {
    return ainfo.getAdditionalInfo();
  }

  /**
   * Returns the additional info collection associated with this property
   * and the specified context identifier.
   */
  public Collection getAdditionalInfo(String aContext)
  {
    return ainfo.getAdditionalInfo(aContext);
  }

  /**
   * Adds the specified AdditionalInfo to this property.
   */
  public void addAdditionalInfo(AdditionalInfo value)
  {
    ainfo.addAdditionalInfo(value);
  }

  /**
   * Removes the specified additional information.
   */
  public void removeAdditionalInfo(AdditionalInfo value)
  {
    ainfo.removeAdditionalInfo(value);
  }

  /**
   * Removes all additional information for a particular context id.
   */
  public void removeAdditionalInfoContext(String aContext)
  {
    ainfo.removeAdditionalInfoContext(aContext);
  }

  /**
   * Removes all additional information.
   */
  public void removeAllAdditionalInfo()
  {
    ainfo.removeAllAdditionalInfo();
  }

  /**
   * Set the long description for the property.
   */
  @Override
  public void setDescription(String value)
  {
    addAttribute("description", value);
    propertyChangeSupport.firePropertyChange("description", null, value);
  }

  /**
   * Equality of model properties is defined by equal names and equal parent model elements.
   * You cannot have two properties on the same model element with the same name.
   */
  @Override
  public boolean equals(Object another)
  {
    // two properties equal if name and model elements are equal
    if (another == null)
    {
      return false;
    }

    if (this == another)
    {
      return true;
    }

    if (!(another instanceof ModelProperty))
    {
      return false;
    }

    // IDs are not compared, so a clone that keeps the same model element and name equals its
    // original.
    ModelProperty theirProperty = (ModelProperty) another;
    ModelElement ourModelElement = getModelElement();
    ModelElement theirModelElement = theirProperty.getModelElement();

    // Passes only when both sides are null or both are set. A null on one side alone makes the
    // properties unequal; the same rule applies to names below.
    if ((ourModelElement == null) && (theirModelElement == null) || (ourModelElement != null)
           && (theirModelElement != null))
    {
      ;
    }
    else
    {
      return false;
    }

    if ((ourModelElement != null) && !ourModelElement.equals(theirModelElement))
    {
      return false;
    }

    String ourName = getName();
    String theirName = theirProperty.getName();

    if ((ourName == null) && (theirName == null) || (ourName != null) && (theirName != null))
    {
      ;
    }
    else
    {
      return false;
    }

    if ((ourName != null) && !ourName.equals(theirName))
    {
      return false;
    }

    return true;
  }

  /**
   * Property hash codes are based on the parent model element's hash code and the
   * property name.
   */
  @Override
  public int hashCode()
  {
    // The result is the XOR of the parent's hash and the name's hash, matching equals, and 0 when
    // both are null. Renaming or re-parenting a property held in a hash-based collection changes
    // its hash, so the collection can no longer find it.
    int hash = 0;

    if (getModelElement() != null)
    {
      hash ^= getModelElement().hashCode();
    }

    if (getName() != null)
    {
      hash ^= getName().hashCode();
    }

    return hash;
  }

  /**
   * Returns true if the property was added to the model element (inherits from)
   * from the specified property template.
   */
  public boolean isFromTemplate(String propertyTemplateKey)
  {
    Collection info = getAdditionalInfo();

    for (Iterator it = info.iterator(); it.hasNext();)
    {
      AdditionalInfo theInfo = (AdditionalInfo) it.next();

      // A match needs context "EcoGlossary", key "Property.Template", and the template key as the
      // value.
      if ("EcoGlossary".equals(theInfo.getContext()) && "Property.Template".equals(theInfo.getKey())
              && theInfo.getValue().equals(propertyTemplateKey))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Used to determine if property is bound to specified dataSource parameter.
   * 
   * @return true if bound to specified dataSource parameter else false.
   */
  public boolean isBoundToParameter(String dataSourceKey, String parameterName)
  {
    Collection info = getAdditionalInfo();

    for (Iterator it = info.iterator(); it.hasNext();)
    {
      AdditionalInfo theInfo = (AdditionalInfo) it.next();

      // For a data source binding, the key is the data source key and the value is
      // "key/parameter". With key "ds1" and parameter "host", the value must be "ds1/host".
      if ("DataSource".equals(theInfo.getContext()) && theInfo.getKey() != null && theInfo.getKey().equals(dataSourceKey)
              && theInfo.getValue().equals(dataSourceKey + "/" + parameterName))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Used to determine if property is bound to specified resource type parameter.
   * 
   * @return true if bound to specified resource type parameter else false.
   */
  public boolean isBoundToResourceType(String resourceTypeKey, String parameterName)
  {
    Collection info = getAdditionalInfo();

    for (Iterator it = info.iterator(); it.hasNext();)
    {
      AdditionalInfo theInfo = (AdditionalInfo) it.next();

      // Resource-type bindings are laid out the other way round. The key is
      // "resourceType/parameter", e.g. "rt1/port", and the value is this property's ID.
      if ("DataMart".equals(theInfo.getContext()))
      {
        String rsUri = resourceTypeKey + "/" + parameterName;
        if (theInfo.getValue().equals(getId()) 
                && rsUri.equals(theInfo.getKey()))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the DataSources this property is bound to through its DataSource binding information.
   */
  public Collection getAssociatedDataSources()
  {
    Collection info = getAdditionalInfo();
    Vector associatedDataSources = new Vector();
    IDataSourceService dataSrcService = 
      EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem");
    
    for (Iterator it = info.iterator(); it.hasNext();)
    {
      AdditionalInfo theInfo = (AdditionalInfo) it.next();
      String datasourceKey = theInfo.getKey();
      
      // Only directly bound data sources count. A lookup that throws is logged and skipped, so the
      // result can hold fewer entries than there are bindings.
      if (theInfo.getContext().equals("DataSource"))
      { // Property is directly bound to a datasource
        try
        {
          DataSource datasource = dataSrcService.findDataSourceByKey(datasourceKey);
          associatedDataSources.add(datasource);
        }
        catch(ServiceInvocationException s)
        {
          log.error("ServiceInvocationException while finding data source : " + datasourceKey);
        }

      }
    }
    return associatedDataSources;
  }

  /**
   * Returns the names of the parent component's capabilities that use the specified DataSource.
   * @param ds DataSource bound to the Property.
   * @return the capability names.
   */
  private Vector getAssocCapabilityNames(DataSource ds)
  {
    Vector assocCapNames = new Vector();
    // The owning element must be a Component. A capability's name is added once for each of its
    // data sources whose key matches, so names can repeat.
    Component parent = (Component) getModelElement();

    if (parent.getCapabilities() != null)
    {
      Iterator iter = parent.getCapabilities().iterator();
      while (iter.hasNext())
      {
        Capability cap = (Capability) iter.next();
        Iterator dataSources = cap.getDataSources().iterator();
        while (dataSources.hasNext())
        {
          DataSource dataSource = (DataSource) dataSources.next();
          if (ds.getKey().equals(dataSource.getKey()))
          {
            assocCapNames.add(cap.getName());
          }
        }
      }
    }
    return assocCapNames;
  }

  /**
   * Adds a constraint to this element.
   */
  @Override
  public void addConstraint(ModelConstraint aConstraint)
  {
    acd.addConstraint(aConstraint);
  }

  /**
   * Returns all constraints assigned to this element.
   */
  @Override
  public Collection getConstraints()
  {
    return acd.getConstraints();
  }

  @Override
  public int getConstraintCount()
  {
    return acd.getConstraintCount();
  }

  /**
   * Indicates whether this property is transient.
   */
  @Override
  public boolean isTransient()
  {
    return getBoolean("isTransient", false);
  }

  /**
   * Indicates whether this property is transient.
   */
  @Override
  public void setIsTransient(boolean value)
  {
    addBoolean("isTransient", value);
    propertyChangeSupport.firePropertyChange("isTransient", null, new Boolean(value));
  }

  @Override
  public boolean isNotable()
  {
    return getBoolean("isNotable", false);
  }

  @Override
  public void setIsNotable(boolean value)
  {
    addBoolean("isNotable", value);
    propertyChangeSupport.firePropertyChange("isNotable", null, new Boolean(value));
  }
  
  /**
   * Gets the default discovery script for this property.
   * @return the default discovery script or null if one is not defined.
   */
  @Override
  public CommandScript getDefaultDiscoveryScript()
  {
    return (CommandScript) scripts.get(getDefaultCommandScriptKey());
  }
  
  /**
   * Indicates whether this property has a default discovery script defined. 
   */
  @Override
  public boolean hasDefaultDiscoveryScript()
  {
    return getDefaultDiscoveryScript() != null;
  }
  
  public CommandScript getDefaultChangeScript()
  {
    return (CommandScript) scripts.get(getDefaultChangeCommandScriptKey());
  }
  
  public boolean hasDefaultChangeScript()
  {
    return getDefaultChangeScript() != null;
  }
  
  /**
   * Gets the command script for a key.
   */
  @Override
  public CommandScript getCommandScript(CommandScript.Key key)
  {
    return (CommandScript) scripts.get(key);
  }
  
  /**
   * Sets the command script under its own key.
   * @param cs the command script to set.
   */
  @Override
  public void setCommandScript(CommandScript cs)
  {
    setCommandScript(cs.getKey(), cs);
  }
  
  /**
   * Sets the command script for an id.
   * @param id
   * @param value the command script to set.
   */
  @Override
  public void setCommandScript(CommandScript.Key id, CommandScript value)
  {
    CommandScript oldValue = getCommandScript(id);
    scripts.put(id, value);
    value.setKey(id);
    
    if(value != null)
    {
      value.setModelElement(this);
      // Listening moves from the replaced script to the new one, so edits to the old script no
      // longer reach this property.
      if(oldValue != null)
        oldValue.removePropertyChangeListener(this);
      value.addPropertyChangeListener(this);
    }
    
    // The payload maps the key to the script so sub properties can replay it in propertyChange.
    Map payload = new Hashtable();
    payload.put(id, value);
    propertyChangeSupport.firePropertyChange("commandScript", null, payload);
  }

  @Override
  public boolean hasCommandScript(CommandScript.Key id)
  {
    return getCommandScript(id) != null;
  }

  /**
   * gets an immutable view of the command script keys.
   * @return a read only view of the command script keys.
   */
  @Override
  public Collection getCommandScriptKeys()
  {
    return Collections.unmodifiableCollection(scripts.keySet());
  }
  
  @Override
  public Collection getCommandScripts()
  {
    return Collections.unmodifiableCollection(scripts.values());
  }
  
  /**
   * Indicates whether this element contains the specified constraint.
   */
  @Override
  public boolean containsConstraint(ModelConstraint aConstraint)
  {
    return acd.containsConstraint(aConstraint);
  }

  @Override
  public void removeConstraint(ModelConstraint aConstraint)
  {
    acd.removeConstraint(aConstraint);
  }

  @Override
  public void removeAllConstraints()
  {
    acd.removeAllConstraints();
  }

  @Override
  public Layer getLayer()
  {
    String key = getLayerKey();
    if (key == null)
    {
      return null;
    }
    return EcoServiceFacade.getInstance().findLayerByKey(key);
  }

  @Override
  public void setLayer(Layer value)
  {
    // A null layer leaves the current key unchanged; clearing has to go through setLayerKey(null).
    if (value != null)
    {
      setLayerKey(value.getKey());
    }
  }

  @Override
  public String getLayerKey()
  {
    return (String) getAttribute("layerKey");
  }

  @Override
  public void setLayerKey(String value)
  {
    addAttribute("layerKey", value);
    propertyChangeSupport.firePropertyChange("layerKey", null, value);
  }

  @Override
  public void setDatatype(PropertyDatatype value)
  {
    setDatatype(0, value);
  }
  
  public boolean isModelLink()
  {
    if ( getDatatype().getName().equals("ModelLink") )
      return true;
    else
      return false;
  }

  public String getConstantValue()
  {
    Collection additionalInfos = getAdditionalInfo(MODELING_NAMESPACE);
    if( additionalInfos == null || additionalInfos.size() == 0)
      return null;
    
    for(Iterator it = additionalInfos.iterator(); it.hasNext(); )
    {
      AdditionalInfo nameInfo = (AdditionalInfo) it.next();
      if( "constant".equals(nameInfo.getKey()) )
      {
        return nameInfo.getValue();
      }
    }
    return null;
  }
  
  
  public boolean hasConstantValue()
  {
    return getConstantValue() != null;
  }

  
  public void setConstantValue(String value)
  {
    // Setting a constant turns discovery off. Each call adds another "constant" entry instead of
    // replacing one; getConstantValue returns the first entry the collection yields.
    if(isDiscoverable())
      this.setDiscoverable(false);
    
    AdditionalInfo info0 = AdditionalInfo.newInstance("constant", value, MODELING_NAMESPACE);
    this.addAdditionalInfo(info0);
  }

  
  @Override
  public PropertyDatatype getDatatype()
  {
    return getDatatype(0);
  }

  public PropertyDatatype getSubDatatype()
  {
    return getDatatype(1);
  }

  @Override
  public PropertyDatatype getDatatype(int depth)
  {
    String key = getDatatypeKey(depth);
    if (key == null)
    {
      return null;
    }
    return EcoServiceFacade.getInstance().findPropertyDatatypeByKey(key);
  }

  @Override
  public void setDatatype(int depth, PropertyDatatype value)
  {
    // A null datatype leaves the key at that depth unchanged.
    if (value != null)
    {
      setDatatypeKey(depth, value.getKey());
    }
  }

  /**
   * Removes the data type reference at this depth.
   */
  public String removeDatatypeKey(int depth)
  {
    // Reads the raw attribute, so unlike getDatatypeKey it never assigns the default datatype.
    // Removing a key shifts every deeper key up by one depth.
    Vector dtypes = (Vector) getAttribute(A_DTYPES);
    if (depth >= dtypes.size())
      return null;
    return (String) dtypes.remove(depth);
  }

  /**
   * Retrieves data type reference. This implies a data type is needed at this depth
   */
  @Override
  public String getDatatypeKey(int depth)
  {
    Vector dtypes = getDatatypes();
    // A depth past the last key returns null; a negative depth makes Vector.get throw.
    if (depth >= dtypes.size())
    {
      return null;
    }
    return (String) dtypes.get(depth);
  }

  /**
   * Sets the data type key at the specified depth, replacing any key already set at that depth.
   */
  @Override
  public void setDatatypeKey(int depth, String datatype)
  {
    Vector dtypes = (Vector) getAttribute(A_DTYPES);
    // Keys can only be replaced or appended at the end. With two keys set, depth 2 appends, while
    // depth 3 makes Vector.add throw ArrayIndexOutOfBoundsException.
    if (depth < dtypes.size())
    {
      dtypes.set(depth, datatype);
    }
    else
    {
      dtypes.add(depth, datatype);
    }
    // The depth is boxed as the map key so that sub properties can replay the same depth in
    // propertyChange.
    Map val = new Hashtable();
    val.put(new Integer(depth), datatype);
    propertyChangeSupport.firePropertyChange("datatypeKey", null, val);

  }

  @Override
  public int getDatatypeDepth()
  {
    Vector dtypes = getDatatypes();
    return dtypes.size();
  }

  /**
   * Returns the collection of the data type keys. If no data type was defined, the default
   * property data type is assigned first.
   */
  private Vector getDatatypes()
  {
    // Reading the list assigns the default datatype when it is empty, so a getter can fire a
    // "datatypeKey" event. If the default is null, nothing is added and the list stays empty.
    Vector dtypes = (Vector) getAttribute(A_DTYPES);
    //there 'shall' be at least one data type
    if (dtypes.size() == 0)
    {
      setDatatype(EcoServiceFacade.getInstance().getDefaultPropertyDatatype());
    }
    return dtypes;
  }

  /**
   * Performs a deep clone. The command scripts will still reference the old properties in the ModelElement.
   * The script resolver should be called afterwards to adjust the references.
   * The associated model element is not cloned and remains the same object.
   */
  @Override
  public synchronized Object clone()
    throws CloneNotSupportedException
  {
    ModelProperty clone = (ModelProperty) super.clone();
    clone.setName(getName());
    clone.setNamespace(getNamespace());
    //keep the original ID as a transient value
    clone.addTransient("clonedID", this.getID());

    clone.setDescription(getDescription());

    clone.setLayerKey(getLayerKey());
    // Keys are copied in ascending depth so that each setDatatypeKey call replaces or appends, as
    // that method requires. getDatatypeDepth may first assign the default datatype to this
    // property.
    for (int i = 0; i < getDatatypeDepth(); i++)
    {
      clone.setDatatypeKey(i, getDatatypeKey(i));
    }
    clone.setIsUniqueKey(isUniqueKey());
    clone.setDiscoverable(isDiscoverable());
    clone.setIsEncrypted(isEncrypted());
    clone.setIsTransient(isTransient());
    clone.setIsNotable(isNotable());
    clone.setIsDontShow(isDontShow());
    clone.setIsChangeable(isChangeable());
    clone.setIsCacheable(isCacheable());
    clone.setCacheableScope(getCacheableScope());
    clone.setUsedForComparison(isUsedForComparison());

    //set the command script
    for(Iterator it = getCommandScriptKeys().iterator(); it.hasNext(); )
    {
      // Each script is cloned and set through setCommandScript. The copy's model element becomes
      // the clone, and the clone listens to the copy rather than to this property's script.
      CommandScript.Key id = (CommandScript.Key) it.next();
      CommandScript cs = (CommandScript) scripts.get(id);
      CommandScript clonedCs = (CommandScript) cs.clone();
      clone.setCommandScript(id, clonedCs);
    }

    for (Iterator it = getConstraints().iterator(); it.hasNext();)
    {
      ModelConstraint mc = (ModelConstraint) it.next();
      clone.addConstraint((ModelConstraint) mc.clone());
    }

    for (Iterator it = getAdditionalInfo().iterator(); it.hasNext();)
    {
      AdditionalInfo ai = (AdditionalInfo) it.next();
      clone.addAdditionalInfo((AdditionalInfo) ai.clone());
    }

    return clone;
  }
  
  /**
   * performs a clone for copy operation. This method resolves the Discovery script of the clone.
   * @return the cloned property, or null if this property has no model element.
   */
  public synchronized Object cloneForCopy()
    throws CloneNotSupportedException
  {
    ModelElement comp = getModelElement();
    if(comp != null)
    {
      // The clone keeps this property's model element. Clearing the model leaves the copy
      // detached: it resolves no super property, and setID sends no notification.
      ModelProperty cloneProperty = (ModelProperty) clone();
      cloneProperty.setModel(null);
      
      HashMap oldIDsToNew = new HashMap();  // map of old/new property IDs to be used by the discovery script resolver
      DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
      // clonedID, stored by clone(), is this property's ID. The resolver rewrites script
      // references from it to the clone's ID.
      Object oldID = cloneProperty.getTransient("clonedID");
      oldIDsToNew.put(oldID, cloneProperty.getID());
  
      CloneHelper.resolveSinglePropertyDiscoveryScript(cloneProperty, (Component) comp, oldIDsToNew,
        discoveryScriptResolver, true);
      
      return cloneProperty;
    }
    else
    {
      log.error("could not clone property: " + getName() + "; property's model element is null");
      return null;
    }
  }
  
  /**
   * performs a clone for paste operation. This method resolves the Discovery script of the clone
   * and ensures that the name is unique in the selected model element. 
   * @param selectedElement The model element to which this property will be pasted.
   * @return the paste property.
   */
  public synchronized Object cloneForPaste(ModelElement selectedElement) 
    throws CloneNotSupportedException
  {
    ModelProperty cloneProperty = (ModelProperty) clone();
    
    //make sure property name is unique for selectedElement
    Vector properties = ((Component)selectedElement).getProperties();  
    Collection existingNames = CollectionExtras.collectionFromInvoke("getName", properties);
    if(existingNames.contains(cloneProperty.getName()))
    {
      String copyName = CloneHelper.getCopyName(cloneProperty.getName(), existingNames); 
      cloneProperty.setName(copyName);
    }
    
    // Giving the clone this property's model also registers the clone with its super property, as
    // setModel does.
    cloneProperty.setModel(getModel());
    
    HashMap oldIDsToNew = new HashMap();  // map of old/new property IDs to be used by the discovery script resolver
    DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
    Object oldID = cloneProperty.getTransient("clonedID");
    oldIDsToNew.put(oldID, cloneProperty.getID());
  
    CloneHelper.resolveSinglePropertyDiscoveryScript(cloneProperty, (Component) selectedElement, 
        oldIDsToNew, discoveryScriptResolver, true);

      
    return cloneProperty;
  }

  /**
   * Returns the name.
   */
  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public void clearAllAttributes()
  {
    super.clearAllAttributes();
    initializeArrayAttribute(A_DTYPES);
    // The parent class clears the datatypes list too, so it is recreated here. The fresh change
    // support drops every listener, so sub properties are detached as well.
    propertyChangeSupport = new PropertyChangeSupport(this);
    acd = new AllowsConstraintsDelegate(this);
    ainfo = new AllowsAdditionalInfoDelegate(this);
    scripts = new Hashtable();
  }
  
  /**
   * getCacheScopes method returns the list of all Cacheable Scopes
   * @return Cacheable Scopes list in canonical form
   */
  public static String[] getCacheScopes()
  {
    // The shared array itself is returned, so a caller writing into it changes the scopes seen by
    // every later caller.
    return CACHE_SCOPES;
  }
  
  /**
   * getDefaultScope method returns the default cacheable scope
   * @return Default cacheable scope
   */
  public static String getDefaultScope()
  {
    return SCOPE_SESSION;
  }

  @Override
  public Collection validate(Collection problems)
  {
    // Scripts are rewritten to ID form first, with unexpected runtime errors not reported, so the
    // checks below read the rewritten text.
    validateAndUpdatePropertyReferences(problems, false);
    ModelElement me = getModelElement();
    Component comp = null;
    if( me instanceof Component)
    {
      comp = (Component) me;
      // The cluster-scope check runs only when neither the owning component nor its parent
      // component is a cluster. Each reference found becomes one issue.
      if(!comp.isCluster())
      {
        Component propGrandParent = null;
        ModelElement mePropGrandParent = comp.getParent();
        if(mePropGrandParent instanceof Component)
         {
           propGrandParent = (Component) mePropGrandParent;
         }
      if((propGrandParent == null)||(!propGrandParent.isCluster()))
      {
        for(Iterator it = getCommandScriptKeys().iterator(); it.hasNext(); )
        {
          CommandScript.Key cid = (CommandScript.Key) it.next();
              Vector invalidRefs = getClusterScopePropReferences(comp, cid);
          if( invalidRefs != null  && invalidRefs.size() > 0)
          {
            for(int i = 0; i < invalidRefs.size(); i++)
            {
              String invRef = (String)invalidRefs.elementAt(i);
              String msg = "The property refers to property " + 
                             '\"' + invRef + "\" that has a cluster scope.";
            problems.add(new ValidationIssue(this, msg));
          }
        }
      }
    }
      }
    }
    for(Iterator it = getCommandScriptKeys().iterator(); it.hasNext(); )
    {
      CommandScript.Key cid = (CommandScript.Key) it.next();
      problems.addAll(validateNoInvalidOptionSetReferences(cid));
    }
    return problems;
  }

  /**
   * Ensure that: 1. A property on an OptionSet should not reference a property on an
   * Option within the OptionSet. 2. A Non-abstract property on an OptionSet should
   * not reference a property on the OptionSet that is abstract.
   */
  private Collection validateNoInvalidOptionSetReferences(CommandScript.Key commandScriptKey)
  {
    ArrayList problems = new ArrayList();
    ModelElement containingElement = getModelElement();

    // Abstract scripts and properties outside an OptionSet need no check.
    if(hasAbstractCommandScript(commandScriptKey) || !(containingElement instanceof OptionSet))
      return problems;

    OptionSet optionSet = (OptionSet)containingElement;

    DiscoveryScriptResolver dsr = DiscoveryScriptResolver.newInstance();
    Set referencedElems = new HashSet();
    dsr.findReferences(model, getCommandScript(commandScriptKey).getText(), optionSet, referencedElems);
    for (Iterator iter = referencedElems.iterator(); iter.hasNext();)
    {
      ModelElement referencedProperty = (ModelElement)iter.next();
      if (!(referencedProperty instanceof ModelProperty))
      {
        continue;
      }
      ModelProperty refProp = (ModelProperty)referencedProperty;
      ModelElement referencedContainer = refProp.getModelElement();
      if (referencedContainer instanceof Component)
      {
        Component comp = (Component)referencedContainer;
        // Both checks apply to each referenced property, so one reference can produce two issues.
        if (optionSet.containsComponent(comp))
        {
          String msg = "Property on an OptionSet cannot reference a property on an Option contained within the OptionSet";
          problems.add(new ValidationIssue(this, msg));
        }
        if (optionSet.containsProperty(refProp) && refProp.hasAbstractCommandScript(commandScriptKey))
        {
          String msg = "Within an OptionSet a non-abstract property cannot reference an abstract property";
          problems.add(new ValidationIssue(this, msg));
        }
      }
    }

    return problems;
  }

  /*
   * Returns the references of the specified command script to properties on other components
   * that have cluster scope (the component or its parent is a cluster).
   */
  private Vector getClusterScopePropReferences(Component comp, CommandScript.Key commandScriptKey)
  {
    Vector invalidRefs = new Vector();
    DiscoveryScriptResolver dsr = DiscoveryScriptResolver.newInstance();
    Set referencedElems = new HashSet();
    dsr.findReferences(model, getCommandScript(commandScriptKey).getText(), comp, referencedElems);
    Iterator iter = referencedElems.iterator();
    while (iter.hasNext())
    {
      ModelElement modEl = (ModelElement)iter.next();
      if ((modEl instanceof ModelProperty))
      {
        ModelProperty refProp = (ModelProperty)modEl;

        ModelElement mePropLivesOn = refProp.getModelElement();
        Component refComp = null;
        if( mePropLivesOn instanceof Component)
        {
          refComp = (Component) mePropLivesOn;
        }
        // References to this component's own properties, or to properties not held by a Component,
        // are never reported. Other references are reported when their component or its parent is
        // a cluster.
        if((refComp == null)||(comp.equals(refComp)))
        {
          continue;
        }
        if (refComp.isCluster())
        {
          invalidRefs.add(new String(refProp.getName()+"("+refComp.getName()+")" ));
        }
        else
        {
          Component refGrandParent = null;
          ModelElement meRefGrandParent = refComp.getParent();
          if( meRefGrandParent instanceof Component)
          {
            refGrandParent = (Component) meRefGrandParent;
            if((refGrandParent != null)&&(refGrandParent.isCluster()))
              invalidRefs.add(new String(refProp.getName()+" ("+refComp.getName()+")" ));
         }
        }
      }
    }
    return invalidRefs;
  }

  @Override
  public boolean isEncrypted()
  {
    return getBoolean("isEncrypted", false);
  }

  @Override
  public void setIsEncrypted(boolean value)
  {
    addBoolean("isEncrypted", value);
    propertyChangeSupport.firePropertyChange("isEncrypted", null, new Boolean(value));
  }

  @Override
  public boolean isDontShow()
  {
    return getBoolean("isDontShow", false);
  }

  @Override
  public void setIsDontShow(boolean value)
  {
    addBoolean("isDontShow", value);
    propertyChangeSupport.firePropertyChange("isDontShow", null, new Boolean(value));
  }

  @Override
  public EcoModel getModel()
  {
    return model;
  }

  @Override
  public void setModel(EcoModel model)
  {
    this.model = model;
    ((AllowsConstraintsDelegate)acd).setParentModel(model);
    // Without a model, getSuperProperty returns null, so a super property ID stored before the
    // model was set is only registered here. addSubProperty skips a repeat registration.
    ModelProperty superProperty = getSuperProperty();
    if(superProperty != null)
      superProperty.addSubProperty(this);
  }

  /**
   * Sets the baseID of this property.
   */
  public void setBaseId(String baseId)
  {
    if (baseId == null)
      throw new IllegalArgumentException();
    addAttribute("baseId", baseId);
  }
  
  /**
   * Sets the super property of this property to the specified property.
   * Ensure that an entry in the property change listeners collection is set to 
   * this property to handle super property changes.
   * @param prop the new super property.
   */
  public void setSuperProperty(ModelProperty prop)
  {
    if(prop != null)
      setSuperPropertyId(prop.getId());
    else
      setSuperPropertyId(null);

  }
    
    /**
     * Add possible result (enum value) to object.
     * @param displayKey localized display key to use
     * @param resultValue the result value.
     */
    public void addPossibleResult(String displayKey, String resultValue)
    {
      AdditionalInfo info = new AdditionalInfo();
      info.setContext("possibleresult");
      info.setKey(resultValue);
      // A null or empty display key leaves the value unset, so decodeResult later returns the raw
      // value.
      if(displayKey != null && displayKey.length() > 0)
      {
        info.setValue(displayKey);
      }
      addAdditionalInfo(info);
    }
    
    /**
     * Method to decode an actual value obtained from a software or message into the 
     * localized display value.
     * @param resultValue actual resource value discovered or obtained from a message.
     * @return the decoded string if decoding works ... or resultValue unmodified if 
     * no decodings defined ... or decodings do not match value.
     */
    public String decodeResult(String resultValue)
    {
      List possibleResults = getPossibleResults();
      //if no possible results defined then assume resultValue is both the raw and display value
      
      if(possibleResults != null && !possibleResults.isEmpty())
      {
        Iterator iter = possibleResults.iterator();
        while(iter.hasNext())
        {
          PropertyValue possibleResult = (PropertyValue)iter.next();
          
          // The first possible result whose code matches wins. It is localized through the model,
          // which must then be set.
          if(resultValue.equals(possibleResult.getValueCode()))
          {
            if(possibleResult.getValueKey() != null)
              return getLocalizedValue(possibleResult.getValueKey());
            else
              return resultValue;
          }
        }
      }
      return resultValue;
    }
    
    /**
     * Add possible result (enum value) to object.
     * @param resultValue the result value.
     */
    public void addPossibleResult(String resultValue)
    {
      addPossibleResult(null, resultValue);
    }
    
  /**
   * Method is used to obtain a list of {@link PropertyValue} objects where the valueCode is the
   * Enum value defined for the property, and the value in the ValueType is the a raw Enum value.
   * @return the list of {@link PropertyValue} objects that represent the possible values, or null if none.
   * @see {@link AdditionalInfo}
   */
  public List getPossibleResults()
  {
    Collection addInfos = getAdditionalInfo("possibleresult");
    if(addInfos == null || addInfos.size() == 0)
    {
      return null;
    }
    // Returns null, not an empty list, when no possible results are defined.
    List result = new ArrayList(addInfos.size());
    int count = 0;
    for(Iterator iterator = addInfos.iterator(); iterator.hasNext();)
    {
        AdditionalInfo addInfo = (AdditionalInfo)iterator.next();
        PropertyValue pvalue = new PropertyValue();
        pvalue.setValueType(getDatatype());
        // The display key is stored as the info value and is null when none was given. The raw
        // result is stored as the info key and becomes the valueCode.
        pvalue.setValueKey(addInfo.getValue());
        pvalue.setValueCode(addInfo.getKey());
        // The value falls back to the display key only when the code is null.
        pvalue.setValue(pvalue.getValueCode() == null ? pvalue.getValueKey() : pvalue.getValueCode());
        result.add(pvalue);
    }
    return result;
  }

  @Override
  public void setName(String val)
  {
    super.setName(val);
    propertyChangeSupport.firePropertyChange("name", null, val);
  }
  
  /**
   * Sets the super property id.
   * 1. removed this as a listener from the current super property.
   * 2. ensures this property is added a listener to the super property.
   * @param id
   */
  public void setSuperPropertyId(String id)
  {
    // The old super property must be looked up before the attribute changes, because afterwards
    // getSuperProperty resolves the new ID. A null ID only detaches this property from the old
    // super property.
    ModelProperty superProp = getSuperProperty();
    if(superProp != null)
      superProp.removeSubProperty(this);
    
    addAttribute("superPropertyId", id);
    
    superProp = getSuperProperty();
    if(superProp != null)
      superProp.addSubProperty(this);
  }
  
  /**
   * Gets the super property id.
   * @return The id of the super property.
   */
  public String getSuperPropertyId()
  {
    return (String) getAttribute("superPropertyId");
  }
  
  /**
   * Gets the super property.
   * @return The super property. If the model is null, null is returned.
   */
  public ModelProperty getSuperProperty()
  {
    // Resolving needs both a super property ID and a model. The element found under that ID is
    // cast, so it must be a ModelProperty.
    String superId = getSuperPropertyId();
    if(superId != null)
    {
      EcoModel model = getModel();
      if(model == null)
        return null;
      
      ModelProperty prop = (ModelProperty) model.getElementWithID(superId);
      return prop;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Indicates whether the property has sub properties.
   */
  public boolean hasSubProperties()
  {
    return getSubProperties() != null && getSubProperties().size() > 0;
  }
  
  /**
   * Gets sub properties of this properties. Sub properties
   * are properties that extend this property.
   * @return The collection of the sub properties.
   */
  public Collection getSubProperties()
  {
    Vector ret = new Vector();
    // Only listeners that are ModelProperty instances count as sub properties; any other listener
    // on the same support is left out.
    PropertyChangeListener[] listeners = propertyChangeSupport.getPropertyChangeListeners();
    for(int i = 0 ; i < listeners.length; i++)
    {
      if(listeners[i] instanceof ModelProperty)
        ret.add(listeners[i]);
    }
    return Collections.unmodifiableCollection(ret);
  }
  
  /**
   * Adds the listener as a subProperty.
   * @param listener the listener to add.
   */
  public void addSubProperty(ModelProperty listener)
  {
    // Sub properties are kept as listeners on this property's change support, so every setter
    // event reaches them. The set also holds this property, so a property is never registered as
    // its own sub property. A listener already present is not added again, because
    // PropertyChangeSupport keeps duplicates and would deliver each event twice.
    PropertyChangeListener[] listeners = propertyChangeSupport.getPropertyChangeListeners();
    Set set = new HashSet(Arrays.asList(listeners));
    set.add(this);
    if(!set.contains(listener))
      propertyChangeSupport.addPropertyChangeListener(listener);
  }
  
  /**
   * Removes the listener as a sub property of this property.
   * @param listener the listener to remove.
   */
  public void removeSubProperty(ModelProperty listener)
  {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }
  
  /**
   * Gets the property change listeners.
   * @return a fixed-size list of the property change listeners.
   */
  public Collection getPropertyChangeListeners()
  {
    // The list wraps an array, so it has a fixed size and add or remove throws
    // UnsupportedOperationException.
    return Arrays.asList(propertyChangeSupport.getPropertyChangeListeners());
  }
  
  /**
   * Indicates whether this property has a super property.
   */
  public boolean hasSuperProperty()
  {
    return getSuperProperty() != null;
  }
  
  /**
   * Indicates whether this property has an abstract command script associated 
   * with the specified key. 
   * @param id The command key id.
   * @return True if this property has an abstract command script. Otherwise false.
   */
  public boolean hasAbstractCommandScript(CommandScript.Key id)
  {
    CommandScript cs = getCommandScript(id);
    // "Abstract" here means the script under that key is extensible.
    return cs != null && cs.isExtensible();
  }
  
  /**
   * Indicates whether this extends a super property's 
   * abstract command script.
   * @param id The command id.
   * @return True if this property has an extended command script. Otherwise returns false.
   */
  public boolean hasExtendedCommandScript(CommandScript.Key id)
  {
    // True only when the super property's script under the same key is extensible; this property's
    // own script is not checked.
    ModelProperty prop = getSuperProperty();
    if(prop != null)
      return prop.hasAbstractCommandScript(id);
    else
      return false;
  }
  
  /**
   * A change arriving from the super property is replayed through this property's own setter. That
   * setter fires again, so the change also reaches this property's sub properties, level by level.
   * A "text" event is turned into a "commandScript" event for this property's listeners.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    try
    {
      String propName = evt.getPropertyName();
      if(propName == null)
        return;

      if(propName.equals("name"))
      {
        String val = (String) evt.getNewValue();
        setName(val);
      }
      else if(propName.equals("description"))
      {
        String val = (String) evt.getNewValue();
        setDescription(val);
      }
      else if(propName.equals("isUniqueKey"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsUniqueKey(val);
      }
      else if(propName.equals("namespace"))
      {
        String val = (String) evt.getNewValue();
        setNamespace(val);
      }
      else if(propName.equals("usedForComparison"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setUsedForComparison(val);
      }
      else if(propName.equals("isCacheable"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsCacheable(val);
      }
      else if(propName.equals("cacheableScope"))
      {
        String val = (String) evt.getNewValue();
        setCacheableScope(val);
      }
      else if(propName.equals("layerKey"))
      {
        String val = (String) evt.getNewValue();
        setLayerKey(val);
      }
      else if(propName.equals("isTransient"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsTransient(val);
      }
      else if(propName.equals("isNotable"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsNotable(val);
      }
      else if(propName.equals("isEncrypted"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsEncrypted(val);
      }
      else if(propName.equals("isDontShow"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsDontShow(val);
      }
      else if(propName.equals("isChangeable"))
      {
        Boolean val = (Boolean) evt.getNewValue();
        setIsChangeable(val);
      }
      else if(propName.equals("datatypeKey"))
      {
        Map val = (Map) evt.getNewValue();
        for(Iterator it = val.entrySet().iterator(); it.hasNext(); )
        {
          Map.Entry entry = (Map.Entry) it.next();
          setDatatypeKey((Integer)entry.getKey(), (String)entry.getValue());
        }
      }
      else if(propName.equals("commandScript"))
      {
        Map changedScripts = (Map) evt.getNewValue();
        for(Iterator it = changedScripts.keySet().iterator(); it.hasNext();)
        {
          CommandScript.Key cid = (CommandScript.Key) it.next();
          CommandScript newScript = (CommandScript) changedScripts.get(cid);
          // Extensible (abstract) scripts are never copied down. Only a concrete script overwrites
          // this property's script under the same key, or creates it if missing.
          if(!newScript.isExtensible())
          {
            CommandScript cs = getCommandScript(cid);
            if(cs == null)
            {
              // The new script goes through setCommandScript before its text is filled in, so it
              // gets this property as model element and listener.
              cs = new CommandScript();
              cs.setKey(newScript.getKey());
              setCommandScript(cid, cs);
            }
            cs.setText(newScript.getText());
            cs.parse();
          }
        }
      }
      else if(propName.equals("text"))
      {
        Map changedScripts = (Map) evt.getNewValue();
        for(Iterator it = changedScripts.keySet().iterator(); it.hasNext(); )
        {
          CommandScript.Key cid = (CommandScript.Key) it.next();
          CommandScript newValue = getCommandScript(cid);
          // Re-fires the current script under its own key, so sub properties receive the edited
          // script as a "commandScript" event.
          Map payload = new Hashtable();
          payload.put(newValue.getKey(), newValue);
          propertyChangeSupport.firePropertyChange("commandScript", null, payload);
        }
      }
    }
    catch(InvalidCommandScriptException ex)
    {
      // propertyChange cannot declare checked exceptions, so a script that fails to parse reaches
      // whoever fired the event as an unchecked exception.
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * resolves the external and internal references of properties whose script has been parsed.
   * @param ecoModel the ecomodel into which the property was pasted.
   * @param selectedElement the element into which the property was pasted.
   * @param failedToResolve the collection of properties that failed to resolve.
   * @return true if all property refs were resolved. Otherwise false.
   */
  public boolean resolveTextNames(EcoModel ecoModel, ModelElement selectedElement, Vector failedToResolve)
  {
    DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();

    boolean resolvedAll = true;
  
    CloneHelper.resolveSinglePropertyDiscoveryScriptTextName(this, ecoModel, (Component) selectedElement, 
               discoveryScriptResolver, failedToResolve);
    
    // Any entry already in failedToResolve makes this return false, so pass an empty vector to
    // learn about this call alone.
    if(failedToResolve.size() != 0)
      resolvedAll = false;
    
    return resolvedAll;
  }

  /**
   * Evaluates property references and IDs and updates the script to use IDs instead
   * of the internal script text that normally displays names. This method is also used to
   * ensure that property references are valid before persisting.
   * @param problems the collection in which any problems are reported.
   * @param reportProblems whether unexpected runtime errors are reported as problems.
   */
  public void validateAndUpdatePropertyReferences(Collection problems, boolean reportProblems)
  {
    for(Iterator it = getCommandScripts().iterator(); it.hasNext(); )
    {
      CommandScript commandScript = (CommandScript) it.next();
      String script = commandScript.getText();
      if(script != null)
      {
        ScriptResolver resolver = DiscoveryScriptResolver.newInstance();
        resolver.setAllowBadIds(false);
        try
        {
          // The owning element must be a Component, for this cast and the one below.
          commandScript.validatePropertyRefInConnectionParms( (Component) getModelElement(), getName(), model);
        }
        catch(InvalidPropertyReferenceException ipre)
        {
          ValidationIssue issue = new ValidationIssue(this, ipre.getMessage());
          problems.add(issue);
        }

        try
        {
          String newScript = resolver.toId(model, script, (Component) getModelElement());
          // Text is written back only when resolving changed it, so a script already in ID form is
          // left untouched.
          if(!script.equals(newScript))
            commandScript.setText(newScript);
        }
        catch(InvalidPropertyReferenceException ipre)
        {
          ValidationIssue issue = new ValidationIssue(this, ipre.getMessage());
          problems.add(issue);
        }
        catch(RuntimeException e)
        {
          // When reportProblems is false, the error is dropped and the script keeps its text.
          if ( reportProblems )
          {
            ValidationIssue issue = new ValidationIssue(this, e.getMessage());
            problems.add(issue);
          }
        }
      }
    }
  }

  @Override
  public String getLocalizedValue(String key)
  {
    return getModel().getLocalizedValue(key);
  }

  @Override
  public void setID(String id)
  {
    // The old ID is read before it is replaced, so the model gets both the new and the old ID.
    // Without a model, as during construction, no notification is sent.
    String oldId = this.getID();
    super.setID(id);
    if(model != null)
      model.elementIDChanged(this, id, oldId);
  }
}
