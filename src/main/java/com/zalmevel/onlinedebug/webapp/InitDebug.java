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
    /**
     * Reads WEB-INF/<filterFile> under the web root (default debugconfig.xml, overridable with the
     * filterFile init parameter) and installs it as the auto config.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        String file = getInitParameter("filterFile");
        if(file!=null){
            filterFile = file;
        }
        ServletContext context = config.getServletContext();
        // Backslashes become slashes so Windows real paths join cleanly with the '/' segments
        // below.
        rootPath = context.getRealPath("/").replace('\\', '/');
        // The agent is initialised before the XML is read, so a missing or invalid file still
        // leaves it initialised; such errors are only printed.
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
            // Expected layout: root children <filter> (holding <user> and <urls>) and
            // <log-file-name>; other elements are ignored.
            List childs = root.getChildren();
            for (int i = 0; i < childs.size(); i++) {
                Element e = (Element) childs.get(i);
                if ("filter".equals(e.getName())) {
                    List cs = e.getChildren();
                    for (Object elo : cs) {
                        Element  el = (Element) elo;
                        if ("user".equals(el.getName())) {
                            String users = el.getTextTrim();
                            configItem.setUserMap(users);
                        } else if("urls".equals(el.getName())){
                            List cs2 = el.getChildren();
                            for (Object elo2 : cs2) {
                                Element  el2 = (Element) elo2;
                                // Each child of <urls> becomes an item; path, param and alias are
                                // each optional and left unset when absent.
                                UrlItem ui = new UrlItem();
                                String tmpV = null;
                                Element tmpE = el2.getChild("path");
                                if(tmpE!=null){
                                    tmpV = tmpE.getTextTrim();
                                    ui.setPath(tmpV);
                                }
                                tmpE = el2.getChild("param");
                                if(tmpE!=null){
                                    tmpV = tmpE.getTextTrim();
                                    ui.setParams(tmpV);
                                }
                                tmpE = el2.getChild("alias");
                                if(tmpE!=null){
                                    tmpV = tmpE.getTextTrim();
                                    ui.setAlias(tmpV);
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
            // Reached only when parsing succeeds; otherwise no auto config is set.
            debugConfig.setAutoConfig(configItem);
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
