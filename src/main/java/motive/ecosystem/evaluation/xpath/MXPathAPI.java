/*
 * Evaluates XPath expressions against DOM nodes with Xalan, using MExtensionsProvider for
 * extension functions. All state lives in static fields shared by every caller. init builds the
 * XPathContext, and eval compiles each expression and runs it against that context, so init must
 * be called before any eval. reset clears the shared context between uses.
 */
package motive.ecosystem.evaluation.xpath;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MXPathAPI {
    
    private static XPath xpath = null;
    private static PrefixResolverDefault prefixResolver = null;
    private static XPathContext xpathSupport = null;    
    public MXPathAPI() {
    }
    
    /**
     * Uses the context node itself to resolve namespace prefixes.
     */
    public static XObject eval (Node contextNode, String expression) throws TransformerException {
        
        return eval(contextNode, expression, contextNode);
        
    }
    
    public static void init(Node namespaceNode) {

        MExtensionsProvider provider = new MExtensionsProvider();
        xpathSupport = new XPathContext(provider);
        prefixResolver = new PrefixResolverDefault((namespaceNode.getNodeType() == Node.DOCUMENT_NODE) ? ((Document)namespaceNode).getDocumentElement() : namespaceNode);        
    }
    
    public static void reset() {
        xpathSupport.reset();
    }
    
    public static XObject eval (Node contextNode, String expression, Node namespaceNode) throws TransformerException {
        
        MExtensionsProvider provider = new MExtensionsProvider();
        new XPathContext(provider);
        // A Document has no prefixes of its own, so its root element is used for resolving them.
        prefixResolver = new PrefixResolverDefault((namespaceNode.getNodeType() == Node.DOCUMENT_NODE) ? ((Document)namespaceNode).getDocumentElement() : namespaceNode);
        
        // evaluates against the context created by init()
        xpath = new XPath(expression, null, prefixResolver, XPath.SELECT, null);
        // The DOM node is mapped to a DTM handle in the shared context, and the compiled
        // expression runs from that handle.
        int ctxtNode = xpathSupport.getDTMHandleFromNode(contextNode);
        return xpath.execute(xpathSupport, ctxtNode, prefixResolver);
    }

}
