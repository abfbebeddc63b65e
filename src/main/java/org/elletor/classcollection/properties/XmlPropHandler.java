package org.elletor.classcollection.properties;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.UtilsFile;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Handle the XML format of properties. This Handler is used
 * as "root" class to read/write the properties from/to the XML.
 *
 */
public final class XmlPropHandler extends AbstractPropHandler {


	/** The file name of the XML, which represent the properties */
	private transient String file = null;
	/** If load from stream, store here the bytes of the input stream */
	private transient InputStream is = null;
	/** Help field to avoid duplication in root group properties while store */
	private boolean haveRun = false;
	
	/** Keep the default template of XML */
	private static final String TEMPLATE_XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<properties description=\"\" name=\"\">\n</properties>";
	
	/** XML tag and attribute names */
	private static final String PROPERTIES = "properties";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String PROP = "prop";
	private static final String GROUP = "group";
	private static final String LIST = "list";
	private static final String ROW = "row";
	
	
	/**
	 * Create root handler of XML properties 
	 * @param aFile	For handle this file
	 * @throws ParserConfigurationException	If can't initialize JDK XML
	 * @throws SAXException	When error while parsing XML
	 * @throws IOException	When cant read/write file
	 */
	public XmlPropHandler(String aFile) throws ParserConfigurationException, SAXException, IOException {
		this(new File(aFile));
	}

	
	/**
	 * Create root handler of XML properties 
	 * @param aFile	For handle this file
	 * @throws ParserConfigurationException	If can't initialize JDK XML
	 * @throws SAXException	When error while parsing XML
	 * @throws IOException	When cant read/write file
	 */
	public XmlPropHandler(File aFile) throws ParserConfigurationException, SAXException, IOException {
		// The path is resolved once here, so later saves and reloads use the same file.
		file = aFile.getAbsolutePath(); 
		if(aFile.isFile()){
			load();
		}else{
			// A missing file is created from the template before loading, so parseXml always finds
			// a properties root with empty name and description.
			UtilsFile.createDirsToFile(aFile);
			UtilsFile.writeTextToFile(aFile, TEMPLATE_XML);
			load();
		}
	}
	
	
	/**
	 * Create root handler of XML properties from input stream. Here you can not use the
	 * method save(). Only the load() is working.
	 * @param aIs	Load from this input stream
	 * @throws ParserConfigurationException	If can't initialize JDK XML
	 * @throws SAXException	When error while parsing XML
	 * @throws IOException	When cant read/write file
	 */
	public XmlPropHandler(InputStream aIs) throws ParserConfigurationException, SAXException, IOException {
		// The bytes are kept, so a later load() parses them again.
		is = new ByteArrayInputStream(aIs.readAllBytes());
		// The file field stays null on this path, so parseXml reads from the stream instead.
		load();
	}
	
	
	/**
	 * Reload the properties from the file/stream.
	 * @throws ParserConfigurationException If can't initialize JDK XML
	 * @throws SAXException When error while parsing XML
	 * @throws IOException When cant read/write file
	 */
	public void load() throws ParserConfigurationException, SAXException, IOException{
		// Replaces the whole tree; nodes from the previous load are no longer reachable from the
		// root.
		super.setRoot(parseXml());
	}
	

	@Override
	public void save() throws IOException {
		try{
			saveXml();
			// The file is parsed again after writing, so the tree in memory matches what was
			// actually written.
			setRoot(parseXml());
		}catch (Exception e) {
			// Every failure, checked or runtime, surfaces as IOException carrying only the
			// original exception's text.
			throw new IOException(e.toString());
		}
	}

	
	/**
	 * Parse the XML to the properties tree
	 * @return	Root group of all properties
	 * @throws ParserConfigurationException	When cant initialize JDK XML
	 * @throws SAXException	When cant parse XML
	 * @throws IOException	When cant read XML
	 */
	private PropGroup parseXml() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// References to declared entities stay as entity reference nodes, which traverse ignores,
		// so their text does not reach any value.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = null;
		if(file != null){
			document = builder.parse(file);
		}else{
			is.reset();
			document = builder.parse(is);
		}
		// Document-level comments and processing instructions are skipped; only the properties
		// element is used.
		NodeList children = document.getChildNodes();
		if(children != null){
			Node propertiesNode = null;
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				if(PROPERTIES.equals(n.getNodeName())){
					NamedNodeMap attr = n.getAttributes();
					// The name attribute is required on the root; the description is optional.
					String handlerName = attr.getNamedItem(NAME).getNodeValue();
					// The root's name and description are kept on the handler, not on the root
					// group.
					setName(handlerName);
					Node descNode = attr.getNamedItem(DESCRIPTION);
					if(descNode != null)
						setDescription(descNode.getNodeValue());
					propertiesNode = n;
				}
			}
			if(propertiesNode == null)
				throw new IllegalArgumentException("Error when load xml, cant find properties tag from file: "+file);
			// The handler is passed as owner so every node of the tree points back to it.
			PropGroup rootGroup = (PropGroup) traverse(propertiesNode, this);
			if(rootGroup == null)
				throw new IllegalArgumentException("Error when load xml, cant find properties tag from file: "+file);
			return rootGroup;
		}else{
			throw new IllegalArgumentException("Error when load xml, cant find properties tag from file: "+file);
		}
	}

	
	/**
	 * Transform XML to proper AbstractProp object tree
	 * @param node	In how deep is in the XML tree
	 * @param propHandler	Assigne to property the parent root object 
	 * @return	The created property
	 */
	@SuppressWarnings("unchecked")
	private static Object traverse(Node node, AbstractPropHandler propHandler) {
		// Returns Prop, PropGroup, PropList, PropRow, PropComment, a String for a text node, or
		// null for other nodes; callers sort the result with instanceof.
		int type = node.getNodeType();
		Object ret = null;
     	if (type == Node.ELEMENT_NODE) {
    		String nodeType = node.getNodeName();
    		if(PROP.equals(nodeType)){
    			NamedNodeMap attr = node.getAttributes();
    			String nodeName = attr.getNamedItem(NAME).getNodeValue();
    			StringBuilder sb = new StringBuilder();
	            NodeList c = node.getChildNodes();
	            for (int i = 0; i < c.getLength(); i++) {
	                Node nn = c.item(i);
	                // Only direct text children make up the value; elements or comments nested
	                // inside a prop are dropped, and whitespace is kept as written.
	                if (nn.getNodeType() == Node.TEXT_NODE) {
	                	sb.append(nn.getNodeValue());
	                }
	            }
    			Prop n = new Prop(nodeName,sb.toString());
    			n.setPropHandler(propHandler);
    			ret = n;
    		}else if(PROPERTIES.equals(nodeType)){
    			NamedNodeMap attr = node.getAttributes();
    			String nodeName = attr.getNamedItem(NAME).getNodeValue();
    			PropGroup n = new PropGroup(nodeName);
    			n.setPropHandler(propHandler);
	            NodeList children = node.getChildNodes();
	            if(children != null){
	                for (int i = 0; i < children.getLength(); i++) {
	                    Object t = traverse(children.item(i), propHandler);
	                    // Whitespace text between elements comes back as a String and matches no
	                    // branch, so groups ignore it.
	                    if (t != null)
	                    	if(t instanceof Prop){
	                    		n.addProp((Prop)t);
	                    	}else if(t instanceof PropGroup){
	                    		n.addGroup((PropGroup)t);
	                    	}else if(t instanceof PropList){
	                    		n.addList((PropList)t);
	                    	}else if(t instanceof PropComment){
	                    		n.getTheList().add((PropComment) t);
	                    	}                    	
	                }
	            }
	            ret = n;
    		}else if(GROUP.equals(nodeType)){
    			NamedNodeMap attr = node.getAttributes();
    			String nodeName = attr.getNamedItem(NAME).getNodeValue();
    			PropGroup n = new PropGroup(nodeName);
    			n.setPropHandler(propHandler);
	            NodeList children = node.getChildNodes();
	            if(children != null){
	                for (int i = 0; i < children.getLength(); i++) {
	                    Object t = traverse(children.item(i), propHandler);
	                    if (t != null)
	                    	if(t instanceof Prop){
	                    		n.addProp((Prop)t);
	                    	}else if(t instanceof PropGroup){
	                    		n.addGroup((PropGroup)t);
	                    	}else if(t instanceof PropList){
	                    		n.addList((PropList)t);
	                    	}else if(t instanceof PropComment){
	                    		n.getTheList().add((PropComment) t);
	                    	}                    	
	                }
	            }
	            ret = n;
    		}else if(LIST.equals(nodeType)){
    			NamedNodeMap attr = node.getAttributes();
    			String nodeName = attr.getNamedItem(NAME).getNodeValue();
    			PropList n = new PropList(nodeName);
    			n.setPropHandler(propHandler);
	            NodeList children = node.getChildNodes();
	            if(children != null){
	                for (int i = 0; i < children.getLength(); i++) {
	                    Object t = traverse(children.item(i), propHandler);
	                    // A list keeps only rows and comments; props, groups and text inside it
	                    // are dropped.
	                    if (t instanceof PropRow)
	                    	n.addRow((PropRow)t);
	                    else if(t instanceof PropComment)
	                    	n.getTheList().add((PropComment) t);
	                }
	            }
	            ret = n;    		    		    		
    		}else if(ROW.equals(nodeType)){
    			NamedNodeMap attr = node.getAttributes();
    			Node nodeName = attr.getNamedItem(NAME);
    			PropRow n = null;
    			// The name attribute of a row is optional.
    			if(nodeName != null)
    				n = new PropRow(nodeName.getNodeValue());
    			else
    				n = new PropRow();
    			n.setPropHandler(propHandler);
	            NodeList children = node.getChildNodes();
	            if(children != null){
	                for (int i = 0; i < children.getLength(); i++) {
	                    Object t = traverse(children.item(i), propHandler);
	                    if (t != null)
	                    	if(t instanceof Prop){
	                    		n.addProp((Prop)t);
	                    	}else if(t instanceof PropGroup){
	                    		n.addGroup((PropGroup)t);
	                    	}else if(t instanceof PropList){
	                    		n.addList((PropList)t);
	                    	}else if(t instanceof String){
		                    		n.setValue((String)t);
	                    	}else if(t instanceof PropComment){
	                    		n.getTheList().add((PropComment) t);
	                    	}
	                }
	            }
	            ret = n;    		    		    		
    		}
     	}else if(type == Node.TEXT_NODE){
			// Returned as a String so a row can take it as its value.
			ret = node.getNodeValue();
     	}else if(type == Node.COMMENT_NODE){
     		PropComment p = new PropComment(node.getNodeValue());
			ret = p;
     	}
		return ret;
	}
	
	

    /**
     * Save the XML file.
     * @throws ParserConfigurationException	If cant create XML
     * @throws IOException	If cant save XML
     */
	private synchronized void saveXml() throws ParserConfigurationException, IOException {
		// Must be reset before each save, under the lock, so saveTraverse writes the root group's
		// children straight under the properties element. Without it, a second save would wrap the
		// root in an extra group element.
		haveRun = false;
		// A new document is built on every save, so the file holds only what is in the tree now.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = db.newDocument();
        Element rootEle = document.createElement(PROPERTIES);
        rootEle.setAttribute(NAME,getName());
        rootEle.setAttribute(DESCRIPTION,getDescription());
        document.appendChild(rootEle);
        saveTraverse(this.getRootPropGroup(), rootEle, document);
    	OutputFormat format = new OutputFormat();
	    // The encoding comes from Utils.getCharset(), not from the ISO-8859-1 declared in the
	    // template.
	    format.setEncoding(Utils.getCharset().displayName());
	    format.setVersion("1.0");
	    format.setIndenting(true);
	    format.setIndent(4);
	    // Opening the stream truncates the existing file before serialization starts.
	    FileOutputStream fos = new FileOutputStream(new File(file));
	    try{
	    	XMLSerializer serializer = new XMLSerializer(fos, format);
	    	serializer.serialize(document);
	    }finally{
	    	fos.close();
	    }
	}

	
	/**
	 * Transform the object to the XML element of DOM document and append to the parent element
	 * @param o Currently handle object
	 * @param parentE	Parent XML element object to append
	 * @param document	Working document
	 */
	@SuppressWarnings("unchecked")
	private void saveTraverse(Object o, Element parentE, Document document) {
		// The first call receives the root group and flattens it into the properties element.
		if(!haveRun){
			haveRun = true;
			PropGroup rootGroup = (PropGroup)o;
			Iterator<AbstractProp> i = rootGroup.getTheList().iterator();
			while (i.hasNext())
				saveTraverse(i.next(), parentE, document);
		}else if(o instanceof Prop){
			Prop prop = (Prop)o;
	        Element newE = document.createElement(PROP);
	        newE.setAttribute(NAME,prop.getName());
	        Text text = document.createTextNode(prop.getValueNoVariableCheck());
	        newE.appendChild(text);
	        parentE.appendChild(newE);
		}else if(o instanceof PropGroup){
			PropGroup group = (PropGroup)o;
	        Element newE = document.createElement(GROUP);
	        newE.setAttribute(NAME,group.getName());
			Iterator<AbstractProp> i = group.getTheList().iterator();
			while (i.hasNext())
				saveTraverse(i.next(), newE, document);
	        parentE.appendChild(newE);
		}else if(o instanceof PropList){
			PropList list = (PropList)o;
	        Element newE = document.createElement(LIST);
	        newE.setAttribute(NAME,list.getName());
			Iterator<AbstractProp> i = list.getTheList().iterator();
			while (i.hasNext())
				saveTraverse(i.next(), newE, document);
	        parentE.appendChild(newE);
		}else if(o instanceof PropRow){
			PropRow row = (PropRow)o;
	        Element newE = document.createElement(ROW);
	        if(row.getName() != null)
	        	newE.setAttribute(NAME,row.getName());
	        // A row with children is written as nested elements only; its own value is written as
	        // text only when it has no children.
	        boolean hasChildren = false;
			Iterator<AbstractProp> i = row.getTheList().iterator();
			while (i.hasNext()){
				hasChildren = true;
				saveTraverse(i.next(), newE, document);
			}
			if(!hasChildren){
		        Text text = document.createTextNode(row.getValueNoVariableCheck());
		        newE.appendChild(text);
			}
	        parentE.appendChild(newE);
		}else if(o instanceof PropComment){
			PropComment comment = (PropComment)o;
		    // The comment text is taken from getName, matching how traverse builds a PropComment
		    // from the node value.
		    Comment newE = document.createComment(comment.getName());
	        parentE.appendChild(newE);
		}
	}
	
}
