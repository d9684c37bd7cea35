/*
 * Parses adapter configuration files into flat string maps. An XML properties file is looked up by
 * name inside a base directory. An INI-style file has nested bracket sections, which become
 * dot-separated key prefixes. For the INI form, each line is read and stripSectionBrackets tracks
 * the section stack; key-value lines get the current prefix and the collected text goes to
 * java.util.Properties. The XML form deletes its input file once parsing ends.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class AdapterConfigParser implements IHdpAdapterParser {
    private static final transient HdpEngineLogger logger = new HdpEngineLogger(
            AdapterConfigParser.class);

    /**
     * Directory where parseXmlProperties looks for the XML file; only the file name of the given
     * path is used against it.
     */
    private File baseDir;

    AdapterConfigParser(File baseDir) {
        this.baseDir = baseDir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser#
     * parseXmlProperties(java.lang.String)
     */
    public Map<String, String> parseXmlProperties(String config)
            throws Exception {
        File configFile = null;
        try {
            configFile = new File(config);
            // Only the last path element of config is kept, so a/b/c.xml resolves to
            // baseDir/c.xml.
            configFile = new File(baseDir, configFile.getName());
            return XmlUtil.loadProperties(new FileInputStream(configFile));
        } catch (Exception e) {
            logger.log(HdpLogger.FINEST, "readXmlProperties",
                    "Fail to parse XML file, " + e.getMessage(), e);
            throw e;
        } finally {
            // The resolved file is deleted whether parsing succeeded or threw, so a given file can
            // be parsed only once.
            if (configFile != null) {
                configFile.delete();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser#parseHueIni
     * (java.lang.String)
     */
    public Map<String, String> parseHueIni(String config) throws Exception {
        Map<String, String> properties = null;
        LineNumberReader rd = null;
        FileReader fr = null;
        ByteArrayInputStream bis = null;
        StringBuilder content = new StringBuilder();
        try {
            // Stack of section names from outermost to current nesting level; currentSection is
            // their dot-joined form plus a trailing dot, and stays empty before the first header.
            List<String> sections = new ArrayList<String>();
            String currentSection = "";
            fr = new FileReader(config);
            rd = new LineNumberReader(fr);
            String oneLine;
            while ((oneLine = rd.readLine()) != null) {
                oneLine = oneLine.trim();
                StringBuilder out = new StringBuilder();
                // Check if it is a Section
                int sectionLevel = stripSectionBrackets(-1, oneLine, out);
                if (sectionLevel >= 0) {
                    // Pop sections until the stack is only as deep as the new header's level, then
                    // push the header. With [a, b] on the stack, [[c]] has level 1, so b is
                    // removed and the prefix becomes a.c.; a later [d] has level 0, clears the
                    // stack and gives d. as the prefix.
                    int last = sections.size() - 1;
                    while (sections.size() > sectionLevel) {
                        sections.remove(last--);
                    }
                    sections.add(out.toString());
                    String section = sections.get(0);
                    for (int i = 1; i < sections.size(); i++) {
                        section = section + "." + sections.get(i);
                    }
                    currentSection = section + ".";
                    continue;
                }

                // Skip lines with no '=', with '=' first (empty key) or with '=' last (empty
                // value), such as blank lines, =x and x=.
                int idxOfEqualSign = oneLine.indexOf('=');
                if (idxOfEqualSign <= 0 || idxOfEqualSign + 1 >= oneLine.length()) {
                    continue;
                }

                // Prefixing keeps keys from different sections apart: http_port=8888 under
                // [[server]] inside [desktop] is stored as desktop.server.http_port=8888.
                content.append(currentSection + oneLine).append("\n");
            }

            properties = new HashMap<String, String>();
            // Properties.load splits each line at its first unescaped separator and applies its
            // escape rules; a key repeated in one section keeps its last value.
            bis = new ByteArrayInputStream(content.toString().getBytes());
            Properties p = new Properties();
            p.load(bis);
            Enumeration<?> names = p.propertyNames();
            while (names.hasMoreElements()) {
                String key = (String) names.nextElement();
                properties.put(key, p.getProperty(key));
            }
            return properties;
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {

            }
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Strip matching pairs of leading and trailing brackets from a string
     * until none are left, and append the remainder to out. The given level
     * is increased by one for each pair removed and returned. Starting from
     * -1, a plain value such as foo yields -1, [bar] yields 0 and [[baz]]
     * yields 1.
     */
    private int stripSectionBrackets(int sectionLevel, String value, StringBuilder out) {
        while (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1);
            sectionLevel++;
        }
        out.append(value);
        return sectionLevel;
    }
}
