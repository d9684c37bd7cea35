/*
 * Persists which HDFS publish modules are assigned as an XML file and maps them back to live
 * modules. Saving writes one HdpHdfsModule element per module, holding its project name and
 * resource path. Loading reads those pairs and looks each one up among the modules the HDFS
 * adapter currently reports. Both directions depend on HdpCorePlugin.getHdfsAdapter(), and any
 * failure becomes a CoreException carrying the file path and the cause.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IModule;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class HdfsModuleConfigFile {
    private static final transient HdpCoreLogger logger = new HdpCoreLogger(
            HdfsModuleConfigFile.class);
    
    static List<IModule> loadHdfsModules(File file) throws CoreException {
        logger.log(HdpLogger.FINEST, "loadHdfsModules", "");
        logger.log(HdpLogger.FINEST, "loadHdfsModules", "file: " + file.getAbsolutePath());

        List<IModule> modules = new ArrayList<IModule>();
        // A missing file is not an error: the caller gets an empty, modifiable list.
        if (!file.exists()) {
            return modules;
        }
        
        try {
            IModule[] availableModules = HdpCorePlugin.getHdfsAdapter().getAvailableHdpHdfsResources();
            // With no available modules nothing could match, so the file is not parsed at all.
            if (availableModules == null || availableModules.length == 0) {
                return modules;
            }
            Map<String, IModule> availableModulesMap = new HashMap<String, IModule>();
            for (IModule module : availableModules) {
                if (module == null) {
                    continue;
                }
                IHdpHdfsResource resource = HdpCorePlugin.getHdfsAdapter().getHdpHdfsResource(module);
                if (resource == null) {
                    continue;
                }
                // The key joins project name and resource path with a tab, e.g. project "etl" and
                // path "/data/in" give "etl\t/data/in"; the lookup below builds keys the same way.
                // Modules without a resource are left out, and when two modules share a key the
                // later one wins.
                availableModulesMap.put(module.getProject().getName() + "\t" + resource.getPath(),
                        module);
            }
            
            DocumentBuilder builder = XmlUtil.getDocumentBuilder();
            Document document;
            // try-with-resources closes the stream as soon as parsing finishes, before the DOM is
            // walked.
            try (FileInputStream input = new FileInputStream(file)) {
                document = builder.parse(new InputSource(input));
            }
            Element root = document.getDocumentElement();
            
            Iterator<Element> iter = XmlUtil.getNodeIterator(root, "HdpHdfsModule");
            while (iter.hasNext()) {
                Element element = iter.next();
                String projectName = XmlUtil.getSubNodeValue(element, "Project");
                String path = XmlUtil.getSubNodeValue(element, "Path");
                logger.log(HdpLogger.FINEST, "loadHdfsModules", "project: " + projectName + ", path:"
                        + path);
                IModule foundModule = availableModulesMap.get(projectName + "\t" + path);
                // Entries whose project and path pair is not currently available are logged and
                // skipped, so the result can be shorter than the file; otherwise it follows file
                // order.
                if (foundModule == null) {

                    logger.log(HdpLogger.SEVERE, "loadHdfsModules", "project: " + projectName
                            + ", path:" + path + " does not available");
                    continue;
                }
                modules.add(foundModule);
            }
            return modules;
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE, "load", "Fail to read configuration file", e);
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.fentalio.hdp.eclipse.server.core",
                    0,
                    NLS.bind(
                            Messages.HdpConfigurationXml_errorCouldNotLoadConfiguration,
                            new String[] { "HDFS Publish",
                                    file.getAbsolutePath(),
                                    e.getLocalizedMessage() }), e));
        }
        
    }
    
    static void saveHdfsModules(File file, List<IModule> modules) throws CoreException {
        logger.log(HdpLogger.FINEST, "saveHdfsModules", "");
        logger.log(HdpLogger.FINEST, "saveHdfsModules", "file: " + file.getAbsolutePath());

        try {
            DocumentBuilder builder = XmlUtil.getDocumentBuilder();
            // The document is built from scratch, so the file holds only the given list; a null
            // list writes a root with no children.
            Document document = builder.newDocument();
            Element root =
                    XmlUtil.createChildElement(document, document, "HdpHdfsModules");
            
            if (modules != null) {
                for (IModule module : modules) {
                    // There is no null check on the resource here; if the adapter returns none,
                    // the calls below throw and the whole save ends in the catch.
                    IHdpHdfsResource resource =
                            HdpCorePlugin.getHdfsAdapter().getHdpHdfsResource(module);
                    Element moduleEle = XmlUtil.createChildElement(document, root,
                            0,
                            "HdpHdfsModule");
                    
                    Element projectEle = XmlUtil.createChildElement(document, moduleEle, "Project");
                    // The project name comes from resource.getProject(), while loading keys on
                    // module.getProject(), so a saved entry is found again only where those two
                    // names agree.
                    XmlUtil.insertText(document, projectEle, resource.getProject().getName());
                    
                    Element pathEle = XmlUtil.createChildElement(document, moduleEle, "Path");
                    XmlUtil.insertText(document, pathEle, resource.getPath());
                    
                }
            }
            
            XmlUtil.save(file, document);
            
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE, "saveHdfsModules", "Fail to save configuration file", e);
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.fentalio.hdp.eclipse.server.core",
                    0,
                    NLS.bind(Messages.HdpConfigurationXml_errorCouldNotSaveConfiguration,
                            new String[] { "HDFS Publish",
                                    file.getAbsolutePath(),
                                    e.getLocalizedMessage() }), e));
        }
    }
    
}
