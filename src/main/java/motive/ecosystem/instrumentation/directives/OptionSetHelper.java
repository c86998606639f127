/*
 * Keeps option-set bookkeeping: which components belong to which option set and, once a member's
 * selector has evaluated true, which member was chosen, so that the other members are not
 * processed. The constructor builds one OptionSetInfo per OptionSetInfoDirective, keyed by set id,
 * and maps each listed component id back to its set. setOptionComponentSelected and
 * setOptionClusterSelected record the chosen member. isOptionComponentToBeProcessed and
 * isOptionClusterToBeProcessed then answer false for any other member. A component id listed in
 * several sets maps to the last set added.
 */
package motive.ecosystem.instrumentation.directives;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.logging.Log;

public class OptionSetHelper {
    
    private static final Log log = Log.getLog( OptionSetHelper.class );
    private static boolean debugging = log.isDebugEnabled();

    /**
     * This class is used to keep the state information regarding the 
     * options the set need.
     *
     */
    public class OptionSetInfo {
        
        String optionSetId = null;
        /**
         * Id of the component whose selector evaluated true; only setOptionComponentSelected sets
         * it, and a later call replaces the earlier value.
         */
        public String foundOptionComponentId = null;
        ClusterDirective clusterDirective = null;
        /**
         * Maps a cluster id to the component id chosen for that cluster within this set.
         */
        HashMap clusterOptionComponentMap = new HashMap();
    }

    // The external data.
    public HashMap optionSetMap = new HashMap();
    
    // The internal data
    HashMap optionComponentSetMap = new HashMap();
    /**
     * Maps a cluster id to its option set id. setOptionClusterSelected fills it on a cluster's
     * first selection.
     */
    HashMap optionClusterSetMap = new HashMap();
    Collection componentDirectives = null;
    
    public OptionSetHelper(Collection aOptionSetDirectives, Collection aComponentDirectives) {
        
        componentDirectives = aComponentDirectives;
        
        // A null collection leaves every map empty, so every component counts as to be processed.
        // Because addOptionSet iterates componentDirectives, that collection must not be null
        // whenever option set directives are given.
        if (aOptionSetDirectives != null) {
            Iterator itA = aOptionSetDirectives.iterator();
            while (itA.hasNext()) {
                OptionSetInfoDirective optionSetInfoDirective = (OptionSetInfoDirective)(itA.next());
                String optionSetId = optionSetInfoDirective.getOptionSetId();
                addOptionSet(optionSetId);
                Vector optionComponensIds = optionSetInfoDirective.getOptionComponentIds();
                if ((optionComponensIds != null) && (optionComponensIds.size() > 0)) {
                    Iterator itB = optionComponensIds.iterator();
                    while (itB.hasNext()) {
                        String optionComponentId = (String)(itB.next());
                        addOptionSetOptionComponent(optionSetId, optionComponentId);
                    } // while()
                } // if()
            } // while()
        } // if()
    } // OptionSetHelper()

    /**
     * True only when the component id was listed in some option set.
     */
    public boolean isOptionComponent(String aComponentId) {
        if (debugging) {
            log.debug("isOptionComponent(" + aComponentId + ")");
        }
        boolean retValue = false;
        if (optionComponentSetMap.get(aComponentId) != null) {
            retValue = true;
        }
        return retValue;
    }
    
	public String getOptionSetForOptionComponent(String aComponentId) {
		if (debugging) {
			log.debug("getOptionSetForOptionComponent(" + aComponentId + ")");
		}
		return (String)optionComponentSetMap.get(aComponentId);
	}

    /**
     * The argument is cast to Cluster, so any other type throws ClassCastException. The result is
     * null when the cluster has no id, no selection has been recorded for it, or its set is
     * unknown.
     */
    public String getComponentIdForACluster(Object aClusterInstance) {
        String retValue = null;
        if (debugging) {
            log.debug("getComponentIdForACluster(" + aClusterInstance + ")");
        }
        DirectiveSetHelper.ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster clusterInstance = (DirectiveSetHelper.ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster)aClusterInstance;
        String clusterId = clusterInstance.getId();
        if (clusterId != null) {
            String optionSetId = (String)(optionClusterSetMap.get(clusterId));
            if (optionSetId != null) {
                OptionSetInfo optionSetInfo = (OptionSetInfo)(optionSetMap.get(optionSetId));
                if (optionSetInfo != null) {
                    retValue = (String)(optionSetInfo.clusterOptionComponentMap.get(clusterId));
                }
            }
        }
        return retValue;
    }   
    
    public boolean isOptionComponentToBeProcessed(String aComponentId) {
        return internalIsOptionToBeProcessed(aComponentId, null);
    }
    
    public boolean isOptionClusterToBeProcessed(String aComponentId, String clusterId) {
        return internalIsOptionToBeProcessed(aComponentId, clusterId);
    }
    
    /**
     * The selector directive for the option has been evaluated true. So 
     * save the componentId of the directive in the option set. 
     * @param aComponentId
     */
    public void setOptionComponentSelected(String aComponentId) {
        if (debugging) {
            log.debug("setOptionComponentSelected(" + aComponentId + ")");
        }
        String optionSetId = (String)optionComponentSetMap.get(aComponentId);
        // Components that belong to no set are ignored here.
        if (optionSetId != null) {
            OptionSetInfo optionSetInfo = (OptionSetInfo)(optionSetMap.get(optionSetId));
            if (optionSetInfo != null) {
                optionSetInfo.foundOptionComponentId = aComponentId;
            }
        }
    }

    public void setOptionClusterSelected(String aComponentId, String aClusterId) {
        if (debugging) {
            log.debug("setOptionClusterSelected(componentId=" + aComponentId + ", aClusterId=" + aClusterId + ")");
        }
        // The first selection for a cluster binds the cluster id to the set of that component, and
        // later calls reuse that binding. Example: selecting cluster c1 for component A in set S
        // stores c1→S and then c1→A in S's cluster map. A component in no set stores c1→null, and
        // HashMap.get(null) finds no OptionSetInfo, so nothing more is recorded.
        String optionSetId = (String)(optionClusterSetMap.get(aClusterId));
        if (optionSetId == null) {
            optionSetId = (String)optionComponentSetMap.get(aComponentId);
            if (debugging) {
            	log.debug("setOptionClusterSelected(): saving optionSetId=" + optionSetId + " for clusterId=" + aClusterId);
            }
        	optionClusterSetMap.put(aClusterId, optionSetId);
        }
        OptionSetInfo optionSetInfo = (OptionSetInfo)(optionSetMap.get(optionSetId));
        if (optionSetInfo != null) {
            // A put for a cluster that already has a choice replaces the earlier component.
            optionSetInfo.clusterOptionComponentMap.put(aClusterId, aComponentId);
        }
    }
    
	void addOptionSet(String aOptionSetId) {
		if (debugging) {
			log.debug("addOptionSet(" + aOptionSetId + ")");
		}
		OptionSetInfo optionSetInfo = new OptionSetInfo();
		optionSetInfo.optionSetId = aOptionSetId;
		optionSetMap.put(aOptionSetId, optionSetInfo);
        // The set id is matched against component ids. The last matching component with a non-null
        // cluster directive supplies the set's cluster directive.
        Iterator it = componentDirectives.iterator();
        while (it.hasNext()) {
            ComponentDirective compDirective = (ComponentDirective)it.next();
            if (compDirective.getComponentId().equals(aOptionSetId)) {
                ClusterDirective clusterDirective = compDirective.getClusterDirective();
                if (clusterDirective != null) {
                    optionSetInfo.clusterDirective = clusterDirective;
                }
            }
        }
	}
	
	void addOptionSetOptionComponent(String aOptionSetId,
			String aComponentId) {
		if (debugging) {
			log.debug("addOptionSetOptionComponent(" + aOptionSetId + "," + aComponentId + ")");
		}
		// A later call for the same component replaces its earlier set mapping.
		optionComponentSetMap.put(aComponentId, aOptionSetId);	
		OptionSetInfo optionSetInfo = (OptionSetInfo)optionSetMap.get(aOptionSetId);
	}

    /**
     * Returns the cluster directive of the set that holds the component, or null when the
     * component is in no set.
     */
    ClusterDirective getClusterDirective(String aComponentId) {
        if (debugging) {
            log.debug("getClusterDirective(" + aComponentId + ")");
        }
        ClusterDirective retValue = null;
        String optionSetId = (String)optionComponentSetMap.get(aComponentId);
        if (optionSetId != null) {
            OptionSetInfo optionSetInfo = (OptionSetInfo)(optionSetMap.get(optionSetId));
            if (optionSetInfo != null) {
                retValue = optionSetInfo.clusterDirective;
            }
        } 
        return retValue;
    }
    
    private boolean internalIsOptionToBeProcessed(String aComponentId, String aClusterId) {
        if (debugging) {
            log.debug("internalIsOptionToBeProcessed(aComponentId=" + aComponentId + ", aClusterId=" + aClusterId + ")");
        }
        // The default is true, so unknown components and sets with no selection yet are processed.
        boolean retValue = true;
        String optionSetId = null;
        // A cluster query uses only the cluster map, so a cluster never passed to
        // setOptionClusterSelected yields true.
        if (aClusterId != null) {
            optionSetId = (String)(optionClusterSetMap.get(aClusterId));
        } else {
            optionSetId = (String)optionComponentSetMap.get(aComponentId);
        }
        if (optionSetId != null) {
            OptionSetInfo optionSetInfo = (OptionSetInfo)(optionSetMap.get(optionSetId));
            if (optionSetInfo != null) {
                if (aClusterId != null) {
                    String foundComponentId = (String)(optionSetInfo.clusterOptionComponentMap.get(aClusterId));
                    if (debugging) {
                    	log.debug("internalIsOptionToBeProcessed(): clusterId=" + aClusterId + " has been evaluated true for option componentId=" + foundComponentId);
                    }
                    // Example: set S holds A and B, and cluster c1 was selected for A. Then (B,
                    // c1) gives false, (A, c1) gives true, and (B, c2) gives true because c2 has
                    // no entry.
                    if ((foundComponentId != null) && (!foundComponentId.equals(aComponentId))) {
                        retValue = false;
                    }
                } else {
                    // At component level, once A has been chosen in set S, every other member of S
                    // gets false, while A itself still gets true.
                    if ((optionSetInfo.foundOptionComponentId != null) && (!aComponentId.equals(optionSetInfo.foundOptionComponentId))) {
                        retValue = false;
                    }
                }
            }
        }
        return retValue;
    }
}
