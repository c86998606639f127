/*
 * Stores persistable objects as XML files under a configured root directory, with one subdirectory
 * per class and one file per object, and puts a shared cache in front of the files.
 * setInitParameters must run first, because it fixes the root directory and seeds the
 * class-to-directory map that save, delete, findById and findAll resolve through createDir. File
 * names come from getFileName applied to the id chosen by getId, and that same name, together with
 * the class name, is the cache key. Queries load every XML file of a class, narrow the list by
 * reflective getter or query-parameter matching, and can then sort and truncate it. Methods that
 * need database ids or query languages throw instead.
 */
package motive.ecosystem.persistence.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.logging.Log;

import org.xml.sax.SAXException;

public class EcoFilePersistenceServiceImpl implements EcoPersistenceService {
    /**
     * Subdirectory names under the repository root, joined to it by getDir; fourteen of them are
     * bound to fully qualified class names in setInitParameters.
     */
    protected static final String REPO_DIR_ECOMODEL = "models";
    protected static final String REPO_DIR_OVERLAY = "overlays";
    protected static final String REPO_DIR_BLUEPRINT = "blueprints";
    protected static final String REPO_DIR_MODELINSTANCE = "modelinstances";
    protected static final String REPO_DIR_DISCDIRECTIVES =
        "discoverydirectives";
    protected static final String REPO_DIR_CAPABILITIES = "capabilities";
    protected static final String REPO_DIR_COMP_REL_TYPES =
        "componentRelationshipTypes";
    protected static final String REPO_DIR_COMP_TYPES = "componentTypes";
    protected static final String REPO_DIR_LAYERS = "layers";
    protected static final String REPO_DIR_NAMESPACES = "namespaces";
    protected static final String REPO_DIR_PROP_DATA_TYPES =
        "PropertyDatatype";
    protected static final String REPO_DIR_PROP_SETS = "propertySets";
    protected static final String REPO_DIR_PROP_TEMPLATES =
        "propertyTemplates";
    protected static final String REPO_DIR_STENCILS = "stencils";
    protected static final String REPO_DIR_DATASOURCES = "DataSource";
    protected static final String REPO_DIR_ACTION_TEMPLATE =
        "actionTemplates";
    protected static final String REPO_DIR_MODEL_CONSTRAINT_TEMPLATE =
        "modelConstraintTemplates";
    public static final Log log = Log
        .getLog(EcoFilePersistenceServiceImpl.class);

    /**
     * This root stays in use when setInitParameters gets a null or empty map; a non-empty map
     * without "rootdir" falls back to "store/ecosystem" instead.
     */
    private String repositoryRootDirName = ".";
    private File repositoryDir = null;
    private File modelsDir = null;
    private File overlaysDir = null;
    private File blueprintsDir = null;
    private File modelInstancesDir = null;
    private File discoveryDirectivesDir = null;
    private File capabilitiesDir = null;
    private File componentRelationshipTypesDir = null;
    private File componentTypesDir = null;
    private File layersDir = null;
    private File namespacesDir = null;
    private File propertyDatatypesDir = null;
    private File propertySetsDir = null;
    private File propertyTemplatesDir = null;
    private File stencilsDir = null;
    private File dataSourcesDir = null;
    private File actionTemplatesDir = null;
    private File modelConstraintTemplatesDir = null;
    /**
     * Filled lazily by getCacheService, so reads should go through that method rather than this
     * field.
     */
    private EcoCacheService cacheService = null;
    /**
     * Maps a class name to its storage directory; seeded with fully qualified names in
     * setInitParameters and extended by createDir for other classes.
     */
    private HashMap classToDirMap = new HashMap();

    /** Creates a new instance of EcoFilePersistenceServiceImpl */
    public EcoFilePersistenceServiceImpl() {
        if (log.isDebugEnabled()) {
            log.debug("File Based XML Persistence Service enabled");
        }
    }

    /**
     * @see motive.ecosystem.servicemgmt.EcoPersistenceService#initRepository() Map
     *      returned with
     *      <repositoryKey, RepositoryName>
     */
    @Override
    public Map initRepository() {
        // The two entries identify this repository kind to the caller; no files or directories are
        // touched here.
        Map result = new HashMap();
        result.put("repositoryName", "fileRepository");
        result.put("repositoryKey", "file");
        return result;
    }

    /**
     * Init params expected : directory name of the root under which all xml
     * files are stored
     */
    public void setInitParameters(Map configMap) {
        // Example: {"rootdir":"data/eco"} roots the store at data/eco, while {"other":"x"} makes
        // the lookup yield null and the check below then picks "store/ecosystem".
        if (configMap != null && configMap.size() > 0) {
            repositoryRootDirName = (String) configMap.get("rootdir");
        }

        if (repositoryRootDirName == null) {
            repositoryRootDirName = "store/ecosystem";
        }

        // Only the root is created here; each per-class subdirectory is created on first use by
        // createDir, and a failed mkdirs stops initialisation with a RuntimeException.
        File repositoryDir = new File(repositoryRootDirName);
        if (!repositoryDir.exists()) {
            boolean created = repositoryDir.mkdirs();
            if (!created) {
                throw new RuntimeException("Failed to create directory:"
                    + repositoryDir.getAbsolutePath());
            }
        }

        // These are only File handles built from the root path; no directory is created on disk at
        // this point.
        modelsDir = getDir(REPO_DIR_ECOMODEL);
        overlaysDir = getDir(REPO_DIR_OVERLAY);
        blueprintsDir = getDir(REPO_DIR_BLUEPRINT);
        modelInstancesDir = getDir(REPO_DIR_MODELINSTANCE);
        discoveryDirectivesDir = getDir(REPO_DIR_DISCDIRECTIVES);
        capabilitiesDir = getDir(REPO_DIR_CAPABILITIES);
        componentRelationshipTypesDir = getDir(REPO_DIR_COMP_REL_TYPES);
        componentTypesDir = getDir(REPO_DIR_COMP_TYPES);
        layersDir = getDir(REPO_DIR_LAYERS);
        namespacesDir = getDir(REPO_DIR_NAMESPACES);
        propertyDatatypesDir = getDir(REPO_DIR_PROP_DATA_TYPES);
        propertySetsDir = getDir(REPO_DIR_PROP_SETS);
        propertyTemplatesDir = getDir(REPO_DIR_PROP_TEMPLATES);
        stencilsDir = getDir(REPO_DIR_STENCILS);
        dataSourcesDir = getDir(REPO_DIR_DATASOURCES);
        actionTemplatesDir = getDir(REPO_DIR_ACTION_TEMPLATE);
        modelConstraintTemplatesDir =
            getDir(REPO_DIR_MODEL_CONSTRAINT_TEMPLATE);

        // Keys are fully qualified class names so they match getClass().getName() as passed by
        // save, delete and the finders.
        classToDirMap.put("motive.ecosystem.EcoModel", modelsDir);
        classToDirMap.put("motive.ecosystem.Overlay", overlaysDir);
        classToDirMap.put("motive.ecosystem.discovery.Blueprint",
            blueprintsDir);
        classToDirMap.put("motive.ecosystem.discovery.EcoModelInstance",
            modelInstancesDir);
        classToDirMap.put("motive.ecosystem.discovery.DirectiveSet",
            discoveryDirectivesDir);
        classToDirMap.put("motive.ecosystem.Capability", capabilitiesDir);
        classToDirMap.put("motive.ecosystem.ComponentRelationshipType",
            componentRelationshipTypesDir);
        classToDirMap.put("motive.ecosystem.ComponentType", componentTypesDir);
        classToDirMap.put("motive.ecosystem.Layer", layersDir);
        classToDirMap.put("motive.ecosystem.Namespace", namespacesDir);
        classToDirMap.put("motive.ecosystem.PropertyDatatype",
            propertyDatatypesDir);
        classToDirMap.put("motive.ecosystem.PropertySet", propertySetsDir);
        classToDirMap.put("motive.ecosystem.PropertyTemplate",
            propertyTemplatesDir);
        classToDirMap.put("motive.ecosystem.Stencil", stencilsDir);

    }

    /**
     * Builds root, separator and subDir into a path without checking or creating it, e.g. root
     * "store/ecosystem" and "layers" give store/ecosystem/layers where the separator is '/'.
     */
    private File getDir(String subDir) {
        String subdirPath =
            repositoryRootDirName + File.separatorChar + subDir;
        File dir = new File(subdirPath);
        return dir;
    }

    /**
     * Returns the directory used for the given class, creating it if needed.
     * Unmapped classes get a directory named after their simple class name.
     */
    private File createDir(String className) {
        // For an unmapped class such as "a.b.Foo", the text after the last dot names the directory
        // root/Foo, which is stored in the map under "Foo"; a name with no dot, or whose only dot
        // is at index 0, is used unchanged.
        File dir = (File) classToDirMap.get(className);
        if (dir == null) {
            int index = className.lastIndexOf(".");
            if (index > 0) {
                className = className.substring(index + 1);
            }

            String dirPath =
                repositoryRootDirName + File.separatorChar + className;
            dir = new File(dirPath);
            classToDirMap.put(className, dir);
        }

        // Because the directory is created on demand, every lookup, including a finder call for a
        // class never saved, leaves the class directory on disk; a failed mkdirs becomes a
        // RuntimeException.
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                throw new RuntimeException("Failed to create directory:"
                    + dir.getAbsolutePath());
            }
        }

        return dir;
    }

    /**
     * The hash is taken before ':', '/' and space become '_', so ids that sanitize alike still get
     * distinct names: "a/b" gives "94772_a_b" while "a_b" gives "96260_a_b". The result is both
     * the file stem (before ".xml") and the cache key.
     */
    protected String getFileName(String guid) {
        int hashCode = guid.hashCode();
        guid = guid.replaceAll("[:/ ]", "_");
        guid = hashCode + "_" + guid;
        return guid;
    }

    /**
     * Order matters: an object that is both a glossary term and a model element is identified by
     * its term key, and any other object falls back to its database id as text.
     */
    protected String getId(IPersistable pi) {
        if (pi instanceof EcoGlossaryTerm) {
            EcoGlossaryTerm term = (EcoGlossaryTerm) pi;
            return term.getKey();
        }

        if (pi instanceof ModelElement) {
            return ((ModelElement) pi).getID();
        }

        return pi.getDbId() + "";
    }

    /**
     * The update flag is ignored; save always rewrites the whole file, so creating and updating
     * take the same path.
     */
    @Override
    public boolean save(IPersistable pi, boolean isUpdate)
        throws ServiceInvocationException {
        return save(pi);
    }

    @Override
    public boolean save(IPersistable pi) throws ServiceInvocationException {
        try {
            boolean logDebug = log.isDebugEnabled();
            if (logDebug) {
                log.debug("EcoFileXmlPersistenceServiceImpl:save("
                    + pi.getClass().getName() + ")");
            }
            // preSave runs before the dates are defaulted and before anything reaches the disk.
            pi.preSave();
            preProcess(pi);

            // store in file based xml
            File classDir = createDir(pi.getClass().getName());
            if (classDir == null) {
                throw new ServiceInvocationException(
                    "no directory configured for persisting "
                        + pi.getClass().getName());
            }

            // The same name derivation is used by delete and findById, so an object whose id is
            // unchanged is written over its earlier file.
            String fileName = getFileName(getId(pi));
            File objectFile = new File(classDir, fileName + ".xml");
            // FileOutputStream truncates any existing file, and the finally block closes the
            // stream even when write throws.
            FileOutputStream fileStream = new FileOutputStream(objectFile);
            try {
                pi.write(fileStream);
            } 
            finally {
                fileStream.close();
            }

            // store file location in default terms file
            if (pi instanceof DefaultEcoGlossaryTerm
                && ((DefaultEcoGlossaryTerm) pi).getIsDefault()) {
                // For a glossary term flagged as default, its file path is recorded in
                // DefaultTerms.properties at the repository root under the term's class name, so
                // each class keeps a single default and a later default replaces the earlier
                // entry.
                Properties defaultTerms = new Properties();
                File defaultTermFile =
                    new File(repositoryRootDirName + File.separator
                        + "DefaultTerms.properties");

                // Existing entries are loaded first so that writing the file back keeps the
                // defaults recorded for other classes.
                if (defaultTermFile.exists()) { 
                    FileInputStream fis =
                        new FileInputStream(defaultTermFile);
                    if (fis != null) {
                        try {
                            defaultTerms.load(fis);
                        } 
                        finally {
                            fis.close();
                        }
                    }
                }
                // Backslashes become forward slashes, so the recorded path has the same form on
                // every platform, e.g. dir\12_x.xml is stored as dir/12_x.xml.
                defaultTerms.setProperty(pi.getClass().getName(), objectFile
                    .getPath().replaceAll("\\\\", "/"));
                FileOutputStream fos = new FileOutputStream(defaultTermFile);
                try {
                    defaultTerms.store(fos, null);
                } 
                finally {
                    fos.close();
                }
            }

            // update cache
            getCacheService().addEntry(pi.getClass().getName(), fileName, pi);
            // Reaching this point means the object file, any default-term record and the cache
            // entry under class name and file name are all in place.
            return true;
        } 
        catch (FileNotFoundException e) {
            // Any I/O failure, including an unwritable path, surfaces as
            // ServiceInvocationException with the cause attached.
            throw new ServiceInvocationException("File not found", e);
        } 
        catch (IOException e) {
            throw new ServiceInvocationException("File IO error", e);
        }
    }

    /**
     * Removes the object's file and, only when File.delete succeeds, its cache entry. A null id
     * counts as success with nothing done, while a missing file is logged and reported as false.
     */
    @Override
    public boolean delete(IPersistable pi) throws ServiceInvocationException {
        boolean logDebug = log.isDebugEnabled();
        if (logDebug) {
            log.debug("EcoFileXmlPersistenceServiceImpl:delete("
                + pi.getClass().getName() + ")");
        }

        if (getId(pi) == null) {
            // nothing to delete without an id
            return true;
        }

        File classDir = createDir(pi.getClass().getName());
        if (classDir == null) {
            throw new ServiceInvocationException(
                "no directory configured for persisting "
                    + pi.getClass().getName());
        }
        String fileName = getFileName(getId(pi));
        File objectFile = new File(classDir, fileName + ".xml");
        if (!objectFile.exists()) {
            log.error("Object with id " + getId(pi) + " and type "
                + pi.getClass().getName() + " doesnt exist on file system");
            return false;
        }
        boolean returnVal = objectFile.delete();
        if (returnVal) {
            // update cache
            getCacheService().removeEntry(pi.getClass().getName(),
                getFileName(getId(pi)));
        }

        return returnVal;

    }

    @Override
    public boolean delete(Class objectClass, long id)
        throws ServiceInvocationException {
        // File-stored objects are addressed only by string ids, so deletion by numeric id is
        // refused.
        throw new ServiceInvocationException(
            "UnSupported method in file based "
                + "persistence:objects dont have db ids");
    }

    /**
     * Looks in the cache first, keyed by class name and getFileName(objectId), and reads the file
     * only on a miss; an absent file yields null, and a loaded object is cached under the
     * requested class name.
     */
    public IPersistable findById(Class objectClassName, String objectId)
        throws ServiceInvocationException {
        // A null id returns null before any cache or disk access.
        if (objectId == null) {
            return null;
        }

        // first check into cache
        IPersistable pi =
            (IPersistable) getCacheService().findEntry(
                objectClassName.getName(), getFileName(objectId));
        if (pi != null) {
            return pi;
        }

        boolean logDebug = log.isDebugEnabled();
        if (logDebug) {
            log.debug("EcoFileXmlPersistenceServiceImpl:findById("
                + objectClassName.getName() + ")");
        }

        // On a cache miss, createDir runs and leaves the class directory on disk, even when the
        // object itself does not exist.
        File classDir = createDir(objectClassName.getName());
        if (classDir == null) {
            throw new ServiceInvocationException(
                "no directory configured for persisting "
                    + objectClassName.getName());
        }
        String fileName = getFileName(objectId);
        File objectFile =
            new File(classDir.getAbsolutePath() + File.separator + fileName
                + ".xml");

        pi = readFromFile(objectClassName, objectFile);
        if (pi != null) {
            getCacheService().addEntry(objectClassName.getName(), fileName, pi);
        }
        return pi;
    }

    /**
     * Returns null for an absent file, returns the cached object when one exists under the file's
     * stem, and otherwise builds a new instance and fills it from the file stream.
     */
    protected IPersistable readFromFile(Class objectClassName, File inputFile)
        throws ServiceInvocationException {
        if (!inputFile.exists()) {
            return null;
        }

        // first check if entry exists in cache
        String urlEncodedName = inputFile.getName();
        // The stem without ".xml" is the string getFileName produced when the file was saved,
        // which is what lets it serve as the cache key.
        int lastIndex = urlEncodedName.lastIndexOf(".xml");
        if (lastIndex >= 0) { // should always be true
            urlEncodedName = urlEncodedName.substring(0, lastIndex);
        }
        IPersistable piCache =
            (IPersistable) getCacheService().findEntry(
                objectClassName.getName(), urlEncodedName);
        if (piCache != null) {
            return piCache;
        }

        FileInputStream fi = null;
        try {
            fi = new FileInputStream(inputFile);
            // newInstance needs an accessible no-argument constructor; its failures land in the
            // InstantiationException and IllegalAccessException branches below.
            IPersistable pi = (IPersistable) objectClassName.newInstance();
            pi.init(fi);

            log.debug("Read " + objectClassName.getName() + ":" + getId(pi));

            // preSave is also run on a loaded object, after init and before it is cached.
            pi.preSave();

            // update cache
            getCacheService().addEntry(pi.getClass().getName(),
                getFileName(getId(pi)), pi);
            return pi;
        } 
        catch (FileNotFoundException e) {
            throw new ServiceInvocationException("File not found "
                + inputFile, e);
        } 
        catch (InstantiationException e) {
            throw new ServiceInvocationException("Error instantiating object "
                + objectClassName, e);
        } 
        catch (IllegalAccessException e) {
            throw new ServiceInvocationException(
                "IllegalAccessException " + objectClassName, e);
        } 
        catch (IOException e) {
            throw new ServiceInvocationException("IoException "
                + objectClassName, e);
        } 
        catch (SAXException e) {
            throw new ServiceInvocationException("Sax exception "
                + objectClassName, e);
        } 
        finally {
            // The stream is closed on every path, and a failure to close is itself wrapped in
            // ServiceInvocationException.
            if (fi != null) {
                try {
                    fi.close();
                } 
                catch (IOException e1) {
                    throw new ServiceInvocationException(
                        "Io exception closing file " + fi, e1);
                }
            }
        }
    }

    /**
     * Sorting and truncation happen only when sortParam is non-null; without it, the filtered list
     * is returned whole and size is ignored.
     */
    @Override
    public Collection findAll(Class objectClassName, Map propertyMap,
        String sortParam, boolean order, int size)
        throws ServiceInvocationException {
        // The cast relies on the two-argument findAll returning a Vector.
        Vector returnColl =
            (Vector) findAll(objectClassName, propertyMap);
        // An empty or null result returns before sorting, which matters because sortByAttribute
        // inspects the first element.
        if (returnColl == null || (returnColl.size() == 0)) {
            return returnColl;
        }

        if (sortParam == null) {
            return returnColl;
        }

        // sort the docs according to the sort parameter
        IPersistable[] sorted = sortByAttribute(returnColl, sortParam, order);

        // A size of -1, or any size above the count, returns all sorted objects; e.g. five matches
        // with size 3 keep the first three, and size 0 gives an empty Vector.
        int maxIndex = size;
        if (maxIndex == -1 || sorted.length < maxIndex) {
            maxIndex = sorted.length;// retrieve entire array
        }
        Vector returnVec = new Vector();
        for (int i = 0; i < maxIndex; i++) {
            returnVec.add(sorted[i]);
        }

        return returnVec;
    }

    /**
     * useCache is ignored; reads still consult the cache through readFromFile.
     */
    @Override
    public Collection findAll(Class objectClassName, Map propertyMap,
        String sortParam, boolean order, int size, boolean useCache)
        throws ServiceInvocationException {

        return findAll(objectClassName, propertyMap, sortParam, order, size);
    }

    /**
     * Runs the sorted, limited findAll and maps each object to a single value through
     * findScalarPropertyValue. Null values are dropped, so the result can be shorter than the
     * object list.
     */
    @Override
    public Collection findScalarProperty(Class objectClassName,
        Object propertyName, Map queryPropertyMap, String sortingParam,
        boolean order, int size) throws ServiceInvocationException {
        try {
            log
                .debug("EcoFileXmlPersistenceServiceImpl:findScalarProperty("
                    + objectClassName.getName() + ")");
            Collection allObjects =
                findAll(objectClassName, queryPropertyMap, sortingParam,
                    order, size);
            Vector returnVec = new Vector();
            if (allObjects == null) {
                return returnVec;
            }
            Iterator it = allObjects.iterator();
            while (it.hasNext()) {
                IPersistable obj = (IPersistable) it.next();
                Object scalarObj =
                    findScalarPropertyValue((String) propertyName, obj);
                if (scalarObj != null) {
                    returnVec.add(scalarObj);
                }
            }

            return returnVec;
        } 
        catch (IllegalArgumentException e) {
            throw new ServiceInvocationException("Illegal argument exception",
                e);
        } 
        catch (IllegalAccessException e) {
            throw new ServiceInvocationException("Illegal Access exception ",
                e);
        } 
        catch (InvocationTargetException e) {
            throw new ServiceInvocationException(
                "InvocationTargetException ", e);
        }
    }

    /**
     * Reads every .xml file in the class directory, reusing cached objects where present, then
     * narrows the Vector in place with filterByMap. A null or empty propertyMap returns every
     * object.
     */
    @Override
    public Collection findAll(Class objectClassName, Map propertyMap)
        throws ServiceInvocationException {
        try {
            boolean logDebug = log.isDebugEnabled();
            if (logDebug) {
                log.debug("EcoFileXmlPersistenceServiceImpl:findAll("
                    + objectClassName.getName() + ")");
            }

            File classDir = createDir(objectClassName.getName());
            if (classDir == null) {
                throw new ServiceInvocationException(
                    "no directory configured for persisting "
                        + objectClassName.getName());
            }

            // Only names ending in ".xml" are read; other files in the directory are skipped.
            File[] list = classDir.listFiles(new XmlFileFilter());

            Vector vec = new Vector();
            for (int i = 0; i < list.length; i++) {
                vec.add(readFromFile(objectClassName, list[i]));
            }
            // An empty directory returns before any filtering.
            if (vec.size() == 0) {
                return vec;
            }

            // resolve the query parameters
            filterByMap(objectClassName, vec, propertyMap);
            return vec;
        } 
        catch (IllegalArgumentException e) {
            throw new ServiceInvocationException("Illegal argument exception",
                e);
        } 
        catch (IllegalAccessException e) {
            throw new ServiceInvocationException("Illegal Access exception ",
                e);
        } 
        catch (InvocationTargetException e) {
            throw new ServiceInvocationException(
                "InvocationTargetException ", e);
        }
    }

    /**
     * Fills in only missing dates: a new object gets equal creation and last-modified times, while
     * an existing last-modified date is left as it is.
     */
    public void preProcess(IPersistable pi) {

        if (pi.getCreationDate() == null) {
            pi.setCreationDate(new Date());
        }
        if (pi.getLastModifiedDate() == null) {
            pi.setLastModifiedDate(pi.getCreationDate());
        }

    }

    /**
     * Matches by case-sensitive suffix, so a file named x.XML is not read.
     */
    private class XmlFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            String name = file.getName();
            if (name != null && name.endsWith(".xml")) {
                return true;
            }
            return false;
        }

    }

    /**
     * Applies each map entry as a separate filter over the same Vector, so an object must satisfy
     * all entries to remain, and keys must be Strings. A "queryParams." prefix (12 characters)
     * selects a query parameter, e.g. "queryParams.owner" tests parameter "owner". "URI" tests the
     * term key for glossary-term classes and the model element id attribute otherwise, and any
     * other key names a getter.
     */
    public void filterByMap(Class objectClassName, Vector all, Map propertyMap)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException {
        // A null map leaves the Vector untouched.
        if (propertyMap != null) {
            Iterator iterator = propertyMap.entrySet().iterator();
            Vector filters = new Vector();
            Vector paramValues = new Vector();
            while (iterator.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator
                    .next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (key.startsWith("queryParams.")) {
                    filterByQueryParam(all, key.substring(12), (String) value);
                } 
                else if (key.equals("URI")) {
                    if (EcoGlossaryTerm.class
                        .isAssignableFrom(objectClassName)) {
                        filterByAttributeParam(all, "key", value);
                    } 
                    else {
                        filterByAttributeParam(all, ModelElement
                            .getIDAttribute(), value);
                    }

                } 
                else {
                    filterByAttributeParam(all, key, value);
                }
            }

            log.debug("DefinitionPersistenceHelper:findAll:searchfilter"
                + " params length=" + (filters.size() + 1));

        }

    }

    /**
     * Expects a non-empty Vector, since the getter is looked up on the first element's class. When
     * that class has a getter for the attribute, objects are sorted by its value; otherwise they
     * are sorted by the query parameter of that name through getQueryParamValue. Arrays.sort is
     * stable, so objects the comparator rates equal keep their listed order.
     */
    public IPersistable[] sortByAttribute(Vector all, String attribute,
        boolean ascending) {
        IPersistable[] docArray = new IPersistable[all.size()];
        all.toArray(docArray);
        Method paramMethod =
            getAttributeMethod(all.elementAt(0).getClass(), attribute);
        Method keywordMethod = getQueryParamMethod();
        if (paramMethod != null) {
            Arrays.sort(docArray, new PersistableDocComparator(paramMethod,
                null, ascending));
        } 
        else {
            Arrays.sort(docArray, new PersistableDocComparator(keywordMethod,
                attribute, ascending));
        }

        return docArray;
    }

    /**
     * With a paramValue, only objects whose parameter equals it stay; with a null paramValue, only
     * objects lacking the parameter stay. An object lacking the parameter is removed whenever a
     * value is given.
     */
    private void filterByQueryParam(Vector all, String paramName,
        String paramValue) {
        // Walking backwards means removing index i never shifts an element that has not been
        // visited yet.
        for (int i = all.size() - 1; i >= 0; i--) {
            IPersistable pi = (IPersistable) all.elementAt(i);
            // the paramValue is optional..may not be specified...is just an
            // indicator whether to retrieve the docs that have the paramName
            // attribute or
            // those that dont have this attribute
            String opValue = pi.getQueryParameter(paramName);

            if (opValue != null && paramValue != null) {
                if (!paramValue.equals(opValue)) {
                    all.remove(i);
                }
            } 
            else if (opValue != paramValue) {
                all.remove(i);
            }
        }

    }

    /**
     * Resolves the getter once from the first element's class and applies it to every element; a
     * missing getter is a RuntimeException. An object stays when its value equals the wanted value
     * or both are null, and is removed when exactly one is null or equals returns false.
     */
    private void filterByAttributeParam(Vector all, String attribute,
        Object value)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException {
        if (all == null || all.size() == 0) {
            return;
        }

        Method method = getAttributeMethod(all.elementAt(0).getClass(),
            attribute);
        if (method == null) {
            throw new RuntimeException("no attribute by name " + attribute
                + "exists on XmlPersistableInterface ");
        }

        // check if each doc contains the attribute
        int size = all.size();
        // Iterating from the end lets remove(i) run without skipping the next element.
        for (int i = size - 1; i >= 0; i--) {
            IPersistable pi = (IPersistable) all.elementAt(i);
            Object objVal = method.invoke(pi, null);
            if (objVal != null || value != null) {
                if (objVal == null || value == null) {
                    all.remove(i);
                } 
                else {

                    if (!objVal.equals(value)) {
                        all.remove(i);
                    }
                }
            }

        }

    }

    /**
     * Resolves "URI" with the same precedence as getId, a name starting with "queryParams."
     * through the object's query parameters, and any other name through a getter that must exist.
     */
    private Object findScalarPropertyValue(String propertyName,
        IPersistable pi)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException {
        if (propertyName == null) {
            throw new RuntimeException(
                "findScalarPropertyValue:no property name specified");
        }
        if (propertyName.equals("URI")) {

            if (pi instanceof EcoGlossaryTerm) {
                return ((EcoGlossaryTerm) pi).getKey();
            }

            if (pi instanceof ModelElement) {
                return ((ModelElement) pi).getID();
            }

            return pi.getDbId() + "";
        }
        if (propertyName.startsWith("queryParams.")) {
            return getQueryParamValue(pi, propertyName.substring(12));
        }
        if (propertyName instanceof String) {
            return findAttributeValue((String) propertyName, pi);
        }

        return null;
    }

    /**
     * Unlike the sort path, a missing getter here is an error rather than a fallback to query
     * parameters.
     */
    private Object findAttributeValue(String attribute, IPersistable pi)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException {

        Method method = getAttributeMethod(pi.getClass(), attribute);
        if (method == null) {
            throw new RuntimeException("no attribute by name " + attribute
                + "exists on XmlPersistableInterface ");
        }

        return method.invoke(pi, null);

    }

    /**
     * Upper-cases the first character and looks up a public no-argument getter, inherited ones
     * included, e.g. "name" finds getName. Returns null when there is no such getter or on any
     * other lookup failure, which is also logged.
     */
    public Method getAttributeMethod(Class classObj, String param) {
        String firstChar = param.substring(0, 1).toUpperCase();
        String secondPart = param.substring(1);
        param = firstChar + secondPart;
        try {
            return classObj.getMethod("get" + param, null);
        } 
        catch (NoSuchMethodException e) {
            // no getter for this attribute
        } 
        catch (Exception e) {
            log.fatal(this, e);
        }
        return null;
    }

    /**
     * Finds this class's public getQueryParamValue(IPersistable, String) reflectively so that the
     * comparator can invoke it the same way as a getter; returns null if the lookup fails.
     */
    public Method getQueryParamMethod() {
        Class args[] = {IPersistable.class, String.class};
        try {
            return this.getClass().getMethod("getQueryParamValue", args);
        }
        catch (Exception e) {

        }
        return null;

    }

    /**
     * Kept public so that getQueryParamMethod can find it with getMethod.
     */
    public String getQueryParamValue(IPersistable pi, String keyword) {
        return pi.getQueryParameter(keyword);

    }

    /**
     * When keyName is set, the method is invoked on the outer service with (doc, keyName) as
     * arguments; otherwise it is a no-argument getter invoked on each doc.
     */
    public class PersistableDocComparator implements Comparator {
        Method attributeMethod = null;
        String keyName = null;
        boolean ascending = true;

        public PersistableDocComparator(Method attributeMethod,
            String keyName, boolean ascending) {
            this.attributeMethod = attributeMethod;
            this.keyName = keyName;
            this.ascending = ascending;
        }

        @Override
        public int compare(Object doc1, Object doc2) {
            try {
                Object doc1Value = null;
                Object doc2Value = null;
                if (this.keyName != null) {
                    doc1Value = this.attributeMethod.invoke(
                        EcoFilePersistenceServiceImpl.this, doc1, keyName);
                    doc2Value = this.attributeMethod.invoke(
                        EcoFilePersistenceServiceImpl.this, doc2, keyName);
                } 
                else {
                    doc1Value = this.attributeMethod.invoke(doc1, null);
                    doc2Value = this.attributeMethod.invoke(doc2, null);
                }
                // Only the first value is checked; a null or non-comparable first value makes the
                // pair compare as equal.
                if (!(doc1Value instanceof Comparable)) {
                    return 0;
                }
                // A second value that compareTo rejects, such as null for many types, ends in the
                // catch below and also yields 0.
                int comp = ((Comparable) doc1Value).compareTo(doc2Value);
                // Descending order negates the result, e.g. comparing 1 with 2 gives -1 ascending
                // and 1 descending.
                if (!this.ascending) {
                    comp *= -1;
                }
                return comp;
            } 
            catch (Exception e) {
                log.error(this, e);
                return 0;
            }
        }

    };

    /**
     * Fetched once from the services manager for the "domain.ecosystem" domain; later calls reuse
     * the stored reference.
     */
    public EcoCacheService getCacheService() {
        if (cacheService == null) {
            cacheService =
                EcoServicesManager.getInstance()
                    .getCacheService("domain.ecosystem");
        }

        return cacheService;
    }

    /**
     * Deletes run before saves, so an object in both collections ends up on disk. Work stops at
     * the first exception, and files already written or removed stay as they are.
     */
    @Override
    public void batchProcess(Collection saveObjects, Collection deleteObjects)
        throws ServiceInvocationException {
        if (deleteObjects != null) {
            Iterator deleteIterator = deleteObjects.iterator();
            while (deleteIterator.hasNext()) {
                delete((IPersistable) deleteIterator.next());
            }
        }
        if (saveObjects != null) {
            Iterator saveIterator = saveObjects.iterator();
            while (saveIterator.hasNext()) {
                save((IPersistable) saveIterator.next());
            }
        }
    }

    /**
     * There is nothing to release, since every stream is closed inside the call that opened it.
     */
    @Override
    public void close() {

    }

    /**
     * Returns one Object array per object, holding values in the order of scalarProperties. Nulls
     * stay in place so that positions keep matching the property names.
     */
    @Override
    public Collection findScalarProperties(Class objectClassName,
        List scalarProperties, Map queryPropertyMap, String sortingParam,
        boolean order, int size) throws ServiceInvocationException {
        try {
            log
                .debug("EcoFileXmlPersistenceServiceImpl:findScalarProperty("
                    + objectClassName.getName() + ")");
            Collection allObjects =
                findAll(objectClassName, queryPropertyMap, sortingParam,
                    order, size);
            Vector returnVec = new Vector();
            if (allObjects == null) {
                return returnVec;
            }
            Iterator it = allObjects.iterator();
            Object[] scalarPropArray = new Object[scalarProperties.size()];
            scalarProperties.toArray(scalarPropArray);
            while (it.hasNext()) {
                IPersistable obj = (IPersistable) it.next();
                Object scalarValues[] = new Object[scalarProperties.size()];
                for (int i = 0; i < scalarPropArray.length; i++) {
                    Object scalarObj =
                        findScalarPropertyValue((String) scalarPropArray[i],
                            obj);
                    scalarValues[i] = scalarObj;
                }
                returnVec.add(scalarValues);
            }

            return returnVec;
        } 
        catch (IllegalArgumentException e) {
            throw new ServiceInvocationException("Illegal argument exception",
                e);
        } 
        catch (IllegalAccessException e) {
            throw new ServiceInvocationException("Illegal Access exception ",
                e);
        } 
        catch (InvocationTargetException e) {
            throw new ServiceInvocationException(
                "InvocationTargetException ", e);
        }
    }

    /**
     * File storage does not use numeric ids, so this lookup is refused.
     */
    @Override
    public IPersistable findById(Class objectClassName, long objectId)
        throws ServiceInvocationException {
        throw new ServiceInvocationException(
            "UnSupported method in file based " + "persistence:"
                + "objects dont have db ids");

    }

    /**
     * Query strings have no meaning for the file store; both variants throw.
     */
    @Override
    public List findByQueryString(String query, Map criteriaMap, int size)
        throws ServiceInvocationException {
        throw new ServiceInvocationException("UnSupported method in file "
            + "based persistence:");
    }

    @Override
    public List findByQueryString(String query, Map criteriaMap,
        int firstRecord, int size) throws ServiceInvocationException {
        throw new ServiceInvocationException("UnSupported method in file "
            + "based persistence:");
    }

    /**
     * The domain has no effect here; the cache domain is fixed inside getCacheService.
     */
    public void setDomain(String domain) {

    }

    /**
     * With no connection to lose, the service reports itself active unconditionally.
     */
    @Override
    public boolean isServiceActive() {
        return true;
    }

    /**
     * Evicts the object from the cache using the same file-name key that save and findById use; a
     * null id passes a null key to the cache.
     */
    @Override
    public void close(IPersistable pi) throws ServiceInvocationException {
        String id = getId(pi);
        // cache entries are keyed by file name
        getCacheService().removeEntry(pi.getClass().getName(),
            id == null ? null : getFileName(id));
    }

    /**
     * This and the criteria, query and bulk-delete methods below throw
     * UnsupportedOperationException rather than ServiceInvocationException.
     */
    public String executeCallableStatment(String funcName, Class[] paramTypes,
        Object[] paramValues) throws ServiceInvocationException {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public Collection findByCriteria(Class objectClassName, Object exp,
        String sortParam, boolean asc, int maxResults)
        throws ServiceInvocationException {
        throw new java.lang.UnsupportedOperationException();

    }

    @Override
    public Collection findScalarProperties(String queryString,
        List valueList, List typeList) {
        throw new java.lang.UnsupportedOperationException();

    }

    @Override
    public void delete(Class classObj, Map propertyMap)
        throws ServiceInvocationException {
        throw new java.lang.UnsupportedOperationException();

    }

    @Override
    public void deleteUsingQuery(String queryString, List valueList,
        List typeList) throws ServiceInvocationException {
        throw new java.lang.UnsupportedOperationException();

    }

    /**
     * Delegates to findById, so a URI is handled exactly like an id, including the cache lookup
     * first.
     */
    @Override
    public IPersistable findByURI(Class objectClassName, String objectId)
        throws ServiceInvocationException {
        return findById(objectClassName, objectId);

    }

    /**
     * There is no read path here that skips the cache, so this variant throws.
     */
    @Override
    public IPersistable findByURINoCache(Class objectClassName, String objectId) {
        throw new java.lang.UnsupportedOperationException();

    }

    @Override
    public List findByNamedQuery(String queryName, Map criteriaMap)
        throws ServiceInvocationException {
        throw new java.lang.UnsupportedOperationException();

    }
}
