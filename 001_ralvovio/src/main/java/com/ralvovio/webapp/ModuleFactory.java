/*
 * Reads module definitions once from modules.xml on the classpath and builds Module instances from
 * them. One shared factory exists, created with the properties of the first getInstance call. Its
 * constructor parses the file and logs, rather than throws, any failure, which can leave the list
 * empty or partial. createModule instantiates the class named in a ModuleInfo and wires it with
 * layered properties, the WebApp and its current user before calling init.
 */
package com.ralvovio.webapp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleFactory {
    private List<ModuleInfo> availableModules;
    private static final Logger log = LoggerFactory.getLogger(ModuleFactory.class);

    private static ModuleFactory instance;
    private Properties props;

    /**
     * props is used only on the first call; later calls return the existing factory and ignore
     * their argument.
     */
    protected static synchronized ModuleFactory getInstance(Properties props) {
        if (instance == null) {
            instance = new ModuleFactory(props);
        }
        return instance;
    }

    private ModuleFactory(Properties props) {
        this.props = props;
        try {
            init();
        } catch (Exception e) {
            log.error("Unable to initialize", e);
            e.printStackTrace();
        }
    }

    /**
     * The named class needs a public no-argument constructor. Any failure in class loading,
     * construction, property loading or init is logged and null is returned, so callers must check
     * for null.
     */
    protected Module createModule(WebApp webapp, ModuleInfo mi) {

        try {
            Module m = (Module) Class.forName(mi.getImplementation())
                    .newInstance();
            m.setModuleInfo(mi);
            m.setProperties(loadProps(mi));
            m.setWebApp(webapp);
            m.setCurrentUser(webapp.getCurrentUser());
            m.init();
            return m;
        } catch (Exception e) {
            log.error("Unable to insantiate module " + mi.getName() + " ("
                    + mi.getImplementation() + ")", e);
            return null;
        }

    }

    /**
     * Values from the module file override webapp ones, and keys the module file lacks fall back
     * to the webapp properties as defaults. For a module named reports, the file looked up is
     * reports.properties. It is read only when the resource resolves to a regular file on disk; a
     * read failure is logged and the defaults are still returned.
     */
    private Properties loadProps(ModuleInfo mi) throws Exception {
        // Module properties are inherited from the webapp.properties file
        // And the property file specific for the module... if found
        Properties properties = new Properties(this.props);

        // Try to load the module properties
        URL url = this.getClass().getClassLoader()
                .getResource(mi.getName() + ".properties");
        if (url != null) {
            URI extraProps = url.toURI();
            if (extraProps != null) {
                File f = new File(extraProps.getPath());
                if (f.exists() && f.isFile()) {
                    try (BufferedInputStream in = new BufferedInputStream(
                            new FileInputStream(f))) {
                        properties.load(in);
                    } catch (Exception e) {
                        log.error(
                                "Properties file found but unable to load: "
                                        + f.getAbsolutePath(), e);
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Iterates the shared list directly; init fills it once and nothing shown adds to it
     * afterwards.
     */
    protected Iterator getAvailableModules() {
        return availableModules.iterator();
    }

    /**
     * The null check makes this run once. If modules.xml is absent, getResource returns null and
     * the next call throws; the constructor logs this, and the list is left empty because it is
     * already assigned.
     */
    private void init() throws Exception {
        if (availableModules == null) {
            availableModules = new ArrayList<ModuleInfo>(40);
            URI modUri = this.getClass().getResource("/modules.xml").toURI();
            File modulesXml = new File(modUri.getPath());
            if (modulesXml.exists() && modulesXml.isFile()) {
                try {
                    // External entities are not resolved
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    dbf.setExpandEntityReferences(false);
                    Document doc = dbf
                            .newDocumentBuilder().parse(modulesXml);
                    Element root = doc.getDocumentElement();
                    // Only module-info elements directly under a modules root are read; other
                    // nodes, and any other root, are ignored.
                    if ("modules".equals(root.getNodeName())) {
                        NodeList modules = root.getChildNodes();
                        int length = modules.getLength();
                        for (int i = 0; i < length; i++) {
                            Node n = modules.item(i);
                            if (n.getNodeType() == Node.ELEMENT_NODE
                                    && "module-info".equals(n.getNodeName())) {
                                Element moduleInfo = (Element) n;
                                String name = moduleInfo.getAttribute("name");
                                String mainPage = moduleInfo
                                        .getAttribute("main-page");
                                String summaryTile = moduleInfo
                                        .getAttribute("summary-tile");
                                String impl = moduleInfo
                                        .getAttribute("class");
                                if (name != null && mainPage != null) {
                                    ModuleInfo info = new ModuleInfo(name);
                                    info.setRoles(moduleInfo
                                            .getAttribute("roles"));
                                    info.setIcon(moduleInfo.getAttribute("icon"));
                                    info.setLabel(moduleInfo
                                                    .getAttribute("label"));
                                    info.setStyleSheet(moduleInfo
                                            .getAttribute("styleSheet"));
                                    info.setJavaScript(moduleInfo
                                            .getAttribute("javaScript"));
                                    info.setKey(moduleInfo
                                            .getAttribute("key"));
                                    // A blank summary-tile leaves summaryTile unset on the
                                    // ModuleInfo.
                                    if (StringUtils.isNotBlank(summaryTile)) {
                                        info.setSummaryTile(summaryTile);
                                    }
                                    info.setMainPage(mainPage);
                                    info.setImplementation(impl);
                                    // A module named nrl, in any case, is listed only when
                                    // WebApp.isNRLPresent is set at the moment the file is read.
                                    if (info.getName().equalsIgnoreCase("nrl")) {
                                        if (WebApp.isNRLPresent) {
                                            availableModules.add(info);
                                        }
                                    } else {
                                        availableModules.add(info);
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("Unable to load modules.", e);
                }
            }
        }
    }
}
