/*
 * Logs a path-to-route pair into SchemeRouter's shared table; repeating a path replaces the
 * earlier entry.
 */
package app.card.factory;

import app.consult.prefs.LogUtil;

public class SchemeRegistrar {

    public void registerScheme(String path, String clazzRoute) {
        LogUtil.e("mylog", "path 添加到scheme utils schemeBus -- " + path + " --- " + clazzRoute);
        SchemeRouter.ROUTES.put(path, clazzRoute);
    }
}
