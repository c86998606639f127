/*
 * Rewrites %name% tokens in each discovery directive's source into %propertyId% tokens, records
 * the property ids each directive refers to, and orders directives after those they reference.
 * execute(ComponentDirective) runs resolveParameterReference on every discovery directive, then
 * sortByDependencies with DiscoveryDirectiveComparator, which reads the references just saved,
 * then gathers them all onto the component directive. The directive-set execute returns its input
 * unchanged.
 */
package motive.ecosystem.discovery;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.logging.Log;

public class ParameterReferenceResolverAdapter extends DefaultDirectiveSetAdapter {
	/**
	 * Reluctant match, so "%a% and %b%" yields "a" then "b"; group 1 may be empty.
	 */
	private static final Pattern REF_PATTERN = Pattern.compile("\\%(.*?)\\%");
	private static final Log log = Log.getLog(ParameterReferenceResolverAdapter.class);
	/**
	 * Read once when the class loads, so later log level changes do not affect it.
	 */
	private static boolean debugging = log.isDebugEnabled();
	

	public DirectiveSet execute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) {
		return set;
	}
	
	public ComponentDirective execute(ComponentDirective cdir) {
		Vector discDirectives = cdir.getDiscoveryDirectives();
		for (Iterator it=cdir.getDiscoveryDirectives().iterator(); it.hasNext(); ) {
			DiscoveryDirective ddir = (DiscoveryDirective)it.next();
			resolveParameterReference(cdir, ddir);
		}
		// Must follow resolution, because the comparator reads the references saved during it.
		sortByDependencies(discDirectives, new DiscoveryDirectiveComparator());
		cdir.setDiscoveryDirectives(discDirectives);
		// Appends to the component's existing list, so running execute twice on the same directive
		// adds each reference again.
		saveReferences(cdir);
		return cdir;
	}

	public boolean shouldExecute(String sessionId, EcoModel ecoModel, DirectiveSet set, Map context) throws DirectiveGenerationException {
		return true;
	}
	
	public void resolveParameterReference(ComponentDirective cdir, DiscoveryDirective dir) {
		if (dir.getSrc() == null || dir.getSrc().length() == 0) {
			return;
		}
		Matcher matcher = REF_PATTERN.matcher(dir.getSrc());  
		int index = 0;
		DiscoveryDirective dependsOnDir = null;
		if (debugging) {
			log.debug("dir.getSrc() to start with : " + dir.getSrc());
		}
		// find(index) resets the matcher and scans the original source, so positions stay valid
		// while dir's source is rewritten; names with no match are left as they are.
		while(matcher.find(index)) {
			String parameterId = null;
			String refStr = matcher.group(1);
			// Data source parameters are searched first; no loop breaks, so the last matching name
			// wins.
			for (Iterator jt=cdir.getDataSourceDirectives().iterator(); jt.hasNext();) {
				DataSourceDirective dsDir = (DataSourceDirective)jt.next();
				for (Iterator kt=dsDir.getParameterDirectives().iterator(); kt.hasNext();) {
					ParameterDirective pdir = (ParameterDirective)kt.next();
					DiscoveryDirective ddir = pdir.getDiscoveryDirective();
					if (ddir != null && pdir.getName().equals(refStr)) {
						parameterId = ddir.getPropertyId();
					}
				}
			}
			if (parameterId == null) {
				for (Iterator it=cdir.getDiscoveryDirectives().iterator(); it.hasNext();) {
					DiscoveryDirective discDir = (DiscoveryDirective)it.next();
					if (discDir.getAttribute("Parameter_Name").equals(refStr)) {
						parameterId = discDir.getPropertyId();
					}
				}
			}
			String pattern = "%" + refStr + "%"; 
			if (debugging) {
				log.debug("pattern : " + pattern);
			}
			if (parameterId != null) {
				String replacement = "%" + parameterId + "%";
				if (debugging) {
					log.debug("replacement : " + replacement);
				}
				// names and ids are literal text, not regex syntax
				String newSrc = dir.getSrc().replaceFirst(Pattern.quote(pattern), Matcher.quoteReplacement(replacement));
				dir.setSrc(newSrc);
				ParameterReference.saveReference(dir, parameterId);
			}
			index = matcher.end();  
		}
		if (debugging) {
			log.debug("dir.getSrc() after replacement : " + dir.getSrc());
		}
	}

	protected void saveReferences(ComponentDirective cdir) {
		Vector parameterRefs = new Vector();
		for (Iterator jt=cdir.getDiscoveryDirectives().iterator(); jt.hasNext(); ) {
			DiscoveryDirective ddir = (DiscoveryDirective)jt.next();
			Vector refs = ParameterReference.findReferences(ddir);
			parameterRefs.addAll(refs);
		}
		ParameterReference.saveReferences(cdir, parameterRefs);
	}

	/**
	 * Reorders dirs in place. Each step takes the first remaining directive that the comparator
	 * places after none of the others.
	 */
	private static void sortByDependencies(Vector dirs, Comparator cmp) {
		Vector remaining = new Vector(dirs);
		dirs.clear();
		// If no directive is ready, pick stays 0 and the first remaining one is taken. With A
		// referencing B's property id and B, C unreferencing, [A, B, C] gives B first (compare(A,
		// B) is 1), then C, since directives with references sort after those without, then A.
		while (!remaining.isEmpty()) {
			int pick = 0;
			for (int i = 0; i < remaining.size(); i++) {
				boolean ready = true;
				for (int j = 0; j < remaining.size() && ready; j++) {
					if (i != j && cmp.compare(remaining.get(i), remaining.get(j)) > 0) {
						ready = false;
					}
				}
				if (ready) {
					pick = i;
					break;
				}
			}
			dirs.add(remaining.remove(pick));
		}
	}
	
	/**
	 * Directives without references precede those with them; between two with references, the one
	 * referencing the other's property id goes after it, a mutual reference throws
	 * RuntimeException, and otherwise they tie.
	 */
	static public class DiscoveryDirectiveComparator implements Comparator {
		public int compare(Object a, Object b) {
			DiscoveryDirective aDir = (DiscoveryDirective)a;
			DiscoveryDirective bDir = (DiscoveryDirective)b;
			Vector aRefs = ParameterReference.findReferences(aDir);
			Vector bRefs = ParameterReference.findReferences(bDir);
			if (aRefs.size() == 0 && bRefs.size() == 0) {
				return 0;
			}
			if (aRefs.size() > 0 && bRefs.size() == 0) {
				return 1;
			}
			if (aRefs.size() == 0 && bRefs.size() > 0) {
				return -1;
			}
			boolean aDependsOnB = false;
			boolean bDependsOnA = false;
			for (Iterator it=aRefs.iterator(); it.hasNext(); ) {
				ParameterReference ref = (ParameterReference)it.next();
				if (ref.getParameterId().equals(bDir.getPropertyId())) {
					aDependsOnB = true;
				}
			}
			for (Iterator it=bRefs.iterator(); it.hasNext(); ) {
				ParameterReference ref = (ParameterReference)it.next();
				if (ref.getParameterId().equals(aDir.getPropertyId())) {
					bDependsOnA = true;
				}
			}
			if (aDependsOnB && bDependsOnA) {
				throw new RuntimeException("Circular references found in parameters");
			}
			if (aDependsOnB) {
				return 1;
			}
			if (bDependsOnA) {
				return -1;
			}
			return 0;
		}
	}
}
