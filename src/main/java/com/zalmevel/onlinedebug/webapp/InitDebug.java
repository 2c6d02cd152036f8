/*
 * Runs once when the servlet starts: initialises the debug agent with the web application's real
 * root path, then parses an XML file in WEB-INF into one automatic ConfigItem and hands it to the
 * DebugConfig singleton. Each filter element adds its user list and its URL items, and a
 * log-file-name element sets the log mark. The file name defaults to debugconfig.xml and can be
 * replaced by the filterFile init parameter.
 */
package com.zalmevel.onlinedebug.webapp;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.handler.ConfigItem;
import com.zalmevel.onlinedebug.handler.DebugConfig;
import com.zalmevel.onlinedebug.handler.UrlItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class InitDebug extends HttpServlet {
    
    private String filterFile = "debugconfig.xml";
    private String rootPath;
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        String file = getInitParameter("filterFile");
        if(file!=null){
            filterFile = file;
        }
        ServletContext context = config.getServletContext();
        // Backslashes become forward slashes so the path joins cleanly with "/WEB-INF/"; e.g.
        // C:\app\ becomes C:/app/.
        rootPath = context.getRealPath("/").replace('\\', '/');
        // Called before the config is read, so the agent is initialised even when the XML file is
        // missing or malformed.
        DebugAgent.initDebug(rootPath);
        
        File configXml = new File(rootPath + "/WEB-INF/" + filterFile);
        //读xml filter配置
        try {
            DebugConfig debugConfig = DebugConfig.getInstance();
            ConfigItem configItem = new ConfigItem(ConfigItem.CONFIG_TYPE_AUTO);
            configItem.setCompress(true);
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document xml = builder.build(configXml);
            Element root = xml.getRootElement();
            List children = root.getChildren();
            // Only direct children of the root are examined; elements other than filter and
            // log-file-name are ignored.
            for (int i = 0; i < children.size(); i++) {
                Element e = (Element) children.get(i);
                if ("filter".equals(e.getName())) {
                    List filterChildren = e.getChildren();
                    for (Object elo : filterChildren) {
                        Element  el = (Element) elo;
                        if ("user".equals(el.getName())) {
                            String users = el.getTextTrim();
                            // Every user element, across all filter elements, is passed to the
                            // same ConfigItem in document order.
                            configItem.setUserMap(users);
                        } else if("urls".equals(el.getName())){
                            List urlChildren = el.getChildren();
                            // Each child of urls becomes a UrlItem whatever its name; a missing
                            // path, param or alias child just leaves that setter uncalled, and the
                            // item is still added.
                            for (Object urlElo : urlChildren) {
                                Element  urlEl = (Element) urlElo;
                                UrlItem ui = new UrlItem();
                                String text = null;
                                Element child = urlEl.getChild("path");
                                if(child!=null){
                                    text = child.getTextTrim();
                                    ui.setPath(text);
                                }
                                child = urlEl.getChild("param");
                                if(child!=null){
                                    text = child.getTextTrim();
                                    ui.setParams(text);
                                }
                                child = urlEl.getChild("alias");
                                if(child!=null){
                                    text = child.getTextTrim();
                                    ui.setAlias(text);
                                }
                                configItem.addUrlItem(ui);
                            }
                        }
                    }
                }else if("log-file-name".equals(e.getName())){
                    String logName = e.getTextTrim();
                    configItem.setLogMark(logName);
                }
            }
            // Reached only when the document parsed; otherwise the exception is printed, init
            // returns normally and no auto config is set.
            debugConfig.setAutoConfig(configItem);
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
