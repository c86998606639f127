/*
 * Gives callers one object for reaching a domain's term, model, overlay and revision services,
 * whose handles the constructor fetches once from the EcoServicesManager singleton. Facades are
 * cached per domain string in a static Hashtable filled by the synchronized getInstance, while the
 * public constructor builds an uncached one. Nearly every method forwards to one service and
 * rethrows a checked ServiceInvocationException as a RuntimeException carrying it as cause. A few
 * add work of their own: collections become typed arrays, overlay lookups are chained by id then
 * name, family metadata is sorted by name, and a model's components are searched for a property.
 */
package motive.ecosystem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IActionTemplateService;
import motive.ecosystem.services.ICapabilityService;
import motive.ecosystem.services.IComponentRelationshipTypeService;
import motive.ecosystem.services.IComponentTypeService;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEcoResourceModelService;
import motive.ecosystem.services.ILayerService;
import motive.ecosystem.services.IModelConstraintTemplateService;
import motive.ecosystem.services.INamespaceService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.services.IOverlayTypeService;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.ecosystem.services.IPropertyTemplateService;
import motive.ecosystem.services.IResourceTypeService;
import motive.ecosystem.services.IRevisionHistoryService;
import motive.ecosystem.services.IStencilService;
import motive.logging.Log;
import motive.utilities.CollectionExtras;

/**
 * This class provides a place to put service layer fassade & convenience
 * functions.
 */
public class EcoServiceFacade {

  private static final Log log = Log.getLog(EcoServiceFacade.class);
  /**
   * Maps a domain string to its cached facade; it stays null until the first getInstance call,
   * which creates it and then reads and writes it under the class lock.
   */
  protected static Hashtable instances;
  
  /**
   * Service handles, each assigned once in the constructor and not reassigned anywhere in this
   * class.
   */
  protected IComponentTypeService componentTypes;
  protected ILayerService layers;
  protected ICapabilityService capabilities = null;
  protected IStencilService stencils = null;
  protected IPropertyTemplateService propertyTemplates = null;
  protected IPropertyDatatypeService propertyDatatypes = null;
  protected IDataSourceService dataSources = null;
  protected INamespaceService namespaces = null;
  /**
   * models, overlays, resourceModels and actionTemplates are bound by the constructor to the fixed
   * discovery domain, whatever domain the facade was built for.
   */
  protected IEcoModelService models = null;
  protected IOverlayService overlays = null;
  protected IModelConstraintTemplateService modelConstraintTemplates;
  protected IEcoResourceModelService resourceModels = null;
  protected IActionTemplateService actionTemplates = null;
  protected IRevisionHistoryService revHistory = null;
  protected IComponentRelationshipTypeService compRelTypes = null;
  protected IResourceTypeService rsrcTypeService = null;
  protected IOverlayTypeService overlayTypeService = null;

  public static EcoServiceFacade getInstance()
  {
    // Uses the glossary domain, so every call returns the same cached facade.
    return getInstance("domain.ecosystem.glossary");
  }
  
  /**
   * Returns a single instance for the specified service model domain. Only
   * one instance will exist for each domain.
   */
  public static synchronized EcoServiceFacade getInstance(String domain)
  {
    // Lazy creation relies on the method being synchronized; without the lock, two first callers
    // could each create a table and one caller's entry would be lost.
    if (instances == null)
      instances = new Hashtable();
    // A null domain makes Hashtable.get throw NullPointerException, because Hashtable does not
    // accept null keys.
    EcoServiceFacade facade = (EcoServiceFacade)instances.get(domain);
    if (facade == null)
    {
      // The facade is built and stored before the lock is released, so concurrent callers for a
      // new domain get one shared instance. The constructor's service lookups therefore run while
      // callers for other domains wait.
      facade = new EcoServiceFacade(domain);
      instances.put(domain, facade);
    }
    return facade;
  }
  
  /**
   * Fetches seventeen services from EcoServicesManager.getInstance(): thirteen use the given
   * domain and four use the discovery domain. If a lookup throws, getInstance caches nothing for
   * the domain, since put runs only after construction.
   */
  public EcoServiceFacade(String domain)
  {
    componentTypes = EcoServicesManager.getInstance().getComponentTypeService(domain);
    layers = EcoServicesManager.getInstance().getLayerService(domain);
    capabilities = EcoServicesManager.getInstance().getCapabilityService(domain);
    stencils = EcoServicesManager.getInstance().getStencilService(domain);
    propertyTemplates = EcoServicesManager.getInstance().getPropertyTemplateService(domain);
    propertyDatatypes = EcoServicesManager.getInstance().getPropertyDatatypeService(domain);
    dataSources = EcoServicesManager.getInstance().getDataSourceService(domain);
    namespaces = EcoServicesManager.getInstance().getNamespaceService(domain);
    modelConstraintTemplates = EcoServicesManager.getInstance().getModelConstraintTemplateService(domain);
    models = EcoServicesManager.getInstance().getEcoModelService("domain.ecosystem.discovery");
    overlays = EcoServicesManager.getInstance().getOverlayService("domain.ecosystem.discovery");
    resourceModels = EcoServicesManager.getInstance().getEcoResourceModelService("domain.ecosystem.discovery");
    actionTemplates = EcoServicesManager.getInstance().getActionTemplateService("domain.ecosystem.discovery");
    revHistory = EcoServicesManager.getInstance().getRevisionHistoryService(domain);
    compRelTypes = EcoServicesManager.getInstance().getComponentRelationshipTypeService(domain);
    rsrcTypeService = EcoServicesManager.getInstance().getResourceTypeService(domain);
    overlayTypeService = EcoServicesManager.getInstance().getOverlayTypeService(domain);
  }

  /**
   * Each default getter casts the service's getDefaultTerm result to its concrete type; a term of
   * any other class throws ClassCastException, and a null term is returned as null.
   */
  public PropertyDatatype getDefaultPropertyDatatype()
  {
    return (PropertyDatatype)propertyDatatypes.getDefaultTerm();
  }
  
  public Layer getDefaultLayer()
  {
    return (Layer)layers.getDefaultTerm();
  }
  
  public DataSource getDefaultDataSource()
  {
    return (DataSource)dataSources.getDefaultTerm();
  }
  
  public ComponentType getDefaultComponentType()
  {
    return (ComponentType)componentTypes.getDefaultTerm();
  }
  
  public ComponentRelationshipType getDefaultComponentRelationshipType()
  {
    return (ComponentRelationshipType)compRelTypes.getDefaultTerm();
  }
  
  public Capability getDefaultCapability()
  {
    return (Capability)capabilities.getDefaultTerm();
  }
 
  public Namespace getDefaultNamespace()
  {
    return (Namespace)namespaces.getDefaultTerm();
  }

  public ConstraintTemplate getDefaultModelConstraintTemplate()
  {
    return (ConstraintTemplate)modelConstraintTemplates.getDefaultTerm();
  }
  
  /**
   * Each find-by-key method forwards the key untouched and returns the service's answer as is, so
   * the result for an unknown or null key is whatever the service returns. A
   * ServiceInvocationException is rethrown wrapped in a RuntimeException with the original as
   * cause; nearly all methods below share this pattern.
   */
  public ResourceType findResourceTypeByKey(String key)
  {
    // The null start value is never returned: either the assignment completes and is returned, or
    // the exception escapes.
    ResourceType rt = null;
    try
    {
      rt = rsrcTypeService.findResourceTypeByKey(key);
      return rt;
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public OverlayType findOverlayTypeByKey(String key)
  {
    OverlayType ot = null;
    try
    {
      ot = overlayTypeService.findByKey(key);
      return ot;
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public DataSource findDataSourceByKey(String key)
  {
    DataSource data = null;
    try
    {
      data = dataSources.findDataSourceByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public PropertyDatatype findPropertyDatatypeByKey(String key)
  {
    PropertyDatatype data = null;
    try
    {
      data = propertyDatatypes.findPropertyDatatypeByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Capability findCapabilityByKey(String key)
  {
    Capability data = null;
    try
    {
      data = capabilities.findCapabilityByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public PropertyTemplate findPropertyTemplateByKey(String key)
  {
    PropertyTemplate data = null;
    try
    {
      data = propertyTemplates.findPropertyTemplateByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Layer findLayerByKey(String key)
  {
    Layer data = null;
    try
    {
      data = layers.findLayerByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public ComponentType findComponentTypeByKey(String key)
  {
    ComponentType ctype = null;
    try
    {
      ctype = componentTypes.findComponentTypeByKey(key);
      return ctype;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public ComponentRelationshipType findComponentRelationshipTypeByKey(String key)
  {
    ComponentRelationshipType ctype = null;
    try
    {
      ctype = compRelTypes.findComponentRelationshipTypeByKey(key);
      return ctype;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Namespace findNamespaceByKey(String key)
  {
    Namespace data = null;
    try
    {
      data = namespaces.findNamespaceByKey(key);
      return data;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each findAll method copies the service collection into an array sized to it. An empty
   * collection gives an empty array, a null one throws NullPointerException, and an element not of
   * the array's type throws ArrayStoreException.
   */
  public PropertyDatatype[] findAllPropertyDatatypes()
  {
    try
    {
      Collection data = propertyDatatypes.findAllPropertyDatatypes();
      return (PropertyDatatype[])data.toArray(new PropertyDatatype[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public Namespace[] findAllNamespaces()
  {
    try
    {
      Collection data = namespaces.findAllNamespaces();
      return (Namespace[])data.toArray(new Namespace[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  public ConstraintTemplate[] findAllModelConstraintTemplates()
  {
    try
    {
      Collection data = modelConstraintTemplates.findAllModelConstraintTemplates();
      return (ConstraintTemplate[])data.toArray(new ConstraintTemplate[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Stencil[] findAllStencils()
  {
    try
    {
      Collection data = stencils.findAllStencils();
      return (Stencil[])data.toArray(new Stencil[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public ActionTemplate[] findAllActionTemplates()
  {
    try
    {
      Collection data = actionTemplates.findAllActionTemplates();
      return (ActionTemplate[])data.toArray(new ActionTemplate[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public Capability[] findAllCapabilities()
  {
    try
    {
      Collection data = capabilities.findAllCapabilitys();
      return (Capability[])data.toArray(new Capability[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public ResourceType[] findAllResourceTypes()
  {
    try
    {
      Collection data = rsrcTypeService.findAllResourceTypes();
      return (ResourceType[])data.toArray(new ResourceType[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public OverlayType[] findAllOverlayTypes()
  {
    try
    {
      Collection data = overlayTypeService.findAllOverlayTypes();
      return (OverlayType[])data.toArray(new OverlayType[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public PropertyTemplate[] findAllPropertyTemplates()
  {
    try
    {
      Collection data = propertyTemplates.findAllPropertyTemplates();
      return (PropertyTemplate[])data.toArray(new PropertyTemplate[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public DataSource[] findAllDataSources()
  {
    try
    {
      Collection data = dataSources.findAllDataSources();
      return (DataSource[])data.toArray(new DataSource[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Scans every data source in the service's iteration order and returns the name of the first
   * whose driver class equals the argument exactly, case included. For example, when two sources
   * share driver x, whichever comes first is returned. No match returns null.
   */
  public String findDataSourceNameByDriverName(String driverClassName)
  {
    // Null, empty or whitespace-only names return null without calling the service, because trim()
    // reduces "  " to length zero.
    if (driverClassName != null && driverClassName.trim().length() != 0)
    {
      try
      {
        Collection data = dataSources.findAllDataSources();
        Iterator dataIterator = data.iterator();
        while (dataIterator.hasNext())
        {
          Object obj = dataIterator.next();
          DataSource ds = (DataSource)obj;
          
          // Calling equals on the argument rather than on getDriverClass() means sources with a
          // null driver class simply do not match.
          if (driverClassName.equals(ds.getDriverClass()))
          {
            return ds.getName();
          }
        }
        return null;
      }
      catch(ServiceInvocationException e)
      {
        throw new RuntimeException(e);
      }
    }
    
    return null;

  }

  public Layer[] findAllLayers()
  {
    try
    {
      Collection data = layers.findAllLayers();
      return (Layer[])data.toArray(new Layer[data.size()]);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Save and delete pass the template straight to the property template service and return
   * nothing; a service failure arrives as a RuntimeException.
   */
  public void deletePropertyTemplate(PropertyTemplate tmpl)
  {
    try
    {
      propertyTemplates.deletePropertyTemplate(tmpl);
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void savePropertyTemplate(PropertyTemplate tmpl)
  {
    try
    {
      propertyTemplates.savePropertyTemplate(tmpl);
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Models are saved through the discovery-domain model service, whatever this facade's domain is.
   */
  public void saveModel(motive.ecosystem.EcoModel model)
  {
    try
    {
      models.saveModel(model);
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Both id lookups return the service result unchanged, so a missing id gives whatever the
   * service returns.
   */
  public motive.ecosystem.EcoModel findModelById(String id)
  {
    try
    {
      return models.findModelById(id);
    } catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public Overlay findOverlayById(String id)
  {
    try
    {
      return overlays.findOverlayById(id);
    } catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the overlay only when it belongs to modelId, and null otherwise. Once an overlay is
   * found, a null modelId throws NullPointerException, since equals is called on it.
   */
  public Overlay findOverlayForModelById(String id, String modelId)
  {
	    try
	    {
	      Overlay overlay = overlays.findOverlayById(id);
	      return overlay != null && modelId.equals(overlay.getEcoModelId()) ? overlay : null;
	    } catch(ServiceInvocationException ex)
	    {
	      throw new RuntimeException(ex);
	    }
  }

  public motive.ecosystem.EcoModel findModelByMetaInfo(
    EcoModel.ModelMetaData metaData)
  {
    try
    {
      return models.findModelByMetaInfo(metaData);
    } catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * The three metadata listings read model metadata, overlay metadata, and model metadata with
   * includeResourceModels passed on to the model service.
   */
  public List findAllModelMetaData()
  {
    try
    {
      return models.findAllModelMetaData();
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public List findAllOverlayMetaData()
  {
    try
    {
      return overlays.findAllOverlayMetaData();
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public List findAllMetaInfo(boolean includeResourceModels)
  {
    try
    {
      return models.findAllMetaInfo(includeResourceModels);
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Reads the resource model service, which the constructor binds to the discovery domain.
   */
  public Collection findAllResourceModels()
  {
    try
    {
      return resourceModels.findAllResourceModels();
    }
    catch(ServiceInvocationException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Looks up revision history by exact model id here, and by the model's base id in the next
   * method so it spans the whole family; aModel must not be null.
   */
  public Collection getRevisionHistoryForModel(EcoModel aModel)
  {
    try
    {
      return revHistory.findRevisionHistoryByModelId(aModel.getId());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Collection getRevisionHistoryForModelFamily(EcoModel aModel)
  {
    try
    {
      return revHistory.findRevisionHistoryByModelBaseId(aModel.getBaseID());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns an empty string, not null, when no metadata exists for modelId.
   */
  public String getModelVersionName(String modelId)
  {
    try 
    {
      EcoModel.ModelMetaData meta = models.findAllModelMetaDataById(modelId);
      if (meta == null)
        return "";
      
      return meta.getVersionName();         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Overlay metadata is keyed by model id and overlay name, so the overlay is first loaded by id
   * to learn its name. Either lookup coming back null yields an empty string.
   */
  public String getOverlayVersionName(String overlayId, String associatedModelId)
  {
    try 
    {
      Overlay overlay = overlays.findOverlayById(overlayId);
      if (overlay == null)
        return "";
      Overlay.OverlayMetaData meta = 
        overlays.findOverlayMetaInfoForModel(associatedModelId, overlay.getName());
      if (meta == null)
        return "";
      return meta.getVersionName();         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
   }
  
  public EcoModel.ModelMetaData findModelMetaDataById(String modelId)
  {
    try 
    {
      EcoModel.ModelMetaData meta = models.findAllModelMetaDataById(modelId);
      return meta;         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }    
  }
  
  /**
   * Chains the same two lookups as getOverlayVersionName but without its null check: if
   * findOverlayById returns null, getName throws a NullPointerException that is not wrapped.
   */
  public Overlay.OverlayMetaData findOverlayMetaDataById(String overlayId, String modelId)
  {
    try 
    {
      Overlay.OverlayMetaData overlayMeta = 
              overlays.findOverlayMetaInfoForModel(modelId, overlays.findOverlayById(overlayId).getName());
      return overlayMeta;         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }    
  }

  /**
   * Delegates by the model's base id, so every version sharing that base id contributes a name.
   */
  public Collection getVersionNamesForModelFamily(motive.ecosystem.EcoModel ecoModel)
  {
    return getVersionNamesForModelFamily(ecoModel.getBaseID());
  }

  /**
   * Passes the method name getVersionName and the family's metadata to
   * CollectionExtras.collectionFromInvoke, and returns its result as the family's version names.
   */
  public Collection getVersionNamesForOverlayFamily(Overlay overlay)
  {
    Collection overlayMeta = getVersionMetaDataForOverlayFamily(overlay);
    Collection existingVersionNames = CollectionExtras.collectionFromInvoke("getVersionName", overlayMeta);
    return existingVersionNames;
  }
  
  /**
   * Overlay families are grouped by base id, like model families.
   */
  public Collection getVersionMetaDataForOverlayFamily(Overlay overlay)
  {
    try 
    {
      Collection overlayMeta = overlays.findAllMetaInfoForBaseID(overlay.getBaseID());
      
      return overlayMeta;         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }    
  }

  public Collection getVersionNamesForModelFamily(String modelBaseId)
  {
    Collection modelMeta = getVersionMetaDataForModelFamily(modelBaseId);
    Collection existingVersionNames = CollectionExtras.collectionFromInvoke("getVersionName", modelMeta);
    return existingVersionNames;
  }

  public List getVersionMetaDataForModelFamily(String baseId)
  {
    try 
    {
      return models.findAllMetaInfoForBaseID(baseId);         
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }    
  }

  /**
   * Gets dependencies for the whole family by base id here, and for one version by model id in
   * getModelDependencies.
   */
  public Map getModelFamilyDependencies(EcoModel aModel)
  {
    try
    {
      return models.getModelFamilyDependencies(aModel.getBaseID());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Map getModelDependencies(EcoModel aModel)
  {
    try
    {
      return models.getModelDependencies(aModel.getId());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the first version label from the repository key, a colon and the number 1 padded to
   * three digits. For example, key R gives R:001, and a null key gives :001.
   */
  public String getInitialVersion() {
    try
    {
      DecimalFormat df = new DecimalFormat("000");
      String key = models.getRepositoryKey();
      if (key == null)
        key = "";
      String version = key + ":" + df.format(1);
      return version;
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Family renames pass the whole model or overlay, not just the new strings, to the matching
   * service.
   */
  public void changeModelFamilyNameAndDescription(EcoModel aModel)
  {
    try
    {
      models.changeFamilyNameAndDescription(aModel);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public void changeOverlayFamilyNameAndDescription(
                  Overlay anOverlay)
  {
    try
    {
      overlays.changeFamilyNameAndDescription(anOverlay);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  
  /**
   * Both family listings copy the service's distinct metadata and sort it by name ignoring case,
   * so the service's own collection is not reordered.
   */
  public Collection getAllOverlayFamilies()
  {
    try
    {
      return getAllFamilies(overlays.findAllDistinctMetaInfo());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  
  public Collection getAllModelFamilies()
  {
    try
    {
      return getAllFamilies(models.findAllDistinctMetaInfo());
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Closing is delegated to the discovery-domain service for models or overlays.
   */
  public void closeEcoModel(EcoModel anEcoModel)
  {
    try
    {
      models.closeModel(anEcoModel);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public void closeOverlay(Overlay anOverlay)
  {
    try
    {
      overlays.closeOverlay(anOverlay);
    }
    catch(ServiceInvocationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Obtains the model property for the specific id.
   */
  public ModelProperty getPropertyById(EcoModel ecoModel,
    String propID)
  {
    // Components are visited in pre-order and each one's properties in list order, so when ids
    // repeat, the first match in that order wins.
    java.util.Vector comps = ecoModel.getAllComponentsPreOrder();
    java.util.Iterator iterC = comps.iterator();
    while (iterC.hasNext())
    {
      Component comp = (Component)iterC.next();
      
      java.util.Vector props = comp.getProperties();
      java.util.Iterator iterP = props.iterator();
      while (iterP.hasNext())
      {
        ModelProperty prop = (ModelProperty)iterP.next();
        // A property with a null id throws NullPointerException here; a null propID matches
        // nothing, so the method returns null.
        if (prop.getID().equals(propID))
        {
          // The found property is changed: its parent is set to the component it was found in
          // before it is returned.
          prop.setParent(comp);
          return prop;
        }
      }
    }
    
    return null;
  }

  /**
   * Copying into a new ArrayList keeps the sort from changing the collection the service returned.
   */
  private Collection getAllFamilies(Collection meta)
  {
    List metaList = new ArrayList(meta);
    Collections.sort(metaList, new IgnoreCaseComparator());
    return metaList;
  }

  /**
   * Orders family metadata by name with compareToIgnoreCase, so alpha sorts before Beta; because
   * Collections.sort is stable, names that differ only in case keep their incoming order. Elements
   * that are not IEcoModelFamilyMetaData throw ClassCastException, and null names throw
   * NullPointerException.
   */
  public static class IgnoreCaseComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      IEcoModelFamilyMetaData m1 = (IEcoModelFamilyMetaData)o1;
      IEcoModelFamilyMetaData m2 = (IEcoModelFamilyMetaData)o2;
      return m1.getName().compareToIgnoreCase(m2.getName());
    }
  }
}
