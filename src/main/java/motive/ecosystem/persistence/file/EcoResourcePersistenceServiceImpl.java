/*
 * A read-only persistence service that loads XML-backed objects from class path resources below a
 * root directory and caches what it loads. setInitParameters must run first, because it sets the
 * root, fills the class-to-folder map and loads DefaultTerms.properties. findById builds
 * root/folder/file.xml for a class and id. readFromResource instantiates the class, initializes it
 * from the stream, calls preSave and caches it. findAll only serves the default term of a class,
 * and save always throws.
 */
package motive.ecosystem.persistence.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;

import org.xml.sax.SAXException;

/**
 * read-only Persistence Service implementation, which looks up resources from 
 * the class path.
 * This implementaion uses an internal cache.
 */
public class EcoResourcePersistenceServiceImpl extends EcoFilePersistenceServiceImpl {

	/**
	 * root directory
	 */
	String repositoryRootDirName = "store/ecosystem";
	

	/**
	 * The keys are fully qualified class names. A class missing from this map makes findById throw
	 * rather than return null.
	 */
	private Map classToResourcePath = new HashMap();
	
	/**
	 * simple properties object with key value pairs of <ClassName>=<ResourceFileName>.
	 * the default terms are designated by "isDefault" key in findAll(class,Map)
	 */
	Properties classToDefaultTerm = new Properties(); 

	/**
	 * @see EcoFilePersistenceServiceImpl
	 * @param configMap
	 */
	@Override
	public void setInitParameters(Map configMap) {
		// Any non-empty map replaces the root, and if it has no "rootdir" entry the root becomes
		// null and is reset just below.
		if(configMap !=null && configMap.size() > 0 ){
			repositoryRootDirName = (String) configMap.get("rootdir");
		}

		if (repositoryRootDirName == null ) {
			//set the defualt root directory to "store/ecosystem"
			repositoryRootDirName = "store/ecosystem";
		}

		// The map is filled on each call. put overwrites, so repeated calls keep the same entries.
		classToResourcePath.put("motive.ecosystem.Capability", "capabilities");
		classToResourcePath.put("motive.ecosystem.ComponentRelationshipType", "componentRelationshipTypes");
		classToResourcePath.put("motive.ecosystem.ComponentType", "componentTypes");
		classToResourcePath.put("motive.ecosystem.Layer", "layers");
		classToResourcePath.put("motive.ecosystem.Namespace", "namespaces");
		classToResourcePath.put("motive.ecosystem.PropertyDatatype", "PropertyDatatype");
		classToResourcePath.put("motive.ecosystem.PropertySet", "propertySets");
		classToResourcePath.put("motive.ecosystem.PropertyTemplate", "propertyTemplates");
		classToResourcePath.put("motive.ecosystem.Stencil", "stencils");
		classToResourcePath.put("motive.ecosystem.DataSource", "DataSource");
		// The path is resolved from the class loader root, so the root directory must be on the
		// class path.
		InputStream is  = getClass().getClassLoader().getResourceAsStream(repositoryRootDirName + "/DefaultTerms.properties");
		try {
			classToDefaultTerm.load(is);
		} catch (IOException e) {
			// A load failure stops initialization with an unchecked exception, while a close
			// failure below is ignored.
			throw new RuntimeException("Could not load default terms properties object");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}

	}

	/**
	 * 
	 * @see motive.ecosystem.persistence.file.EcoFilePersistenceServiceImpl
	 * @param objectClassName
	 * @param objectId
	 */
	@Override
	public IPersistable findById(Class objectClassName, String objectId) throws ServiceInvocationException{
		// The cache is checked before the id is validated, keyed by class name and the derived
		// file name.
		IPersistable pi = (IPersistable)getCacheService().findEntry(objectClassName.getName(), getFileName( objectId));
		if (pi != null)
			return pi;
		boolean logDebug = log.isDebugEnabled();
		if(logDebug) 
			log.debug("EcoFileXmlPersistenceServiceImpl:findById("+objectClassName.getName()+")");


		if(objectId== null)
			return null;

		String className =objectClassName.getName();
		String classResourceFolder = (String) classToResourcePath .get(className);
		// An unmapped class is reported as a configuration error, not as a missing object.
		if(classResourceFolder == null)
			throw new ServiceInvocationException("No directory is configured for persistence of the class " + className);

		String dirPath = repositoryRootDirName+ "/" + classResourceFolder;
		String fileName =  getFileName( objectId); 		
		// For Capability with file name "x" and the default root, the path is
		// "store/ecosystem/capabilities/x.xml".
		String resourcePath =dirPath + "/" + fileName + ".xml";
		pi = readFromResource(objectClassName, resourcePath);
		if (pi != null ) {
			getCacheService().addEntry(objectClassName.getName(), fileName, pi);
		}
		return pi;
	}

	/**
	 * delegate all this to one worker method 
	 * @param objectClassName
	 * @param filePath
	 */
	protected IPersistable readFromResource(Class objectClassName, String filePath) throws ServiceInvocationException{
		// This lookup uses the full resource path as the key, while the entry added below is keyed
		// by the file name from the object's id.
		IPersistable piCache = (IPersistable)getCacheService().findEntry(objectClassName.getName(),filePath);
		if (piCache != null)
			return piCache;

		InputStream fi = null;
		try {
			fi = EcoResourcePersistenceServiceImpl.class.getClassLoader().getResourceAsStream(filePath);
			// A missing resource becomes FileNotFoundException and is rethrown as
			// ServiceInvocationException "Resource not found".
			if (fi == null)
				throw new FileNotFoundException(filePath);
			// The class needs an accessible no-argument constructor, and reflection failures are
			// wrapped in ServiceInvocationException.
			IPersistable pi = (IPersistable)objectClassName.newInstance();
			pi.init(fi);
			log.debug("Read "+objectClassName.getName()+":"+getId(pi));
			// preSave runs on each loaded object before it is cached.
			pi.preSave();
			getCacheService().addEntry(pi.getClass().getName(), getFileName(getId(pi)),pi);
			return pi;
		} catch (FileNotFoundException e) {
			throw new ServiceInvocationException("Resource not found "+ filePath, e);
		} catch (InstantiationException e) {
			throw new ServiceInvocationException("Error instantiating object " + objectClassName,e);
		} catch (IllegalAccessException e) {
			throw new ServiceInvocationException("IllegalAccessException " +objectClassName,e);			
		} catch (IOException e) {
			throw new ServiceInvocationException("IoException " +objectClassName, e);
		} catch (SAXException e) {
			throw new ServiceInvocationException("Sax exception " +objectClassName, e);
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					// Unlike in setInitParameters, a close failure here is rethrown.
					throw new ServiceInvocationException("Io exception closing file "+ fi, e);
				}
			}
		}

	}

	/**
	 * supports ony finding the default glossary term
	 * @see motive.ecosystem.persistence.PersistenceService
	 * @param Class 
	 * @param Map propertyMap
	 */
	@Override
	public Collection findAll(Class objectClassName, Map propertyMap) throws ServiceInvocationException {
		// Only the value Boolean.TRUE under "isDefault" selects the default lookup. Any other
		// value, or no value, falls to the error branch.
		boolean checkingForDefault = (propertyMap.get("isDefault")!= null && propertyMap.get("isDefault").equals(Boolean.TRUE));
		if (checkingForDefault) {
		// The property value is used directly as a class path resource path, not joined with the
		// root directory.
		String pathToDefaultResource = classToDefaultTerm.getProperty(objectClassName.getName());
		IPersistable defaultTerm=readFromResource(objectClassName, pathToDefaultResource);
		// The result always holds exactly one element.
		return Collections.singleton(defaultTerm);
		} else {
			throw new ServiceInvocationException( "Unsupported Operation: findAll(Class,Map) only supports looking up default glossary terms" );
		}
	}

	/**
	 * not supported, resources are read-only
	 */
	@Override
	public boolean save(IPersistable pi) throws ServiceInvocationException {
		throw new ServiceInvocationException("UnSupported method in Resource based persistence:jar/class resources can not be altered");
	}
}
