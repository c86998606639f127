package motive.ecosystem.serviceinvocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.EcoSecurityService;
import motive.ecosystem.services.IActionTemplateService;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.ICapabilityService;
import motive.ecosystem.services.IComponentRelationshipTypeService;
import motive.ecosystem.services.IComponentTypeService;
import motive.ecosystem.services.IConditionalActionTemplateService;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEcoResourceModelService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.ecosystem.services.ILayerService;
import motive.ecosystem.services.IModelConstraintTemplateService;
import motive.ecosystem.services.INamespaceService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.services.IOverlayTypeService;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.ecosystem.services.IPropertySetService;
import motive.ecosystem.services.IPropertyTemplateService;
import motive.ecosystem.services.IResourceTypeService;
import motive.ecosystem.services.IRevisionHistoryService;
import motive.ecosystem.services.ISharedFunctionService;
import motive.ecosystem.services.IStencilService;
import motive.logging.Log;
import motive.springframework.MotiveSpringBeanFactory;

/**
 * Eco Service singleton class which can return instances of various DB oriented
 * services for a given service domain.
 */
public class EcoServicesManager {

    // -------------------------------------------------------------------
    // Class Members
    // -------------------------------------------------------------------
    private static final Log log = Log.getLog(EcoServicesManager.class);

    private static EcoServicesManager mgrInstance = new EcoServicesManager();

    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------
    private EcoServicesManager() {
    }


    /**
     * Return an instance of the eco service manager.
     *
     * @return a handle to the eco service manager
     */
    public static EcoServicesManager getInstance() {
        return mgrInstance;
    }

    // -------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------

    /**
     * Return the Action Template Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IActionTemplateService</code>
     */
    public IActionTemplateService getActionTemplateService(String domain) {
        return (IActionTemplateService) getServiceManager(IActionTemplateService.class, domain);
    }


    /**
     * Return the Blueprint Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IBlueprintService</code>
     */
    public IBlueprintService getBlueprintService(String domain) {
        return (IBlueprintService) getServiceManager(IBlueprintService.class, domain);
    }

    /**
     * Return the Capability Service
     *
     * @param domain the Service domain
     *
     * @return the <code>ICapabilityService</code>
     */
    public ICapabilityService getCapabilityService(String domain) {
        return (ICapabilityService) getServiceManager(ICapabilityService.class, domain);
    }

    /**
     * Return the Component Relationship Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IComponentRelationshipTypeService</code>
     */
    public IComponentRelationshipTypeService getComponentRelationshipTypeService(String domain) {
        return (IComponentRelationshipTypeService) getServiceManager(IComponentRelationshipTypeService.class, domain);
    }
    

    /**
     * Return the Component Type Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IComponentTypeService</code>
     */
    public IComponentTypeService getComponentTypeService(String domain) {
        return (IComponentTypeService) getServiceManager(IComponentTypeService.class, domain);
    }


    /**
     * Return the Conditional Action Template Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IConditionalActionTemplateService</code>
     */
    public IConditionalActionTemplateService getConditionalActionTemplateService(String domain) {
        return (IConditionalActionTemplateService) getServiceManager(IConditionalActionTemplateService.class, domain);
    }

    /**
     * Return the Data Source Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IDataSourceService</code>
     */
    public IDataSourceService getDataSourceService(String domain) {
        return (IDataSourceService) getServiceManager(IDataSourceService.class, domain);
    }

    /**
     * Return the Ecosystem Model Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IEcoModelService</code>
     */
    public IEcoModelService getEcoModelService(String domain) {
        return (IEcoModelService) getServiceManager(IEcoModelService.class, domain);
    }

    /**
     * Return the Ecosystem Resource Type Model Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IEcoResourceModelService</code>
     */
    public IEcoResourceModelService getEcoResourceModelService(String domain) {
        return (IEcoResourceModelService) getServiceManager(IEcoResourceModelService.class, domain);
    }

    /**
     * Return the Layer Service
     *
     * @param domain the Service domain
     *
     * @return the <code>ILayerService</code>
     */
    public ILayerService getLayerService(String domain) {
        return (ILayerService) getServiceManager(ILayerService.class, domain);
    }

    /**
     * Return the Model Constraint Template Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IModelConstraintTemplateService</code>
     */
    public IModelConstraintTemplateService getModelConstraintTemplateService(String domain) {
        return (IModelConstraintTemplateService) getServiceManager(IModelConstraintTemplateService.class, domain);
    }


    /**
     * Return the Namespace Service
     *
     * @param domain the Service domain
     *
     * @return the <code>INamespaceService</code>
     */
    public INamespaceService getNamespaceService(String domain) {
        return (INamespaceService) getServiceManager(INamespaceService.class, domain);
    }

    /**
     * Return the Resource Type Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IResourceTypeService</code>
     */
    public IResourceTypeService getResourceTypeService(String domain) {
        return (IResourceTypeService) getServiceManager(IResourceTypeService.class, domain);
    }

    /**
     * Return the Overlay Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IOverlayService</code>
     */
    public IOverlayService getOverlayService(String domain) {
        return (IOverlayService) getServiceManager(IOverlayService.class, domain);
    }


    /**
     * Return the Overlay Type Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IOverlayTypeService</code>
     */
    public IOverlayTypeService getOverlayTypeService(String domain) {
        return (IOverlayTypeService) getServiceManager(IOverlayTypeService.class, domain);
    }


    /**
     * Return the Property Datatype Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IPropertyDatatypeService</code>
     */
    public IPropertyDatatypeService getPropertyDatatypeService(String domain) {
        return (IPropertyDatatypeService) getServiceManager(IPropertyDatatypeService.class, domain);
    }


    /**
     * Return the Property Set Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IPropertySetService</code>
     */
    public IPropertySetService getPropertySetService(String domain) {
        return (IPropertySetService) getServiceManager(IPropertySetService.class, domain);
    }

    /**
     * Return the Property Template Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IPropertyTemplateService</code>
     */
    public IPropertyTemplateService getPropertyTemplateService(String domain) {
        return (IPropertyTemplateService) getServiceManager(IPropertyTemplateService.class, domain);
    }

    /**
     * Return the Stencil Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IStencilService</code>
     */
    public IStencilService getStencilService(String domain) {
        return (IStencilService) getServiceManager(IStencilService.class, domain);
    }

    /**
     * Return a handle to the eco persistence service
     *
     * @param domain the Service domain
     *
     * @return the eco persistence service object
     */
    public EcoPersistenceService getPersistenceService(String domain) {
        return (EcoPersistenceService) getServiceManager(EcoPersistenceService.class, domain);
    }


    /**
     * Return a handle to the eco cache service for a given Service domain
     *
     * @param domain the Service domain
     *
     * @return the EcoCacheService object
     */
    public EcoCacheService getCacheService(String domain) {
        return (EcoCacheService) getServiceManager(EcoCacheService.class, domain);
    }

    /**
     * Return a handle to the eco security service for a given Service domain
     *
     * @param domain the Service domain
     *
     * @return the <code>EcoSecurityService</code> object
     */
    public EcoSecurityService getSecurityService(String domain) {
        return (EcoSecurityService) getServiceManager(EcoSecurityService.class, domain);
    }


    /**
     * Return the Ecosystem Evaluated Model Service
     *
     * @param domain the Service domain
     *
     * @return the <code>IEvaluatedModelService</code>
     */
    public IEvaluatedModelService getEvaluatedModelService(String domain) {
        return (IEvaluatedModelService) getServiceManager(IEvaluatedModelService.class, domain);
    }

    /**
     * Return the RevisionHistoryService
     *
     * @param domain the Service domain
     *
     * @return the <code>IRevisionHistoryService</code>
     */
    public IRevisionHistoryService getRevisionHistoryService(String domain) {
        return (IRevisionHistoryService) getServiceManager(IRevisionHistoryService.class, domain);
    }

    
    /**
     * Return the Shared Function Service
     *
     * @param domain the Service domain
     *
     * @return the <code>ISharedFunctionService</code>
     */
    public ISharedFunctionService getSharedFunctionService(String domain) {

        return (ISharedFunctionService)
            MotiveSpringBeanFactory.getBeanFactory().getBean("sharedFunctionService");
    }


    Map<String, Object> serviceInstanceMap = new ConcurrentHashMap<String, Object>();

    /**
     * Generates a db service instance for the specified class type by reflection
     * and caches it.
     * 
     * @param classType
     * @param domain
     *
     * @return the service manager
     */
    public Object getServiceManager(Class classType, String domain) {

    	String className = classType.toString(); 
    	
    	Object result = serviceInstanceMap.get(className);
    	if (result == null) {
    		synchronized (serviceInstanceMap) {
    			//reget 
    			result = serviceInstanceMap.get(className);
    			if (result == null) {
    		        try {
    		        	if (classType.getName().equals("motive.ecosystem.servicemgmt.EcoCacheService")) { 
    		        		result = Class.forName("motive.ecosystem.servicemgmt.impl.EhEcoCacheServiceImpl").newInstance();
    		        	} else if (classType.getName().equals("motive.ecosystem.servicemgmt.EcoSecurityService")) { 
    		        		result = Class.forName("motive.ecosystem.servicemgmt.impl.EcoSecurityServiceImpl").newInstance();
    		        	} else if (classType.getName().equals("motive.ecosystem.servicemgmt.EcoPersistenceService")) { 
    		        		result = Class.forName("motive.ecosystem.persistence.hibernate.EcoHibernatePersistenceServiceImpl").newInstance();
    		        	} else {     	
	    		            result = Class.forName("motive.ecosystem.baseservices." + classType.getSimpleName().substring(1) + "Impl").newInstance();
    		        	}
	    		        serviceInstanceMap.put(className, result);
    		        } catch (Exception e) {
    		            log.error("Error creating service", e);
    		        }
    			}
    		}
    	}
    	return result;
    }
}
